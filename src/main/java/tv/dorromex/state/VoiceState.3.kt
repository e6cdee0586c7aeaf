package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json
import kotlin.reflect.KClass

/**
 * Each method calls the script function of the same name on the bridged object and ignores what it
 * returns.
 */
@Suppress("unused")
public open class VoiceState : ObservableState() {
    /**
     * Calls the script's microphone_permission_granted with [explicit] converted to a V8 value.
     */
    public fun microphone_permission_granted(explicit: Boolean) {
        // A cast exception is thrown here unless the bridged value is a V8 object.
        val jsObj = js as V8ValueObject
        val v8Runtime = jsObj.v8Runtime
        // java.lang.Boolean extends Object, not ObservableState, so this test is false and the
        // flag goes through the type switch below.
        val explicit_jsVal: V8Value? = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
            (explicit as ObservableState).js as V8Value?
        } else {
            val argClass: KClass<*> = Boolean::class
            // The flag's declared type is Boolean, so the Boolean branch matches and a V8 boolean
            // is passed to the script.
            when (argClass) {
                Unit::class -> v8Runtime.createV8ValueUndefined()
                V8Value::class -> explicit as V8Value
                V8ValueObject::class -> explicit as V8ValueObject
                String::class -> v8Runtime.createV8ValueString(explicit as String)
                Boolean::class -> v8Runtime.createV8ValueBoolean(explicit)
                Int::class -> v8Runtime.createV8ValueInteger(explicit as Int)
                Double::class -> v8Runtime.createV8ValueDouble(explicit as Double)
                Float::class -> v8Runtime.createV8ValueDouble((explicit as Float).toDouble())
                else -> (v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject)
                    .invoke<V8Value>("parse", Json.encodeToString(Boolean.serializer(), explicit))!!
            }
        }
        // If invoke yields null, the non-null assertion turns it into a NullPointerException
        // before any result handling.
        val v8ValueSingle = jsObj.invoke<V8Value>("microphone_permission_granted", explicit_jsVal)!!
        // Unit results need no conversion of the returned value.
        val returnClass: KClass<*> = Unit::class
        // The declared result type is Unit, so the method returns here and the script's return
        // value is dropped, even when it is null or undefined.
        when (returnClass) {
            Any::class -> return
            Unit::class -> return
        }
        if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (Unit::class.java.superclass == ObservableState::class.java) {
            val state = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            state.bridge(v8ValueSingle as V8ValueObject)
            println("Created instance $state")
            state as Unit
            return
        }

