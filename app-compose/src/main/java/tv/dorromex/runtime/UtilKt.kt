/*
 * Converts values in both directions between Kotlin and the embedded V8 runtime, and wraps Kotlin
 * lambdas as JS functions. Func and the three Function overloads build callbacks that read
 * CoreRuntime.runtime each time JS calls them, so that runtime must be set before any wrapper is
 * created or invoked. Incoming values are matched against the reified Kotlin type in a fixed
 * order: Unit or Any, then null or undefined, ObservableState subclasses, primitives, binary data,
 * raw V8 values, AppError, and last kotlinx.serialization JSON. Results go back through a mirror
 * order that ends in the JS JSON.parse. decode and V8ValueEncode expose each direction on its own,
 * and promise settles a JS promise from a suspend block.
 */
package tv.dorromex.runtime

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.serializer
import tv.dorromex.runtime.util.json
import com.caoccao.javet.exceptions.JavetException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.decodeFromString

/**
 * Passes the JS arguments through as a list and returns the lambda's V8Value unchanged, with no
 * type conversion on either side; the lambda must build its own result in the runtime it receives.
 */
fun Func(fn: (V8Runtime, List<V8Value>) -> V8Value): V8Value = CoreRuntime.runtime!!.createV8ValueFunction(
    JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,  object : IJavetDirectCallable.NoThisAndResult<Exception> {
        // CoreRuntime.runtime is read here at call time, not captured at creation, so the lambda
        // gets whatever runtime is current when JS calls the function.
        override fun call(vararg values: V8Value): V8Value = fn(CoreRuntime.runtime!!, values.toList())
    })
)

/**
 * T is matched on its exact Kotlin class, so a subtype falls through to the JSON branch at the
 * end. That branch turns the V8 object into JSON text and decodes it with the shared json
 * instance's serializer for T; a non-object value there, such as a number requested as a data
 * class, fails the V8ValueObject cast.
 */
inline fun <reified T> V8Value.decode(clazz: Class<T> = T::class.java as Class<T>): T? = when(T::class) {
    // Any and Unit are checked before null, so decode<Any>() yields Unit whatever the value holds,
    // including null or undefined.
    Any::class -> Unit as T
    Unit::class -> Unit as T
    else -> when {
        // Every other target type maps JS null and undefined to Kotlin null, so the branches below
        // only see defined values.
        isNullOrUndefined -> null
        // Only the direct superclass is compared, so a class two levels below ObservableState does
        // not match. The instance is made through its V8ValueObject constructor with null, then
        // bridge attaches this value, which must be a V8ValueObject or the cast throws.
        clazz.superclass == ObservableState::class.java -> clazz
            .getDeclaredConstructor(V8ValueObject::class.java)
            .newInstance(null)
            .also { (it as ObservableState).bridge(this as V8ValueObject) }
            .also { println("Created instance $it") } as T
        T::class == String::class -> asString() as T
        T::class == Boolean::class -> asBoolean() as T
        T::class == Int::class -> asInt() as T
        T::class == Double::class -> asDouble() as T
        // Float is narrowed from the value's double form.
        T::class == Float::class -> asDouble().toFloat() as T
        // A JS string becomes its bytes in Kotlin's default UTF-8 encoding; an ArrayBuffer or
        // typed array gives its raw bytes; any other value yields null.
        T::class == ByteArray::class -> ((this as? V8ValueString)?.value?.toByteArray()
            ?: (this as? V8ValueArrayBuffer)?.toBytes()
            ?: (this as? V8ValueTypedArray)?.toBytes()) as T
        // V8ValueObject and V8Value return the receiver itself, not a copy, so the caller shares
        // it with the JS side.
        T::class == V8ValueObject::class -> this as T
        T::class == V8Value::class -> this as T
        // The message comes from the object's message property; when the value is not an object or
        // getString returns null, the value's toString text is used instead.
        T::class == AppError::class -> AppError(
            (if (this is V8ValueObject) getString("message") else null)
                    ?: toString()
        ) as T
        else -> if (isNullOrUndefined) null
        else json.decodeFromString(json.serializersModule.serializer<T>(), (this as V8ValueObject).toJsonString()!!)
    }
}

/**
 * Null is handled before any type check, so a null value always becomes JS null and never reaches
 * the casts below.
 */
