package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Each property keeps a Kotlin backing field and mirrors writes to a JS object named "$" plus the
 * property name. That object's update method receives the new value.
 */
open class AppState() : ObservableState() {
    var initialized: Boolean
        get() = _initialized
        set(value) {
            // Push the new value to the JS-side binding unless the state is locked
            if (!locked.get()) {
                // The binding must be a JS object. Any other value fails the cast below with
                // ClassCastException before the backing field changes.
                val bindingValue = js.get<V8Value>("\$initialized")
                val _result = (bindingValue as V8ValueObject).invoke<V8Value>("update",
                    kotlin.run {
                        val type = Boolean::class
                        // Boolean is not an ObservableState subclass, so this check is false and
                        // the when below takes the Boolean branch.
                        if (type.java.superclass == ObservableState::class.java) {
                            value as ObservableState
                            value.js
                        }
                        else when (type) {
                            Unit::class -> bindingValue.v8Runtime.createV8ValueUndefined()
                            V8Value::class -> value as V8Value
                            V8ValueObject::class -> value as V8ValueObject
                            String::class -> bindingValue.v8Runtime.createV8ValueString(value as String)
                            Boolean::class -> bindingValue.v8Runtime.createV8ValueBoolean(value as Boolean)
                            Int::class -> bindingValue.v8Runtime.createV8ValueInteger(value as Int)
                            Double::class -> bindingValue.v8Runtime.createV8ValueDouble(value as Double)
                            Float::class -> bindingValue.v8Runtime.createV8ValueDouble((value as Float).toDouble())
                            else -> (bindingValue.v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString(value))
                        }
                    }
                )
                // Unit::class matches its own branch, so whatever update returns is discarded. A
                // null or undefined result is not treated as an error here.
                when(Unit::class) {
                    Any::class -> Unit
                    Unit::class -> Unit
                    else -> {
                        if (_result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        if (Unit::class.java.superclass == ObservableState::class.java)
                            (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
                                bridge(_result as V8ValueObject)
                                println("Created instance ${this}")
                            } as Unit
                        else when(Unit::class) {
                            String::class -> _result.asString()
                            Boolean::class -> _result.asBoolean()
                            Int::class -> _result.asInt()
                            Double::class -> _result.asDouble()
                            Float::class -> (_result as V8ValueDouble).value.toFloat()
                            ByteArray::class -> ((_result as? V8ValueString)?.value?.toByteArray() ?: (_result as? V8ValueArrayBuffer)?.toBytes() ?: (_result as? V8ValueTypedArray)?.toBytes())
                            V8ValueObject::class -> _result
                            V8Value::class -> _result
                            AppError::class -> {
                                val asObject: V8ValueObject? = (_result as? V8ValueObject)
                                val message : String? = (if (asObject == null) null else asObject.getString("message")) ?: _result.toString()
                                AppError(message!!)
                            }
                            else -> if (_result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>((_result as V8ValueObject).toJsonString())
                        }
                    }
                }
            }
            // This is assigned only after update returns, so if the JS call throws, the Kotlin
            // value keeps its old value. While locked, only this field changes and the JS side
            // keeps its previous value.
            _initialized = value
        }
    var post_initialized_party_id: String?
        get() = _post_initialized_party_id
        set(value) {
            // Push the new value to the JS-side binding unless the state is locked
            if (!locked.get()) {
                val bindingValue = js.get<V8Value>("\$post_initialized_party_id")
                val _result = (bindingValue as V8ValueObject).invoke<V8Value>("update",
                    kotlin.run {
                        val type = String::class
                        // Null is sent as JS null before the type dispatch, so the casts below
                        // never see a null value.
                        if (value == null) bindingValue.v8Runtime.createV8ValueNull()
                        else if (type.java.superclass == ObservableState::class.java) {
                                value as ObservableState
                                value.js
                        }
                        else when (type) {
                            Unit::class -> bindingValue.v8Runtime.createV8ValueUndefined()
                            V8Value::class -> value as V8Value
                            V8ValueObject::class -> value as V8ValueObject
                            // A non-null String is passed as a JS string rather than through
                            // JSON.parse.
                            String::class -> bindingValue.v8Runtime.createV8ValueString(value)
                            Boolean::class -> bindingValue.v8Runtime.createV8ValueBoolean(value as Boolean)
                            Int::class -> bindingValue.v8Runtime.createV8ValueInteger(value as Int)
                            Double::class -> bindingValue.v8Runtime.createV8ValueDouble(value as Double)
                            Float::class -> bindingValue.v8Runtime.createV8ValueDouble((value as Float).toDouble())
                            else -> (bindingValue.v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString<String?>(value))
                        }
                    }
                )
                // As with initialized, the value returned by update is ignored.
                when(Unit::class) {
                    Any::class -> Unit
                    Unit::class -> Unit
                    else -> {
                        if (_result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        if (Unit::class.java.superclass == ObservableState::class.java)
                            (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
                                bridge(_result as V8ValueObject)
                                println("Created instance ${this}")
                            } as Unit
                        else when(Unit::class) {
                            String::class -> _result.asString()
                            Boolean::class -> _result.asBoolean()
                            Int::class -> _result.asInt()
                            Double::class -> _result.asDouble()
                            Float::class -> (_result as V8ValueDouble).value.toFloat()
                            ByteArray::class -> ((_result as? V8ValueString)?.value?.toByteArray() ?: (_result as? V8ValueArrayBuffer)?.toBytes() ?: (_result as? V8ValueTypedArray)?.toBytes())
                            V8ValueObject::class -> _result
                            V8Value::class -> _result
                            AppError::class -> {
                                val asObject: V8ValueObject? = (_result as? V8ValueObject)
                                val message : String? = (if (asObject == null) null else asObject.getString("message")) ?: _result.toString()
                                AppError(message!!)
                            }
                            else -> if (_result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>((_result as V8ValueObject).toJsonString())
                        }
                    }
                }
            }
            // This follows the same order as initialized: a failing update leaves this field
            // unchanged, and while locked the JS side is not told the new id.
            _post_initialized_party_id = value
        }
}