        @Suppress("UNCHECKED_CAST")
        when (returnClass) {
            String::class -> v8ValueSingle.asString() as Unit
            Boolean::class -> v8ValueSingle.asBoolean() as Unit
            Int::class -> v8ValueSingle.asInt() as Unit
            Double::class -> v8ValueSingle.asDouble() as Unit
            Float::class -> (v8ValueSingle as V8ValueDouble).value.toFloat() as Unit
            ByteArray::class -> ((v8ValueSingle as? V8ValueString)?.value?.toByteArray() ?: (v8ValueSingle as? V8ValueArrayBuffer)?.toBytes() ?: (v8ValueSingle as? V8ValueTypedArray)?.toBytes()) as Unit
            V8ValueObject::class -> v8ValueSingle as V8ValueObject as Unit
            V8Value::class -> v8ValueSingle as Unit
            AppError::class -> ((v8ValueSingle as? V8ValueObject)?.getString("message")?.let { AppError(it) } ?: AppError(v8ValueSingle.toString())) as Unit
            else -> {
                if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                val jsonString = (v8ValueSingle as V8ValueObject).toJsonString()
                json.decodeFromString(Unit.serializer(), jsonString)
            }
        }
    }

    /**
     * Same call pattern as microphone_permission_granted, but the script function is invoked with
     * no arguments.
     */
    public fun microphone_permission_denied() {
        val jsObj = js as V8ValueObject
        // If invoke yields null, the assertion throws NullPointerException. Otherwise the result
        // is discarded by the Unit check below.
        val v8ValueSingle = jsObj.invoke<V8Value>("microphone_permission_denied")!!
        // Unit results need no conversion of the returned value.
        val returnClass: KClass<*> = Unit::class
        // Returns for Unit, so a null or undefined result from the script never reaches the null
        // check that follows.
        when (returnClass) {
            Any::class -> return
            Unit::class -> return
        }
        if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (Unit::class.java.superclass == ObservableState::class.java) {
            val state = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            state.bridge(v8ValueSingle as V8ValueObject)
            println("Created instance $state")
            state as Unit
            return
        }

        @Suppress("UNCHECKED_CAST")
        when (returnClass) {
            String::class -> v8ValueSingle.asString() as Unit
            Boolean::class -> v8ValueSingle.asBoolean() as Unit
            Int::class -> v8ValueSingle.asInt() as Unit
            Double::class -> v8ValueSingle.asDouble() as Unit
            Float::class -> (v8ValueSingle as V8ValueDouble).value.toFloat() as Unit
            ByteArray::class -> ((v8ValueSingle as? V8ValueString)?.value?.toByteArray() ?: (v8ValueSingle as? V8ValueArrayBuffer)?.toBytes() ?: (v8ValueSingle as? V8ValueTypedArray)?.toBytes()) as Unit
            V8ValueObject::class -> v8ValueSingle as V8ValueObject as Unit
            V8Value::class -> v8ValueSingle as Unit
            AppError::class -> ((v8ValueSingle as? V8ValueObject)?.getString("message")?.let { AppError(it) } ?: AppError(v8ValueSingle.toString())) as Unit
            else -> {
                if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                val jsonString = (v8ValueSingle as V8ValueObject).toJsonString()
                json.decodeFromString(Unit.serializer(), jsonString)
            }
        }
    }

    /**
     * This declares JavetException for Java callers only. The other methods can throw it too,
     * because Kotlin does not check exceptions.
     */
    @Throws(JavetException::class)
    public fun camera_permission_denied() {
        val jsObj = js as V8ValueObject
        // The script function is called with no arguments. A missing function or a script error
        // comes back as a Javet exception from this call.
        val v8ValueSingle = jsObj.invoke<V8Value>("camera_permission_denied")!!
        // Unit results need no conversion of the returned value.
        val returnClass: KClass<*> = Unit::class
        // Returns for Unit, so the result conversion below is not applied to the value the script
        // returns.
        when (returnClass) {
            Any::class -> return
            Unit::class -> return
        }
        if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (Unit::class.java.superclass == ObservableState::class.java) {
            val state = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            state.bridge(v8ValueSingle as V8ValueObject)
            println("Created instance $state")
            state as Unit
            return
        }

        @Suppress("UNCHECKED_CAST")
        when (returnClass) {
            String::class -> v8ValueSingle.asString() as Unit
            Boolean::class -> v8ValueSingle.asBoolean() as Unit
            Int::class -> v8ValueSingle.asInt() as Unit
            Double::class -> v8ValueSingle.asDouble() as Unit
            Float::class -> (v8ValueSingle as V8ValueDouble).value.toFloat() as Unit
            ByteArray::class -> ((v8ValueSingle as? V8ValueString)?.value?.toByteArray() ?: (v8ValueSingle as? V8ValueArrayBuffer)?.toBytes() ?: (v8ValueSingle as? V8ValueTypedArray)?.toBytes()) as Unit
            V8ValueObject::class -> v8ValueSingle as V8ValueObject as Unit
            V8Value::class -> v8ValueSingle as Unit
            AppError::class -> ((v8ValueSingle as? V8ValueObject)?.getString("message")?.let { AppError(it) } ?: AppError(v8ValueSingle.toString())) as Unit
            else -> {
                if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                val jsonString = (v8ValueSingle as V8ValueObject).toJsonString()
                json.decodeFromString(Unit.serializer(), jsonString)
            }
        }
    }

}