@Throws(JavetException::class)
inline fun <reified T> V8ValueEncode(runtime: V8Runtime, value: T, clazz: Class<T> = T::class.java as Class<T>): V8Value {
    if (value == null) {
        return runtime.createV8ValueNull()
    }
    // An ObservableState subclass returns the JS object it already holds, not a new value, and the
    // match uses the direct superclass only, as in decode.
    if (clazz.superclass == ObservableState::class.java) {
        return (value as ObservableState).js
    }
    // Branches match T's exact class, so the declared type at the call site, not the runtime class
    // of value, picks the conversion.
    return when(T::class) {
        // Unit maps to JS undefined, which is what a JS caller sees from a function that returns
        // nothing.
        Unit::class -> runtime.createV8ValueUndefined()
        V8Value::class -> value as V8Value
        V8ValueObject::class -> value as V8ValueObject
        String::class -> runtime.createV8ValueString(value as String)
        Boolean::class -> runtime.createV8ValueBoolean(value as Boolean)
        Int::class -> runtime.createV8ValueInteger(value as Int)
        Double::class -> runtime.createV8ValueDouble(value as Double)
        // JS numbers are doubles, so a Float is widened; for example 0.1f arrives as
        // 0.10000000149011612, not 0.1.
        Float::class -> runtime.createV8ValueDouble((value as Float).toDouble())
        // Any other type is serialized to JSON and parsed on the JS side
        else -> (runtime.getGlobalObject().get<V8ValueObject>("JSON")).invoke<V8Value>("parse", Json.encodeToString(value))
    }
}

/**
 * Returns a promise handle at once, while cb runs later in a coroutine that settles the promise.
 */
@Throws(JavetException::class)
fun V8Runtime.promise(cb: suspend () -> V8Value): V8ValueObject {
    // This handle belongs to the coroutine: it is resolved or rejected there and closed
    // afterwards, apart from the clone returned to the caller.
    val promise = this.createV8ValuePromise()

    // A new MainScope is made on each call and nothing keeps it, so the coroutine cannot be
    // cancelled from here; launch dispatches to the main thread, so cb starts only after promise
    // has returned.
    MainScope().launch {
        try {
            val res = cb()
            // res is typed V8Value, so V8ValueEncode takes its V8Value branch and returns res
            // itself; value is therefore the object cb produced.
            val value = V8ValueEncode(this@promise, res)
            // The promise must be resolved before either handle is closed, because resolve needs
            // the value still open.
            promise.resolve(value)
            promise.close()
            // Closing value closes the V8Value that cb returned, so cb must not keep using it
            // after the promise settles.
            value.close()
        } catch (e: Exception) {
            // An exception from cb, from encoding or from resolve is logged here and turned into a
            // rejection.
            CoreRuntime.log.error(e) { "Promise rejected" }
            promise.reject(e)
            promise.close()
        }
    }
    // The clone is a separate handle to the same promise, so the caller's copy stays valid after
    // the coroutine closes its own.
    return promise.toClone()
}

/**
 * Builds a JS function taking no arguments: the arguments array, which may be null, is ignored and
 * fn runs synchronously within the JS call.
 */
@Throws(JavetException::class)
inline fun <reified R> Function(noinline fn: () -> R): V8Value {
    val context = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, object : IJavetDirectCallable.NoThisAndResult<Exception> {
        // Javet hands a call without arguments over as a null array.
        @Throws(JavetException::class)
        override fun call(values: Array<out V8Value?>?): V8Value {
            // The runtime is looked up when JS calls the function, not when it is created.
            val runtime = CoreRuntime.runtime!!
            // An exception thrown by fn is not caught here and passes out of the callback.
            val result = fn()
            // Converts the Kotlin result into a JS value based on R
            return when {
                // A nullable R that returns null becomes JS null before any type branch, so the
                // casts below never see null.
                result == null -> runtime.createV8ValueNull()
                // ObservableState is checked before the exact-class branches; anything that
                // matches no branch is encoded with the default Json and parsed back with the
                // global JSON object.
                R::class.java.superclass == ObservableState::class.java -> (result as ObservableState).js
                R::class == Unit::class -> runtime.createV8ValueUndefined()
                R::class == V8Value::class -> (result as V8Value)
                R::class == V8ValueObject::class -> (result as V8ValueObject)
                R::class == String::class -> runtime.createV8ValueString(result as String)
                R::class == Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
                R::class == Int::class -> runtime.createV8ValueInteger(result as Int)
                R::class == Double::class -> runtime.createV8ValueDouble(result as Double)
                R::class == Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
                else -> runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", Json.encodeToString<R>(result))!!
            }
        }
    })
    return CoreRuntime.runtime!!.createV8ValueFunction(context)
}

