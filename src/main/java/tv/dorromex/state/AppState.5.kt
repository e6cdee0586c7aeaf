package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray

import kotlin.reflect.KClass
import kotlin.text.Charsets

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// Java-side facade of the JavaScript app state object.
open class AppState : ObservableState() {

    // Converts the argument to a V8 value, calls the JS method and maps its result back to Unit.
    fun display_error(error: String): Unit {
        // The cast requires js to hold a V8ValueObject. Any other value throws ClassCastException
        // before the JS method is called, so nothing reaches the JS side.
        val obj = js as V8ValueObject
        val v8Runtime: V8Runtime = obj.v8Runtime
        // String's Java superclass is Object, not ObservableState, so a String argument is never
        // unwrapped as a bridged state object. It goes through the type dispatch below instead.
        val arg: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
            (error as Any as ObservableState).js as V8Value
        } else {
            val argClass: KClass<*> = String::class
            // argClass is always String::class here, so the String branch applies. The error text
            // is passed as a plain V8 string; for example, "Timeout" arrives in JS as the string
            // "Timeout".
            when (argClass) {
                Unit::class -> v8Runtime.createV8ValueUndefined()
                V8Value::class -> error as Any as V8Value
                V8ValueObject::class -> error as Any as V8ValueObject
                String::class -> v8Runtime.createV8ValueString(error)
                Boolean::class -> v8Runtime.createV8ValueBoolean(error as Any as Boolean)
                Int::class -> v8Runtime.createV8ValueInteger(error as Any as Int)
                Double::class -> v8Runtime.createV8ValueDouble(error as Any as Double)
                Float::class -> v8Runtime.createV8ValueDouble((error as Any as Float).toDouble())
                else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString(error))!!
            }
        }
        // The JS object must expose a callable display_error. If it does not, the invoke call
        // fails on the JS side and no result is produced.
        val result: V8Value = obj.invoke<V8Value>("display_error", arg)
        val returnClass: KClass<*> = Unit::class
        if (returnClass == Any::class) return
        // The declared return type is Unit, so the method returns here right after the call.
        // Whatever the JS method returned, including null or undefined, is discarded and never
        // treated as an error.
        if (returnClass == Unit::class) return
        if (result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (Unit::class.java.superclass == ObservableState::class.java) {
            val constructor = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
            val instance = constructor.newInstance(null)
            (instance as ObservableState).bridge(result as V8ValueObject)
            println("Created instance $instance")
            return instance as Unit
        }
        if (returnClass == String::class) return result.asString() as Unit?
            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (returnClass == Boolean::class) return result.asBoolean() as Unit
        if (returnClass == Int::class) return result.asInt() as Unit
        if (returnClass == Double::class) return result.asDouble() as Unit
        if (returnClass == Float::class) return (result as V8ValueDouble).value.toFloat() as Unit
        if (returnClass == ByteArray::class) {
            return ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8) ?:
            (result as? V8ValueArrayBuffer)?.toBytes() ?:
            (result as? V8ValueTypedArray)?.toBytes())
                ?.let { it as Any as Unit }
                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        if (returnClass == V8ValueObject::class) return result as V8ValueObject as Unit
        if (returnClass == V8Value::class) return result as Unit

        if (returnClass == AppError::class) {
            val o = if (result is V8ValueObject) result else null
            val msg = o?.getString("message") ?: result.toString()
            return AppError(msg) as Unit
        }

        if (result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")

        return json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
    }

    // Converts the argument to a V8 value (null for a missing uid), calls the JS method and maps its result back to Unit.
    fun firebase_on_sign_in_updated(uid: String?): Unit {
        // As in display_error, js must be a V8ValueObject or this cast throws before the call.
        val obj = js as V8ValueObject
        val v8Runtime: V8Runtime = obj.v8Runtime
        // A null uid is sent as an explicit JS null rather than undefined. The JS handler
        // therefore always receives one defined argument.
        val arg: V8Value = if (uid == null) {
            v8Runtime.createV8ValueNull()
        } else if (String::class.java.superclass == ObservableState::class.java) {
            (uid as Any as ObservableState).js as V8Value
        } else {
            val argClass: KClass<*> = String::class
            when (argClass) {
                Unit::class -> v8Runtime.createV8ValueUndefined()
                V8Value::class -> uid as Any as V8Value
                V8ValueObject::class -> uid as Any as V8ValueObject
                // A non-null uid is passed through unchanged as a V8 string. For example, "abc123"
                // arrives in JS as the string "abc123".
                String::class -> v8Runtime.createV8ValueString(uid)
                Boolean::class -> v8Runtime.createV8ValueBoolean(uid as Any as Boolean)
                Int::class -> v8Runtime.createV8ValueInteger(uid as Any as Int)
                Double::class -> v8Runtime.createV8ValueDouble(uid as Any as Double)
                Float::class -> v8Runtime.createV8ValueDouble((uid as Any as Float).toDouble())
                else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString<String?>(uid))!!
            }
        }
        // The JS object must expose a callable firebase_on_sign_in_updated taking one argument.
        val result: V8Value = obj.invoke<V8Value>("firebase_on_sign_in_updated", arg)
        val returnClass: KClass<*> = Unit::class
        if (returnClass == Any::class) return
        // With a Unit return type the method returns here, so the JS result is discarded whether
        // it is a value, null or undefined.
        if (returnClass == Unit::class) return
        if (result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (Unit::class.java.superclass == ObservableState::class.java) {
            val constructor = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
            val instance = constructor.newInstance(null)
            (instance as ObservableState).bridge(result as V8ValueObject)
            println("Created instance $instance")
            return instance as Unit
        }
        if (returnClass == String::class) return result.asString() as Unit?
            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (returnClass == Boolean::class) return result.asBoolean() as Unit
        if (returnClass == Int::class) return result.asInt() as Unit
        if (returnClass == Double::class) return result.asDouble() as Unit
        if (returnClass == Float::class) return (result as V8ValueDouble).value.toFloat() as Unit
        if (returnClass == ByteArray::class) {
            return ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8) ?:
            (result as? V8ValueArrayBuffer)?.toBytes() ?:
            (result as? V8ValueTypedArray)?.toBytes())
                ?.let { it as Any as Unit }
                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        if (returnClass == V8ValueObject::class) return result as V8ValueObject as Unit
        if (returnClass == V8Value::class) return result as Unit

        if (returnClass == AppError::class) {
            val o = if (result is V8ValueObject) result else null
            val msg = o?.getString("message") ?: result.toString()
            return AppError(msg) as Unit
        }

        if (result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")

        return json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
    }
}
