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

// Each call converts its arguments to V8 values, invokes the script method of
// the same name and converts the result back to the declared return type.
open class SettingsViewModel() : ObservableState() {

    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun update_user_name(
        name: String
    ): V8Value {
        // The cast throws ClassCastException when js is not a V8ValueObject, before anything
        // reaches the script.
        val target = js as V8ValueObject
        // One slot per script argument; the array is filled inside apply and then spread as the
        // call's varargs.
        val value: V8Value = target.invoke("update_user_name", *arrayOfNulls<V8Value>(1).apply {
            val v8Runtime = target.v8Runtime
            set(0, if (String::class.java.superclass == ObservableState::class.java) {
                (name as ObservableState).js as V8Value?
            } else {
                // nameClass is always String::class, so name becomes a V8 string here; String's
                // superclass is Object, so the ObservableState branch above never runs either.
                val nameClass: KClass<*> = String::class
                when (nameClass) {
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> name as V8Value
                    V8ValueObject::class -> name as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(name)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(name as Boolean)
                    Int::class -> v8Runtime.createV8ValueInteger(name as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(name as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((name as Float).toDouble())
                    else -> (v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>(
                        "parse", Json.encodeToString(name)
                    )!!
                }
            })
        })
        val resultClass: KClass<*> = V8Value::class
        // A null or undefined script result yields null, which the trailing cast to V8Value
        // rejects with an exception, so callers never receive null.
        return when (resultClass) {
            // resultClass is fixed to V8Value::class, so neither this nor the Unit branch matches
            // and the result goes through the conversion below.
            Any::class -> Unit
            Unit::class -> Unit
            else -> if (value != null && !value.isNullOrUndefined) {
                // V8Value does not extend ObservableState, so no bridge object is built and the
                // conversion table in the else branch runs.
                V8Value::class.java.superclass.let { superclass ->
                    if (superclass == ObservableState::class.java) {
                        val newBridge = V8Value::class.java.getDeclaredConstructor(
                            V8ValueObject::class.java
                        ).newInstance(
                            null
                        ) as ObservableState
                        newBridge.bridge(value as V8ValueObject)
                        println("Created instance ${newBridge}")
                        newBridge as V8Value
                    } else {
                        val valueClass: KClass<*> = V8Value::class
                        when (valueClass) {
                            String::class -> value.asString()
                            Boolean::class -> value.asBoolean()
                            Int::class -> value.asInt()
                            Double::class -> value.asDouble()
                            Float::class -> (value as V8ValueDouble).value.toFloat()
                            ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()
                            V8ValueObject::class -> value as V8ValueObject
                            // This is the branch taken: the script's value is returned as it came
                            // back from invoke, with no conversion.
                            V8Value::class -> value
                            AppError::class -> {
                                val error = value as? V8ValueObject
                                AppError(error?.getString("message")
                                    ?: value.toString()
                                )
                            }

                            else -> {
                                run {
                                    if (value.isNullOrUndefined) return@run null
                                    val jsonString = (value as V8ValueObject).toJsonString()!!
                                    json.decodeFromString<V8Value>(jsonString)
                                }
                            }
                        }
                    }
                }
            } else null
        } as V8Value
    }

    /**
     * Works like update_user_name with no arguments: the empty array spreads to a call with zero
     * parameters, and the result is converted the same way.
     */
    fun dev_random_avatar(): V8Value {
        // As above, the cast throws ClassCastException when js is not a V8ValueObject.
        val value: V8Value = (js as V8ValueObject).invoke(
            "dev_random_avatar",
            *arrayOfNulls<V8Value>(0)
        )
        val resultClass: KClass<*> = V8Value::class
        return when (resultClass) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> if (value != null && !value.isNullOrUndefined) {
                V8Value::class.java.superclass.let { superclass ->
                    if (superclass == ObservableState::class.java) {
                        val newBridge = V8Value::class.java.getDeclaredConstructor(
                            V8ValueObject::class.java
                        ).newInstance(
                            null
                        ) as ObservableState
                        newBridge.bridge(value as V8ValueObject)
                        println("Created instance ${newBridge}")
                        newBridge as V8Value
                    } else {
                        val valueClass: KClass<*> = V8Value::class
                        when (valueClass) {
                            String::class -> value.asString()
                            Boolean::class -> value.asBoolean()
                            Int::class -> value.asInt()
                            Double::class -> value.asDouble()
                            Float::class -> (value as V8ValueDouble).value.toFloat()
                            ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()

                            V8ValueObject::class -> value as V8ValueObject
                            // This is the branch taken; the other branches do not match
                            // V8Value::class.
                            V8Value::class -> value

                            AppError::class -> {
                                val error = value as? V8ValueObject
                                AppError(
                                    error?.getString("message")
                                        ?: value.toString()
                                )
                            }

                            else -> {
                                run {
                                    if (value.isNullOrUndefined) return@run null
                                    val jsonString = (value as V8ValueObject).toJsonString()!!
                                    json.decodeFromString<V8Value>(jsonString)
                                }
                            }

                        }
                    }
                }
            } else null
        } as V8Value
    }
}