/**
 * Converts only the first JS argument to A, calls fn with it, and converts the result back to JS
 * the same way as the zero-argument overload.
 */
@Throws(JavetException::class)
inline fun <reified R, reified A> Function(noinline fn: (A) -> R): V8Value {
    val context = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, object : IJavetDirectCallable.NoThisAndResult<Exception> {
        @Throws(JavetException::class)
        override fun call(vararg values: V8Value?): V8Value {
            val runtime = CoreRuntime.runtime!!
            // JS must pass at least one argument or indexing throws; any arguments after the first
            // are ignored.
            val value = values.toList()[0]
            // Converts the first JS argument into A
            val arg = when {
                // Any and Unit discard the JS argument entirely, so fn receives Unit even when JS
                // passed a real value.
                A::class == Any::class -> Unit
                A::class == Unit::class -> Unit
                // A missing element and a JS null or undefined both give null, which the cast to A
                // accepts only when A is nullable.
                value == null -> null
                value.isNullOrUndefined -> null
                // The ObservableState instance is made with a null constructor argument and then
                // bridged to the incoming object, which must be a V8ValueObject.
                A::class.java.superclass == ObservableState::class.java -> {
                    val state = A::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                    state.bridge(value as V8ValueObject)
                    println("Created instance $state")
                    state
                }
                A::class == String::class -> value.asString()
                A::class == Boolean::class -> value.asBoolean()
                A::class == Int::class -> value.asInt()
                A::class == Double::class -> value.asDouble()
                A::class == Float::class -> value.asDouble().toFloat()
                A::class == ByteArray::class -> {
                    ((value as? V8ValueString)?.value?.toByteArray()
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes())
                }
                A::class == V8ValueObject::class -> value as V8ValueObject
                A::class == V8Value::class -> value
                // Uses the message property when the argument is an object with one, otherwise its
                // toString text.
                A::class == AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                // Objects become JSON text inside V8 and are then decoded into A with the shared
                // json instance.
                !value.isNullOrUndefined -> json.decodeFromString<A>((value as V8ValueObject).toJsonString())
                else -> null
            } as A
            // fn runs only after conversion has succeeded, so a conversion failure never reaches
            // it.
            val result = fn(arg)
            // Converts the Kotlin result into a JS value based on R
            return when {
                // Same result mapping as the zero-argument overload: null first, then
                // ObservableState, then exact classes, then JSON.
                result == null -> runtime.createV8ValueNull()
                R::class.java.superclass == ObservableState::class.java -> (result as ObservableState).js
                R::class == Unit::class -> runtime.createV8ValueUndefined()
                R::class == V8Value::class -> (result as V8Value)
                R::class == V8ValueObject::class -> (result as V8ValueObject)
                R::class == String::class -> runtime.createV8ValueString(result as String)
                R::class == Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
                R::class == Int::class -> runtime.createV8ValueInteger(result as Int)
                R::class == Double::class -> runtime.createV8ValueDouble(result as Double)
                R::class == Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
                else -> runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", Json.encodeToString<R>(result))!!
            }
        }
    })
    return CoreRuntime.runtime!!.createV8ValueFunction(context)
}

/**
 * Универсальный секретный трюк.
 * Может конвертить Kotlin ↔ JS
 */
