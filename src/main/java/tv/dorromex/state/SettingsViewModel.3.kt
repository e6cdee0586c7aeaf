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
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

open class SettingsViewModel : ObservableState() {
    // Setter for property user_premium: pushes the value to the script side unless locked
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    /**
     * When not locked, this sends v to the script-side "$is_user_premium" object first and then
     * stores it locally. If the script update throws, the local value stays unchanged.
     */
    fun set_user_premium(v: Boolean) {
        // The lock must hold a value. A null here throws a NullPointerException before anything is
        // pushed.
        if (!locked.get()!!) {
            // The script must expose "$is_user_premium" as an object with an "update" method. A
            // missing or non-object value fails here.
            js.get<V8Value>("\$is_user_premium")!!.let { it as V8ValueObject }
                .apply {
                    (v as Any as Boolean).let {
                        // java.lang.Boolean extends Object, not ObservableState, so the when
                        // decides. Only its Boolean branch applies, and v crosses as a JS boolean.
                        val jsValue: V8Value = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                            (it as Any as ObservableState).js as V8Value
                        } else when (Boolean::class as KClass<*>) {
                            Unit::class -> v8Runtime.createV8ValueUndefined()
                            V8Value::class -> it as Any as V8Value
                            V8ValueObject::class -> it as Any as V8ValueObject
                            String::class -> v8Runtime.createV8ValueString(it as Any as String)
                            Boolean::class -> v8Runtime.createV8ValueBoolean(v as Any as Boolean)
                            Int::class -> v8Runtime.createV8ValueInteger(it as Any as Int)
                            Double::class -> v8Runtime.createV8ValueDouble(it as Any as Double)
                            Float::class -> v8Runtime.createV8ValueDouble((it as Any as Float).toDouble())
                            else -> v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                                "parse",
                                Json.encodeToString(Boolean.serializer(), it),
                            )!!
                        }
                        // update receives the converted value. What it returns is only kept as
                        // result for the conversion below.
                        val result = invoke<V8Value>("update", jsValue)
                        // Convert the script's return value to the expected result type (Unit)
                        when (Unit::class as KClass<*>) {
                            Any::class -> Unit
                            // The expected type is Unit, so this branch is the one taken. The
                            // script's return value is dropped, and undefined or null is accepted.
                            Unit::class -> Unit
                            else -> {
                                if (result.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                }
                                if (Unit::class.java.superclass == ObservableState::class.java) {
                                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                        .newInstance(null) as ObservableState
                                    instance.bridge(result as V8ValueObject)
                                    println("Created instance $instance")
                                    instance as Any as Unit
                                } else when (Unit::class as KClass<*>) {
                                    String::class -> result.asString() as Any as Unit
                                    Boolean::class -> result.asBoolean() as Any as Unit
                                    Int::class -> result.asInt() as Any as Unit
                                    Double::class -> result.asDouble() as Any as Unit
                                    Float::class -> (result as V8ValueDouble).value.toFloat() as Any as Unit
                                    ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray()
                                        ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                        ?: (result as? V8ValueTypedArray)?.toBytes()) as Any as Unit
                                    V8ValueObject::class -> result as V8ValueObject as Any as Unit
                                    V8Value::class -> result as Any as Unit
                                    AppError::class -> AppError(
                                        (result as? V8ValueObject)?.getString("message") ?: result.toString()
                                    ) as Any as Unit
                                    else -> {
                                        if (result.isNullOrUndefined) {
                                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                        }
                                        json.decodeFromString(Unit.serializer(), (result as V8ValueObject).toJsonString())
                                    }
                                }
                            }
                        }
                    }
                }
        }
        // This runs whether or not the lock is set, so the local value always follows v. Only the
        // script-side push is skipped while locked.
        set_is_user_premium(v)
    }

    // Getter/Setter for property version
    @set:Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    /**
     * Reads return the local copy from get_version. Writes push to the script first when not
     * locked, then store locally.
     */
    var version: String
        get(): String {
            return get_version()
        }
        set(v) {
            // The same lock rule as set_user_premium applies. A null lock value throws, and a
            // locked state skips only the script push.
            if (!locked.get()!!) {
                // The script must expose "$version" as an object with an "update" method, or the
                // cast fails.
                js.get<V8Value>("\$version")!!.let { it as V8ValueObject }
                    .apply {
                        (v as Any as String).let {
                            // String extends Object, not ObservableState, so the when picks the
                            // String branch. For example, "1.2" crosses as the JS string "1.2",
                            // not through JSON.parse.
                            val jsValue: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
                                (it as Any as ObservableState).js as V8Value
                            } else when (String::class as KClass<*>) {
                                Unit::class -> v8Runtime.createV8ValueUndefined()
                                V8Value::class -> it as Any as V8Value
                                V8ValueObject::class -> it as Any as V8ValueObject
                                String::class -> v8Runtime.createV8ValueString(it as Any as String)
                                Boolean::class -> v8Runtime.createV8ValueBoolean(v as Any as Boolean)
                                Int::class -> v8Runtime.createV8ValueInteger(it as Any as Int)
                                Double::class -> v8Runtime.createV8ValueDouble(it as Any as Double)
                                Float::class -> v8Runtime.createV8ValueDouble((it as Any as Float).toDouble())
                                else -> v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                                    "parse",
                                    Json.encodeToString(String.serializer(), it),
                                )!!
                            }
                            val result = invoke<V8Value>("update", jsValue)
                            // Convert the script's return value to the expected result type (Unit)
                            when (Unit::class as KClass<*>) {
                                Any::class -> Unit
                                // With Unit expected, the result of update is dropped, whatever
                                // the script returns.
                                Unit::class -> Unit
                                else -> {
                                    if (result.isNullOrUndefined) {
                                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                    }
                                    if (Unit::class.java.superclass == ObservableState::class.java) {
                                        val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                            .newInstance(null) as ObservableState
                                        instance.bridge(result as V8ValueObject)
                                        println("Created instance $instance")
                                        instance as Any as Unit
                                    } else when (Unit::class as KClass<*>) {
                                        String::class -> result.asString() as Any as Unit
                                        Boolean::class -> result.asBoolean() as Any as Unit
                                        Int::class -> result.asInt() as Any as Unit
                                        Double::class -> result.asDouble() as Any as Unit
                                        Float::class -> (result as V8ValueDouble).value.toFloat() as Any as Unit
                                        ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray()
                                            ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                            ?: (result as? V8ValueTypedArray)?.toBytes()) as Any as Unit
                                        V8ValueObject::class -> result as V8ValueObject as Any as Unit
                                        V8Value::class -> result as Any as Unit
                                        AppError::class -> AppError(
                                            (result as? V8ValueObject)?.getString("message") ?: result.toString()
                                        ) as Any as Unit
                                        else -> {
                                            if (result.isNullOrUndefined) {
                                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                            }
                                            json.decodeFromString(Unit.serializer(), (result as V8ValueObject).toJsonString())
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
            // Always stores v locally, even when locked. It is skipped only if the script update
            // above threw.
            set_version(v)
        }
}
