package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray

import kotlin.reflect.KClass

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Kotlin view of runtime properties backed by private fields. Setters keep the JS state in step
 * through each property's update call, unless locked is set.
 */
open class Runtime : ObservableState() {

    var device_model: String
        get() = _device_model
        set(v) {
            // Mirror the new value into the JS state unless it is locked
            if (!locked.get()!!) {
                // The escaped dollar sign makes the key the literal "$device_model". The JS state
                // must hold an object with an update method under that key. Any other value fails
                // the cast on the next line.
                val value: V8Value = js.get("\$device_model")
                val fn = value as V8ValueObject
                val v8Runtime: V8Runtime = fn.v8Runtime
                // Convert the value to its JS form
                val arg: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else {
                    val kClass: KClass<*> = String::class
                    if (kClass == Unit::class) {
                        v8Runtime.createV8ValueUndefined()
                    } else if (kClass == V8Value::class) {
                        v as V8Value
                    } else if (kClass == V8ValueObject::class) {
                        v as V8ValueObject
                    } else if (kClass == String::class) {
                        // String's superclass is Object, not ObservableState, so the check above
                        // is false and the value reaches JS as a plain JS string.
                        v8Runtime.createV8ValueString(v)
                    } else if (kClass == Boolean::class) {
                        v8Runtime.createV8ValueBoolean(v as Boolean)
                    } else if (kClass == Int::class) {
                        v8Runtime.createV8ValueInteger(v as Int)
                    } else if (kClass == Double::class) {
                        v8Runtime.createV8ValueDouble(v as Double)
                    } else if (kClass == Float::class) {
                        v8Runtime.createV8ValueDouble((v as Float).toDouble())
                    } else {
                        v8Runtime.globalObject.get<V8ValueObject>("JSON")
                            .invoke<V8Value>("parse", Json.encodeToString(v))!!
                    }
                }
                val result: V8Value = fn.invoke("update", arg)
                // Convert the update result back to Unit
                val resultClass: KClass<*> = Unit::class
                if (resultClass == Any::class) {
                    Unit
                } else if (resultClass == Unit::class) {
                    Unit
                } else {
                    if (result.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    }
                    if (Unit::class.java.superclass == ObservableState::class.java) {
                        val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(result as V8ValueObject)
                        println("Created instance $instance")
                        instance as Unit
                    } else {
                        val kClass: KClass<*> = Unit::class
                        if (kClass == String::class) {
                            result.asString() as Unit
                        } else if (kClass == Boolean::class) {
                            result.asBoolean() as Unit
                        } else if (kClass == Int::class) {
                            result.asInt() as Unit
                        } else if (kClass == Double::class) {
                            result.asDouble() as Unit
                        } else if (kClass == Float::class) {
                            (result as V8ValueDouble).value.toFloat() as Unit
                        } else if (kClass == ByteArray::class) {
                            ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
                        } else if (kClass == V8ValueObject::class) {
                            (result as V8ValueObject) as Unit
                        } else if (kClass == V8Value::class) {
                            result as Unit
                        } else if (kClass == AppError::class) {
                            AppError((result as? V8ValueObject)?.getString("message") ?: result.toString()) as Unit
                        } else {
                            if (result.isNullOrUndefined()) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
                        }
                    }
                }
            }
            // This runs only after the JS update has returned, so a failed lookup, cast or update
            // leaves the old Kotlin value in place. While locked, only this field changes and the
            // JS state is left alone.
            _device_model = v
        }

    var languages: Array<String>
        get() = _languages
        set(v) {
            // Mirror the new value into the JS state unless it is locked
            if (!locked.get()!!) {
                // The escaped dollar sign makes the key the literal "$languages". The entry must
                // be an object with an update method, or the cast below throws.
                val value: V8Value = js.get("\$languages")
                val fn = value as V8ValueObject
                val v8Runtime: V8Runtime = fn.v8Runtime
                // Convert the value to its JS form
                val arg: V8Value = if (Array<String>::class.java.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else {
                    val kClass: KClass<*> = Array<String>::class
                    if (kClass == Unit::class) {
                        v8Runtime.createV8ValueUndefined()
                    } else if (kClass == V8Value::class) {
                        v as V8Value
                    } else if (kClass == V8ValueObject::class) {
                        v as V8ValueObject
                    } else if (kClass == String::class) {
                        v8Runtime.createV8ValueString(v as String)
                    } else if (kClass == Boolean::class) {
                        v8Runtime.createV8ValueBoolean(v as Boolean)
                    } else if (kClass == Int::class) {
                        v8Runtime.createV8ValueInteger(v as Int)
                    } else if (kClass == Double::class) {
                        v8Runtime.createV8ValueDouble(v as Double)
                    } else if (kClass == Float::class) {
                        v8Runtime.createV8ValueDouble((v as Float).toDouble())
                    } else {
                        // Array<String> matches none of the classes above, so the array goes
                        // through JSON. For example, arrayOf("en", "fr") is encoded as
                        // ["en","fr"], and JSON.parse turns it into a new JS array that is not
                        // tied to the Kotlin array.
                        v8Runtime.globalObject.get<V8ValueObject>("JSON")
                            .invoke<V8Value>("parse", Json.encodeToString(v))!!
                    }
                }
                val result: V8Value = fn.invoke("update", arg)
                // Convert the update result back to Unit
                val resultClass: KClass<*> = Unit::class
                if (resultClass == Any::class) {
                    Unit
                } else if (resultClass == Unit::class) {
                    Unit
                } else {
                    if (result.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    }
                    if (Unit::class.java.superclass == ObservableState::class.java) {
                        val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(result as V8ValueObject)
                        println("Created instance $instance")
                        instance as Unit
                    } else {
                        val kClass: KClass<*> = Unit::class
                        if (kClass == String::class) {
                            result.asString() as Unit
                        } else if (kClass == Boolean::class) {
                            result.asBoolean() as Unit
                        } else if (kClass == Int::class) {
                            result.asInt() as Unit
                        } else if (kClass == Double::class) {
                            result.asDouble() as Unit
                        } else if (kClass == Float::class) {
                            (result as V8ValueDouble).value.toFloat() as Unit
                        } else if (kClass == ByteArray::class) {
                            ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
                        } else if (kClass == V8ValueObject::class) {
                            (result as V8ValueObject) as Unit
                        } else if (kClass == V8Value::class) {
                            result as Unit
                        } else if (kClass == AppError::class) {
                            AppError((result as? V8ValueObject)?.getString("message") ?: result.toString()) as Unit
                        } else {
                            if (result.isNullOrUndefined()) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
                        }
                    }
                }
            }
            // This runs only after the JS update succeeds, so the Kotlin array is replaced only
            // once JS has taken the value. While locked, only this field changes.
            _languages = v
        }

    /**
     * There is no setter, so this value is never pushed to JS from this class. Reads return the
     * backing field only.
     */
    val country: String
        get() = _country
}
