package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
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
import tv.dorromex.runtime.util.getJson

open class SettingsViewModel : ObservableState() {

    // Pushes the new value to the JS-side state unless it is locked, then stores it locally.
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun setShared_controls(v: Boolean) {
        if (!locked.get()!!) {
            val node: V8Value = js.get("\$shared_controls")
            val target = node as V8ValueObject
            val runtime: V8Runtime = target.v8Runtime
            val valueClass: KClass<*> = Boolean::class
            val argument: V8Value = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                ((v as Any) as ObservableState).js
            } else when (valueClass) {
                Unit::class -> runtime.createV8ValueUndefined()
                V8Value::class -> (v as Any) as V8Value
                V8ValueObject::class -> (v as Any) as V8ValueObject
                String::class -> runtime.createV8ValueString((v as Any) as String)
                Boolean::class -> runtime.createV8ValueBoolean(v)
                Int::class -> runtime.createV8ValueInteger((v as Any) as Int)
                Double::class -> runtime.createV8ValueDouble((v as Any) as Double)
                Float::class -> runtime.createV8ValueDouble(((v as Any) as Float).toDouble())
                else -> {
                    val encoded = Json.encodeToString(Boolean.serializer(), v)
                    runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", encoded)!!
                }
            }
            val result: V8Value = target.invoke<V8Value>("update", argument)
            // Converts the update result to the expected return type
            val resultClass: KClass<*> = Unit::class
            if (resultClass == Any::class) {
                Unit
            } else if (resultClass == Unit::class) {
                Unit
            } else {
                if (result.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java
                        .getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(*arrayOf<Any?>(null)) as ObservableState
                    instance.bridge(result as V8ValueObject)
                    println("Created instance $instance")
                    (instance as Any) as Unit
                } else {
                    when (resultClass) {
                        String::class -> {
                            val text = result.asString()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            (text as Any) as Unit
                        }

                        Boolean::class -> (result.asBoolean() as Any) as Unit
                        Int::class -> (result.asInt() as Any) as Unit
                        Double::class -> (result.asDouble() as Any) as Unit
                        Float::class -> ((result as V8ValueDouble).value.toFloat() as Any) as Unit
                        ByteArray::class -> {
                            val bytes = (result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                ?: (result as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            (bytes as Any) as Unit
                        }

                        V8ValueObject::class -> ((result as V8ValueObject) as Any) as Unit
                        V8Value::class -> (result as Any) as Unit
                        AppError::class -> {
                            val message = (result as? V8ValueObject)?.getString("message") ?: result.toString()
                            (AppError(message) as Any) as Unit
                        }

                        else -> {
                            if (result.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val text = (result as V8ValueObject).toJsonString()
                            getJson().decodeFromString(Unit.serializer(), text!!)
                        }
                    }
                }
            }
        }
        set_shared_controls(v)
    }

    var voice: Boolean
        get() = get_voice()

        // Pushes the new value to the JS-side state unless it is locked, then stores it locally.
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                val node: V8Value = js.get("\$voice")
                val target = node as V8ValueObject
                val runtime: V8Runtime = target.v8Runtime
                val valueClass: KClass<*> = Boolean::class
                val argument: V8Value = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                    ((v as Any) as ObservableState).js
                } else when (valueClass) {
                    Unit::class -> runtime.createV8ValueUndefined()
                    V8Value::class -> (v as Any) as V8Value
                    V8ValueObject::class -> (v as Any) as V8ValueObject
                    String::class -> runtime.createV8ValueString((v as Any) as String)
                    Boolean::class -> runtime.createV8ValueBoolean(v)
                    Int::class -> runtime.createV8ValueInteger((v as Any) as Int)
                    Double::class -> runtime.createV8ValueDouble((v as Any) as Double)
                    Float::class -> runtime.createV8ValueDouble(((v as Any) as Float).toDouble())
                    else -> {
                        val encoded = Json.encodeToString(Boolean.serializer(), v)
                        runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", encoded)!!
                    }
                }
                val result: V8Value = target.invoke<V8Value>("update", argument)
                // Converts the update result to the expected return type
                val resultClass: KClass<*> = Unit::class
                if (resultClass == Any::class) {
                    Unit
                } else if (resultClass == Unit::class) {
                    Unit
                } else {
                    if (result.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    }
                    if (Unit::class.java.superclass == ObservableState::class.java) {
                        val instance = Unit::class.java
                            .getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(*arrayOf<Any?>(null)) as ObservableState
                        instance.bridge(result as V8ValueObject)
                        println("Created instance $instance")
                        (instance as Any) as Unit
                    } else {
                        when (resultClass) {
                            String::class -> {
                                val text = result.asString()
                                    ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                (text as Any) as Unit
                            }

                            Boolean::class -> (result.asBoolean() as Any) as Unit
                            Int::class -> (result.asInt() as Any) as Unit
                            Double::class -> (result.asDouble() as Any) as Unit
                            Float::class -> ((result as V8ValueDouble).value.toFloat() as Any) as Unit
                            ByteArray::class -> {
                                val bytes = (result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                    ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (result as? V8ValueTypedArray)?.toBytes()
                                    ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                (bytes as Any) as Unit
                            }

                            V8ValueObject::class -> ((result as V8ValueObject) as Any) as Unit
                            V8Value::class -> (result as Any) as Unit
                            AppError::class -> {
                                val message = (result as? V8ValueObject)?.getString("message") ?: result.toString()
                                (AppError(message) as Any) as Unit
                            }

                            else -> {
                                if (result.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                }
                                val text = (result as V8ValueObject).toJsonString()
                                getJson().decodeFromString(Unit.serializer(), text!!)
                            }
                        }
                    }
                }
            }
            set_voice(v)
        }

    val is_user_premium: Boolean
        get() = get_is_user_premium()

}
