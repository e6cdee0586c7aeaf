/*
 * Wraps a JavaScript state store from a Javet V8 runtime so Kotlin code can read, write and
 * subscribe to its keyed values. bridge clones the JS object into js, binds this instance's
 * annotated functions onto the clone, and then runs the subclass bind hook. update converts a
 * Kotlin value to V8 and calls the keyed store's "update" function. The get and bind overloads
 * convert V8 values back by the reified type T. While a decode callback runs, the thread-local
 * locked flag makes update calls on that thread skip the write back to JS; js must be bridged
 * before any keyed call.
 */
package tv.dorromex.runtime

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import tv.dorromex.runtime.util.json

/**
 * Wrapper around observable TS state stores
 */
open class ObservableState {
    /** Raw bridged javascript states. */
    lateinit var js: V8ValueObject
    /** To avoid a state update cycle */
    var locked: ThreadLocal<Boolean> = ThreadLocal.withInitial { false }

    /**
     * Binds the provided [value] to this state.
     */
    fun bridge(value: V8ValueObject?) {
        // A null value is ignored and leaves js as it was, still unset if this instance was never
        // bridged.
        if (value == null)
            return
        // The clone, not the caller's value, becomes js, so this instance holds its own V8
        // reference while the caller may close theirs.
        val clone = value.toClone() as V8ValueObject
        if (value.isNullOrUndefined)
            throw IllegalArgumentException("Unable to find variable")
        js = clone
        // Javet binds this instance's annotated functions onto the clone before the subclass hook
        // runs on the original value.
        clone.bind(this)
        bind(value)
    }

    /**
     * Overridden in descendants to bind their state values to the bridged [value].
     */
    open fun bind(value: V8ValueObject) {
        // bridge always calls this, so every subclass that gets bridged must override it or
        // bridging throws NotImplementedError.
        TODO()
    }

    /**
     * Write a new value to the associated javascript state variable, unless a binding callback is running.
     */
    inline fun <reified T> update(key: String, v: T): T {
        // When a decode callback on this thread holds the lock, v is returned without touching JS,
        // which stops a sink callback from writing its own value back in a loop.
        if (!locked.get()) {
            // The key must name a JS object with an update function; a primitive here fails the
            // cast.
            val value: V8Value = js.get(key)
            val target = value as V8ValueObject
            val runtime = target.v8Runtime
            var parsed: V8Value? = null
            val arg: V8Value = when {
                v == null -> runtime.createV8ValueNull()
                // Only a direct subclass matches: for class A : ObservableState the check passes,
                // but for class B : A the superclass is A and B falls through to the JSON branch.
                // The bridged js object itself is passed.
                T::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js
                T::class == Unit::class -> runtime.createV8ValueUndefined()
                T::class == V8Value::class -> v as V8Value
                T::class == V8ValueObject::class -> v as V8ValueObject
                T::class == String::class -> runtime.createV8ValueString(v as String)
                T::class == Boolean::class -> runtime.createV8ValueBoolean(v as Boolean)
                T::class == Int::class -> runtime.createV8ValueInteger(v as Int)
                T::class == Double::class -> runtime.createV8ValueDouble(v as Double)
                T::class == Float::class -> runtime.createV8ValueDouble((v as Float).toDouble())
                else -> runtime.globalObject.get<V8ValueObject>("JSON").let { parser ->
                    try {
                        // Other types are encoded with the default Json instance and rebuilt in V8
                        // by JSON.parse; a data class with x = 1 becomes the JS object {"x":1}.
                        // The decode paths use the imported json instead.
                        parser.invoke<V8Value>("parse",
                            Json.encodeToString(Json.serializersModule.serializer<T>(), v))!!
                    } finally {
                        parser.close()
                    }
                }.also { parsed = it }
            }
            try {
                // The result of update is closed at once; the finally block releases the parsed
                // value and the fetched store.
                target.invoke<V8Value>("update", arg)?.close()
            } finally {
                parsed?.close()
                value.close()
            }
            return v
        } else
            return v
    }

