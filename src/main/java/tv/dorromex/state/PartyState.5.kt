package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import java.lang.reflect.InvocationTargetException
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Kotlin side of a bridged JS object held in js. Each method calls the JS function of the same
 * name and converts the argument and the reply between Kotlin and V8 values.
 */
open class PartyState : ObservableState() {

    /**
     * Sends invitee to the JS "invite" function and returns its reply as a V8Value.
     */
    fun invite(invitee: String): V8Value {
        // js must already hold a V8ValueObject, or this cast throws ClassCastException. The call
        // runs in that object's own runtime.
        val obj = js as V8ValueObject
        val v8Runtime = obj.v8Runtime
        // Convert the argument into a JS value matching its Kotlin type
        val argClass: KClass<*> = String::class
        // String's superclass is never ObservableState, so the choice falls to argClass. For
        // String::class, invitee becomes a new JS string.
        val arg: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
            (invitee as ObservableState).js as V8Value
        } else when (argClass) {
            Unit::class -> v8Runtime.createV8ValueUndefined()
            V8Value::class -> invitee as V8Value
            V8ValueObject::class -> invitee as V8ValueObject
            String::class -> v8Runtime.createV8ValueString(invitee)
            Boolean::class -> v8Runtime.createV8ValueBoolean(invitee as Boolean)
            Int::class -> v8Runtime.createV8ValueInteger(invitee as Int)
            Double::class -> v8Runtime.createV8ValueDouble(invitee as Double)
            Float::class -> v8Runtime.createV8ValueDouble((invitee as Float).toDouble())
            else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString(invitee))!!
        }
        // The name must match a function property on the JS object.
        val value: V8Value = obj.invoke("invite", arg)
        // Convert the JS reply back to the expected Kotlin type
        val resultClass: KClass<*> = V8Value::class
        // Because resultClass is V8Value::class, neither the Any nor the Unit branch matches, and
        // the reply reaches the inner when.
        return when (resultClass) {
            Any::class -> Unit as V8Value
            Unit::class -> Unit as V8Value
            else -> {
                if (value.isNullOrUndefined) return null as V8Value
                // ObservableState is not the superclass of the library's V8Value, so the reply
                // goes by resultClass and comes back through the V8Value::class branch unchanged.
                if (V8Value::class.java.superclass == ObservableState::class.java) {
                    val instance =
                            V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                    .newInstance(null) as ObservableState
                    instance.bridge(value as V8ValueObject)
                    println("Created instance $instance")
                    instance as V8Value
                } else when (resultClass) {
                    String::class -> value.asString() as V8Value
                    Boolean::class -> value.asBoolean() as V8Value
                    Int::class -> value.asInt() as V8Value
                    Double::class -> value.asDouble() as V8Value
                    Float::class -> (value as V8ValueDouble).value.toFloat() as V8Value
                    ByteArray::class -> {
                        // A JS string is taken as its UTF-8 bytes, then an ArrayBuffer, then a
                        // typed array. For any other value, bytes is null.
                        val bytes =
                                (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()
                        bytes as V8Value
                    }
                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class -> {
                        val errorObject = value as? V8ValueObject
                        // The JS "message" property is preferred. Non-objects, or objects without
                        // one, fall back to the value's toString().
                        val message = errorObject?.getString("message") ?: value.toString()
                        AppError(message) as V8Value
                    }
                    else -> {
                        // Bridge JS object -> Kotlin object via JSON.stringify
                        if (value.isNullOrUndefined) return null as V8Value
                        // Decoding uses the shared json configuration from the runtime util, not
                        // the default Json used for arguments.
                        val jsonString = (value as V8ValueObject).toJsonString()!!
                        json.decodeFromString<V8Value>(jsonString)
                    }
                }
            }
        }
    }

    /**
     * Declared for Java callers: Javet failures plus the checked exceptions of the reflective
     * constructor call.
     */
    @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class,
            NoSuchMethodException::class, InvocationTargetException::class)
    /**
     * Same conversion as invite, aimed at the JS "revoke_invite" function.
     */
    fun revoke_invite(invitee: String): V8Value {
        val obj = js as V8ValueObject
        val v8Runtime = obj.v8Runtime
        // Convert the argument into a JS value matching its Kotlin type
        val argClass: KClass<*> = String::class
        val arg: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
            (invitee as ObservableState).js as V8Value
        } else when (argClass) {
            Unit::class -> v8Runtime.createV8ValueUndefined()
            V8Value::class -> invitee as V8Value
            V8ValueObject::class -> invitee as V8ValueObject
            String::class -> v8Runtime.createV8ValueString(invitee)
            Boolean::class -> v8Runtime.createV8ValueBoolean(invitee as Boolean)
            Int::class -> v8Runtime.createV8ValueInteger(invitee as Int)
            Double::class -> v8Runtime.createV8ValueDouble(invitee as Double)
            Float::class -> v8Runtime.createV8ValueDouble((invitee as Float).toDouble())
            else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString(invitee))!!
        }
        // The call happens before any reply conversion, so a thrown JavetException leaves nothing
        // converted.
        val value: V8Value = obj.invoke("revoke_invite", arg)
        // Convert the JS reply back to the expected Kotlin type
        val resultClass: KClass<*> = V8Value::class
        return when (resultClass) {
            Any::class -> Unit as V8Value
            Unit::class -> Unit as V8Value
            else -> {
                if (value.isNullOrUndefined) return null as V8Value
                if (V8Value::class.java.superclass == ObservableState::class.java) {
                    val instance =
                            V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                    .newInstance(null) as ObservableState
                    instance.bridge(value as V8ValueObject)
                    println("Created instance $instance")
                    instance as V8Value
                } else when (resultClass) {
                    String::class -> value.asString() as V8Value
                    Boolean::class -> value.asBoolean() as V8Value
                    Int::class -> value.asInt() as V8Value
                    Double::class -> value.asDouble() as V8Value
                    Float::class -> (value as V8ValueDouble).value.toFloat() as V8Value
                    ByteArray::class -> {
                        val bytes =
                                (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()
                        bytes as V8Value
                    }
                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class -> {
                        val errorObject = value as? V8ValueObject
                        val message = errorObject?.getString("message") ?: value.toString()
                        AppError(message) as V8Value
                    }
                    else -> {
                        // Bridge JS object -> Kotlin object via JSON.stringify
                        if (value.isNullOrUndefined) return null as V8Value
                        val jsonString = (value as V8ValueObject).toJsonString()!!
                        json.decodeFromString<V8Value>(jsonString)
                    }
                }
            }
        }
    }
}
