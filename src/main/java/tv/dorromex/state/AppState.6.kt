package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import java.lang.reflect.InvocationTargetException
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Each method here calls the script function of the same name on the bridged object, with no
 * arguments. The only result it hands back is Unit.
 */
open class AppState() : ObservableState() {

    // Calls the script's handler and converts its result to the expected Unit type.
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun on_interstitial_ad_started() {
        // This requires the state to be bridged to a script object. Otherwise the cast throws
        // ClassCastException before any script code runs.
        val jsThis = this.js as V8ValueObject
        // The call runs synchronously on the caller's thread. Errors raised inside the script
        // surface as the declared JavetException.
        val returnValue: V8Value = jsThis.invoke("on_interstitial_ad_started")

        // The target type is Unit, so the Unit::class branch is the one that matches. Whatever the
        // script returned is discarded, including null, undefined or an object, and no conversion
        // below runs for this method.
        return when (Unit::class) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (returnValue.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type ${Unit::class.qualifiedName}")
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val observable = (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null as? V8ValueObject?) as ObservableState).apply {
                        bridge(returnValue as V8ValueObject)
                        println("Created instance $this")
                    }
                    observable as Unit
                } else if (Unit::class == String::class) returnValue.asString() as Unit
                else if (Unit::class == Boolean::class) returnValue.asBoolean() as Unit
                else if (Unit::class == Int::class) returnValue.asInt() as Unit
                else if (Unit::class == Double::class) returnValue.asDouble() as Unit
                else if (Unit::class == Float::class) (returnValue as V8ValueDouble).value.toFloat() as Unit
                else if (Unit::class == ByteArray::class) (((returnValue as? V8ValueString)?.value?.toByteArray())
                    ?: ((returnValue as? V8ValueArrayBuffer)?.toBytes())
                    ?: ((returnValue as? V8ValueTypedArray)?.toBytes())) as Unit
                else if (Unit::class == V8ValueObject::class) (returnValue as V8ValueObject) as Unit
                else if (Unit::class == V8Value::class) returnValue as Unit
                else if (Unit::class == AppError::class) {
                    val jsObject = returnValue as? V8ValueObject
                    val message = jsObject?.getString("message") ?: returnValue.toString()
                    AppError(message) as Unit
                } else {
                    if (returnValue.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type ${Unit::class.qualifiedName}")
                    }
                    (returnValue as V8ValueObject).toJsonString()!!.let { json.decodeFromString<Unit>(it) }
                }
            }
        }
    }

    // Calls the script's handler and converts its result to the expected Unit type.
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun on_interstitial_ad_ended() {
        // This requires the state to be bridged to a script object, as in
        // on_interstitial_ad_started. Otherwise the cast throws ClassCastException.
        val jsThis = this.js as V8ValueObject
        // The script may return anything, since the result is not read.
        val returnValue: V8Value = jsThis.invoke("on_interstitial_ad_ended")

        // As above, the Unit::class branch matches. The method always returns Unit once the script
        // call finishes without throwing.
        return when (Unit::class) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (returnValue.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type ${Unit::class.qualifiedName}")
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val observable = (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null as? V8ValueObject?) as ObservableState).apply {
                        bridge(returnValue as V8ValueObject)
                        println("Created instance $this")
                    }
                    observable as Unit
                } else if (Unit::class == String::class) returnValue.asString() as Unit
                else if (Unit::class == Boolean::class) returnValue.asBoolean() as Unit
                else if (Unit::class == Int::class) returnValue.asInt() as Unit
                else if (Unit::class == Double::class) returnValue.asDouble() as Unit
                else if (Unit::class == Float::class) (returnValue as V8ValueDouble).value.toFloat() as Unit
                else if (Unit::class == ByteArray::class) (((returnValue as? V8ValueString)?.value?.toByteArray())
                    ?: ((returnValue as? V8ValueArrayBuffer)?.toBytes())
                    ?: ((returnValue as? V8ValueTypedArray)?.toBytes())) as Unit
                else if (Unit::class == V8ValueObject::class) (returnValue as V8ValueObject) as Unit
                else if (Unit::class == V8Value::class) returnValue as Unit
                else if (Unit::class == AppError::class) {
                    val jsObject = returnValue as? V8ValueObject
                    val message = jsObject?.getString("message") ?: returnValue.toString()
                    AppError(message) as Unit
                } else {
                    if (returnValue.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type ${Unit::class.qualifiedName}")
                    }
                    (returnValue as V8ValueObject).toJsonString()!!.let { json.decodeFromString<Unit>(it) }
                }
            }
        }
    }
}