inline fun <reified R, reified A : Any?, reified B : Any?, reified C : Any?> Function(
    crossinline fn: (A, B, C) -> R
): V8Value {
    // fn is crossinline because it is called from inside this anonymous callback object rather
    // than directly in the inline body.
    val context = JavetCallbackContext("fn",
        JavetCallbackType.DirectCallNoThisAndResult,
        object : IJavetDirectCallable.NoThisAndResult<Exception> {
            // JS must pass at least three arguments or indexing throws; arguments after the third
            // are ignored.
            override fun call(vararg values: V8Value?): V8Value {
                // Read at call time, so the function keeps working if CoreRuntime.runtime is later
                // replaced.
                val runtime = CoreRuntime.runtime!!

                // Each of the three arguments goes through the same decision chain on its own, so
                // for f("a", null, 3) with A = String, B = Int? and C = Int, fn receives "a", null
                // and 3.
                val p1 = values.toList()[0].let { jsValue ->
                    when (A::class) {
                        // Any and Unit ignore the JS value, including null, and pass Unit on.
                        Unit::class, Any::class -> Unit
                        else -> when {
                            // Null or undefined becomes null before the type branches, so the
                            // later isNullOrUndefined check in the JSON branch never finds one.
                            jsValue == null || jsValue.isNullOrUndefined() -> null
                            // наш ObservableState
                            A::class.java.superclass == ObservableState::class.java -> {
                                // The ObservableState subclass is built with a null constructor
                                // argument and then bridged to the incoming JS object.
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
                                // The value is passed on unchanged; the cast to A that follows is
                                // checked because A is reified, so a primitive sent where
                                // V8ValueObject is expected throws ClassCastException.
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
                                        // Decoding uses the shared json instance, while the result
                                        // below is encoded with the default Json, so settings on
                                        // the shared instance apply to incoming values only.
                                        json.decodeFromString(json.serializersModule.serializer<A>(), jsonStr)
                                    }
                                }
                            }
                        }
                    }
                } as A

                // Same conversion chain as the first argument, keyed on B.
                val p2 = values.toList()[1].let { jsValue ->
                    when (B::class) {
                        Unit::class, Any::class -> Unit
                        else -> when {
                            // A null or undefined second argument becomes null here, before any B
                            // branch runs.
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
                                    // The message property is used when present, otherwise the
                                    // value's toString text.
                                    val msg = (jsValue as? V8ValueObject)?.getString("message") ?: jsValue.toString()
                                    AppError(msg)
                                }
                                else -> when {
                                    jsValue.isNullOrUndefined() -> null
                                    else -> {
                                        // Обычный JS-объект → правильно парсим через kotlinx.serialization
                                        val jsonStr = (jsValue as V8ValueObject).toJsonString()
                                        // Decodes the second argument with the shared json
                                        // instance's serializer for B.
                                        json.decodeFromString(json.serializersModule.serializer<B>(), jsonStr)
                                    }
                                }
                            }
                        }
                    }
                } as B

                // Same conversion chain again, keyed on C.
                val p3 = values.toList()[2].let { jsValue ->
                    when (C::class) {
                        Unit::class, Any::class -> Unit
                        else -> when {
                            // A null or undefined third argument becomes null here, before any C
                            // branch runs.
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
                                    // The message property is used when present, otherwise the
                                    // value's toString text.
                                    val msg = (jsValue as? V8ValueObject)?.getString("message") ?: jsValue.toString()
                                    AppError(msg)
                                }
                                else -> when {
                                    jsValue.isNullOrUndefined() -> null
                                    else -> {
                                        // Обычный JS-объект → правильно парсим через kotlinx.serialization
                                        val jsonStr = (jsValue as V8ValueObject).toJsonString()
                                        // Decodes the third argument with the shared json
                                        // instance's serializer for C.
                                        json.decodeFromString(json.serializersModule.serializer<C>(), jsonStr)
                                    }
                                }
                            }
                        }
                    }
                } as C

                // fn runs synchronously within the JS call; any exception it throws leaves the
                // callback unhandled here.
                val r = fn(p1, p2, p3)

                val res: V8Value = when {
                    // Null is mapped first, so a nullable R never reaches the casts in the later
                    // branches.
                    r == null -> runtime.createV8ValueNull()
                    // fn может вернуть observableState
                    R::class.java.superclass == ObservableState::class.java -> (r as ObservableState).js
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
                        // The default Json writes the text and the runtime's own JSON.parse
                        // rebuilds it as a plain JS object.
                        runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", jsonString)
                    }
                }

                return res
            }
        }
    )
    // The function is created in the runtime current at this moment, while its callback reads
    // CoreRuntime.runtime again on each call.
    return CoreRuntime.runtime!!.createV8ValueFunction(context)
}