    /**
     * Reads js[key] and converts it by T. Any and Unit yield Unit without inspecting the value,
     * and null or undefined yields null even for a non-null T.
     */
    inline fun <reified T> get(key: String): T {
        val value: V8Value = js.get(key)
        return when {
            T::class == Any::class -> Unit as T
            T::class == Unit::class -> Unit as T
            value.isNullOrUndefined -> null as T
            // A subclass is built through its constructor that takes a V8ValueObject, called with
            // null, and is then bridged to the fetched object.
            T::class.java.superclass == ObservableState::class.java -> (T::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
                bridge(value as V8ValueObject)
                println("Created instance $this")
            } as T
            T::class == String::class -> value.asString() as T
            T::class == Boolean::class -> value.asBoolean() as T
            T::class == Int::class -> value.asInt() as T
            T::class == Double::class -> value.asDouble() as T
            // Float needs a V8ValueDouble; any other V8 type fails this cast.
            T::class == Float::class -> (value as V8ValueDouble).value.toFloat() as T
            // Tries a JS string (UTF-8 bytes), then an ArrayBuffer, then a typed array; any other
            // type yields null.
            T::class == ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                ?: (value as? V8ValueTypedArray)?.toBytes()) as T
            // The V8 value is handed out as it is, so the caller owns its lifetime.
            T::class == V8ValueObject::class -> value as T
            T::class == V8Value::class -> value as T
            T::class == AppError::class -> {
                val (value, obj) = if (value is V8ValueObject) value to value else value to null
                // Uses the object's message property, otherwise the value's toString.
                AppError(obj?.getString("message") ?: value.toString()) as T
            }
            value.isNullOrUndefined -> null as T
            else -> {
                // Any other type is serialized to JSON inside V8 and decoded with the imported
                // json.
                json.decodeFromString(
                    json.serializersModule.serializer<T>(),
                    (value as V8ValueObject).toJsonString()
                ) as T
            }
        }
    }

    /**
     * Binds a lambda to run on each state update.
     */
    inline fun <reified T> bind(key: String, crossinline cb: T.() -> Unit) {
        // A fresh JS object carries an anonymous Kotlin object whose "test" function becomes the
        // store's sink.
        val blank = js.v8Runtime.createV8ValueObject()
        // The clone outlives the blank object, which is closed at once.
        val linkage = try { blank.toClone() as V8ValueObject } finally { blank.close() }
        linkage.bind(object : IJavetAnonymous {
            @V8Function(name = "test") fun test(value: V8Value) {
                // The lock covers the decode and the callback, so update calls made inside cb on
                // this thread do nothing.
                locked.set(true)
                try {
                    // decode
                    cb(when {
                        T::class == Any::class -> Unit as T
                        T::class == Unit::class -> Unit as T
                        value.isNullOrUndefined -> null as T
                        T::class.java.superclass == ObservableState::class.java -> (T::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
                            bridge(value as V8ValueObject)
                            println("Created instance $this")
                        } as T
                        T::class == String::class -> value.asString() as T
                        T::class == Boolean::class -> value.asBoolean() as T
                        T::class == Int::class -> value.asInt() as T
                        T::class == Double::class -> value.asDouble() as T
                        T::class == Float::class -> (value as V8ValueDouble).value.toFloat() as T
                        T::class == ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                            ?: (value as? V8ValueTypedArray)?.toBytes()) as T
                        T::class == V8ValueObject::class -> value as T
                        T::class == V8Value::class -> value as T
                        T::class == AppError::class -> {
                            val (value, obj) = if (value is V8ValueObject) value to value else value to null
                            AppError(obj?.getString("message") ?: value.toString()) as T
                        }
                        value.isNullOrUndefined -> null as T
                        else -> json.decodeFromString(
                            json.serializersModule.serializer<T>(),
                            (value as V8ValueObject).toJsonString()
                        ) as T
                    })
                } catch (e: Exception) {
                    // Decode and callback failures are logged and not rethrown, so the JS store
                    // sees a normal return.
                    CoreRuntime.log.error(e) { "Unable to decode state value ${T::class}" }
                }
                locked.set(false)
            }
        })
        // The key must name a JS object that has a sink function; a missing value throws here.
        val sink = js.get<V8ValueObject>(key)!!
        // the bound "test" function is handed to the JS store as its sink
        val fn = linkage.get<V8ValueObject>("test")
        // A clone of the function is passed, and JS null is sent if cloning returns null.
        val test: V8Value? = try { fn.toClone() } finally { fn.close() }
        try {
            sink.invoke<V8Value>("sink", test ?: sink.v8Runtime.createV8ValueNull())?.close()
        } finally {
            test?.close()
            // These handles are released once sink returns, so the store must keep its own
            // reference to the function.
            sink.close()
            linkage.close()
        }
    }

    /**
     * Decodes [value] as [T] and passes it to [cb] while state updates are locked.
     */
    inline fun <reified T> get(value: V8Value, cb: (T) -> Unit) {
        // Runs the same decode as the bind callback, synchronously, for a value the caller already
        // holds.
        locked.set(true)
        try {
            // decode
            cb(when {
                T::class == Any::class -> Unit as T
                T::class == Unit::class -> Unit as T
                value.isNullOrUndefined -> null as T
                T::class.java.superclass == ObservableState::class.java -> (T::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
                    bridge(value as V8ValueObject)
                    println("Created instance $this")
                } as T
                T::class == String::class -> value.asString() as T
                T::class == Boolean::class -> value.asBoolean() as T
                T::class == Int::class -> value.asInt() as T
                T::class == Double::class -> value.asDouble() as T
                T::class == Float::class -> (value as V8ValueDouble).value.toFloat() as T
                T::class == ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                    ?: (value as? V8ValueTypedArray)?.toBytes()) as T
                T::class == V8ValueObject::class -> value as T
                T::class == V8Value::class -> value as T
                T::class == AppError::class -> {
                    val (value, obj) = if (value is V8ValueObject) value to value else value to null
                    AppError(obj?.getString("message") ?: value.toString()) as T
                }
                value.isNullOrUndefined -> null as T
                else -> json.decodeFromString(
                    json.serializersModule.serializer<T>(),
                    (value as V8ValueObject).toJsonString()
                ) as T
            })
        } catch (e: Exception) {
            CoreRuntime.log.error(e) { "Unable to decode state value" }
        }
        locked.set(false)
    }

    /**
     * Bridges [state] to the javascript state stored under [key] on each update.
     */
    inline fun <reified T> bind(key: String, state: ObservableState) {
        // On every store update, state is bridged again to the new object, so state.js is replaced
        // and its bind hook runs again.
        bind<V8ValueObject>(key) {
            println("bind: $key")
            state.bridge(this)
        }
    }
}
