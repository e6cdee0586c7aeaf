package tv.dorromex.runtime

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import tv.dorromex.runtime.util.json

/**
 * Универсальный секретный трюк.
 * Может конвертить Kotlin ↔ JS
 */
inline fun <reified R, reified A : Any?, reified B : Any?, reified C : Any?> Function(
    crossinline fn: (A, B, C) -> R
): V8Value {
    // With this callback type the JS this value is not passed to fn, and whatever call returns
    // becomes the JS result.
    val context = JavetCallbackContext("fn",
        JavetCallbackType.DirectCallNoThisAndResult,
        object : IJavetDirectCallable.NoThisAndResult<Exception> {
            override fun call(vararg values: V8Value?): V8Value {
                // The runtime is read on every call rather than captured. CoreRuntime.runtime must
                // still be set whenever JS invokes the function.
                val runtime = CoreRuntime.runtime!!

                // JS callers must pass at least three arguments, because indexes 0, 1 and 2 are
                // read unconditionally. Passing fewer throws before fn runs.
                val p1 = values.toList()[0].let { jsValue ->
                    when (A::class) {
                        // For Unit or Any parameters the JS value is ignored and fn receives Unit.
                        Unit::class, Any::class -> Unit
                        else -> when {
                            // JS null and undefined become Kotlin null for every type except Unit
                            // and Any. This check runs before any conversion, so the branches
                            // below never see them.
                            jsValue == null || jsValue.isNullOrUndefined() -> null
                            // наш ObservableState
                            A::class.java.superclass == ObservableState::class.java -> {
                                // Only direct subclasses of ObservableState match. A deeper
                                // subclass falls through to JSON decoding. The class needs a
                                // constructor taking V8ValueObject; it is called with null and
                                // then bridged to the JS object.
                                val state = A::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                                state.bridge(jsValue as V8ValueObject)
                                println("Created instance $state")
                                state
                            }
                            else -> when (A::class) {
                                String::class -> jsValue.asString()
                                Boolean::class -> jsValue.asBoolean()
                                Int::class -> jsValue.asInt()
                                Double::class -> jsValue.asDouble()
                                // JS numbers are doubles, so Float is narrowed from the double
                                // value.
                                Float::class -> jsValue.asDouble().toFloat()
                                // The forms are tried in order: string, then ArrayBuffer, then
                                // typed array. Any other value yields null. A string is encoded as
                                // UTF-8, so "é" gives 2 bytes, not 1.
                                ByteArray::class -> {
                                    // поддерживаем несколько форм JS-бинарных данных:
                                    // 1) V8ValueString (сырой JS string)
                                    // 2) V8ValueArrayBuffer
                                    // 3) V8ValueTypedArray (Uint8Array и т.п.)
                                    (jsValue as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                        ?: (jsValue as? V8ValueArrayBuffer)?.toBytes()
                                        ?: (jsValue as? V8ValueTypedArray)?.toBytes()
                                }
                                // The received V8 handle is passed to fn as is, without
                                // conversion.
                                V8Value::class, V8ValueObject::class -> jsValue
                                // Kotlin тип из нашей библиотеки
                                AppError::class -> {
                                    // If the value is not an object, its toString text becomes the
                                    // message.
                                    val msg = (jsValue as? V8ValueObject)?.getString("message") ?: jsValue.toString()
                                    AppError(msg)
                                }
                                else -> when {
                                    jsValue.isNullOrUndefined() -> null
                                    else -> {
                                        // Обычный JS-объект → правильно парсим через kotlinx.serialization
                                        val jsonStr = (jsValue as V8ValueObject).toJsonString()
                                        // The value must be a V8ValueObject, and its JSON text
                                        // must match the shape the serializer for A expects, or
                                        // decoding throws.
                                        json.decodeFromString(json.serializersModule.serializer<A>(), jsonStr)
                                    }
                                }
                            }
                        }
                    }
                } as A

                // Same conversion rules as the first argument, applied to B.
                val p2 = values.toList()[1].let { jsValue ->
                    when (B::class) {
                        Unit::class, Any::class -> Unit
                        else -> when {
                            jsValue == null || jsValue.isNullOrUndefined() -> null
                            // наш ObservableState
                            B::class.java.superclass == ObservableState::class.java -> {
                                val state = B::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                                state.bridge(jsValue as V8ValueObject)
                                println("Created instance $state")
                                state
                            }
                            else -> when (B::class) {
                                String::class -> jsValue.asString()
                                Boolean::class -> jsValue.asBoolean()
                                Int::class -> jsValue.asInt()
                                Double::class -> jsValue.asDouble()
                                Float::class -> jsValue.asDouble().toFloat()
                                ByteArray::class -> {
                                    // поддерживаем несколько форм JS-бинарных данных:
                                    // 1) V8ValueString (сырой JS string)
                                    // 2) V8ValueArrayBuffer
                                    // 3) V8ValueTypedArray (Uint8Array и т.п.)
                                    (jsValue as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                        ?: (jsValue as? V8ValueArrayBuffer)?.toBytes()
                                        ?: (jsValue as? V8ValueTypedArray)?.toBytes()
                                }
                                V8Value::class, V8ValueObject::class -> jsValue
                                // Kotlin тип из нашей библиотеки
                                AppError::class -> {
                                    val msg = (jsValue as? V8ValueObject)?.getString("message") ?: jsValue.toString()
                                    AppError(msg)
                                }
                                else -> when {
                                    jsValue.isNullOrUndefined() -> null
                                    else -> {
                                        // Обычный JS-объект → правильно парсим через kotlinx.serialization
                                        val jsonStr = (jsValue as V8ValueObject).toJsonString()
                                        json.decodeFromString(json.serializersModule.serializer<B>(), jsonStr)
                                    }
                                }
                            }
                        }
                    }
                } as B

                // Same conversion rules as the first argument, applied to C.
                val p3 = values.toList()[2].let { jsValue ->
                    when (C::class) {
                        Unit::class, Any::class -> Unit
                        else -> when {
                            jsValue == null || jsValue.isNullOrUndefined() -> null
                            // наш ObservableState
                            C::class.java.superclass == ObservableState::class.java -> {
                                val state = C::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                                state.bridge(jsValue as V8ValueObject)
                                println("Created instance $state")
                                state
                            }
                            else -> when (C::class) {
                                String::class -> jsValue.asString()
                                Boolean::class -> jsValue.asBoolean()
                                Int::class -> jsValue.asInt()
                                Double::class -> jsValue.asDouble()
                                Float::class -> jsValue.asDouble().toFloat()
                                ByteArray::class -> {
                                    // поддерживаем несколько форм JS-бинарных данных:
                                    // 1) V8ValueString (сырой JS string)
                                    // 2) V8ValueArrayBuffer
                                    // 3) V8ValueTypedArray (Uint8Array и т.п.)
                                    (jsValue as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                        ?: (jsValue as? V8ValueArrayBuffer)?.toBytes()
                                        ?: (jsValue as? V8ValueTypedArray)?.toBytes()
                                }
                                V8Value::class, V8ValueObject::class -> jsValue
                                // Kotlin тип из нашей библиотеки
                                AppError::class -> {
                                    val msg = (jsValue as? V8ValueObject)?.getString("message") ?: jsValue.toString()
                                    AppError(msg)
                                }
                                else -> when {
                                    jsValue.isNullOrUndefined() -> null
                                    else -> {
                                        // Обычный JS-объект → правильно парсим через kotlinx.serialization
                                        val jsonStr = (jsValue as V8ValueObject).toJsonString()
                                        json.decodeFromString(json.serializersModule.serializer<C>(), jsonStr)
                                    }
                                }
                            }
                        }
                    }
                } as C

                val r = fn(p1, p2, p3)

                val res: V8Value = when {
                    // A null result maps to JS null for any R. It is checked first, so the casts
                    // below never receive null.
                    r == null -> runtime.createV8ValueNull()
                    // fn может вернуть observableState
                    R::class.java.superclass == ObservableState::class.java -> (r as ObservableState).js
                    // A Unit result reaches JS as undefined, not null.
                    R::class == Unit::class -> runtime.createV8ValueUndefined()
                    R::class == V8Value::class -> r as V8Value
                    R::class == V8ValueObject::class -> r as V8ValueObject
                    R::class == String::class -> runtime.createV8ValueString(r as String)
                    R::class == Boolean::class -> runtime.createV8ValueBoolean(r as Boolean)
                    R::class == Int::class -> runtime.createV8ValueInteger(r as Int)
                    R::class == Double::class -> runtime.createV8ValueDouble(r as Double)
                    R::class == Float::class -> runtime.createV8ValueDouble((r as Float).toDouble())
                    else -> {
                        // Записываем как объект
                        val jsonString = Json.encodeToString(Json.serializersModule.serializer<R>(), r)
                        // The value is encoded with the default Json, while arguments are decoded
                        // with the configured json, so json's settings do not apply here. The text
                        // is rebuilt with the runtime's own JSON.parse, so JS receives a plain
                        // object.
                        runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", jsonString)
                    }
                }

                return res
            }
        }
    )
    // The function is created on the runtime current at this moment. Each call looks the runtime
    // up again.
    return CoreRuntime.runtime!!.createV8ValueFunction(context)
}
