package tv.dorromex.runtime

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Throws(JavetException::class)
inline fun <reified T> V8ValueEncode(runtime: V8Runtime, value: T, clazz: Class<T> = T::class.java as Class<T>): V8Value {
    if (value == null) {
        return runtime.createV8ValueNull()
    }
    // Only direct subclasses match; their existing js object is returned as is.
    if (clazz.superclass == ObservableState::class.java) {
        return (value as ObservableState).js
    }
    // Dispatch uses the static type T, not the runtime class, so a value typed Any goes through
    // JSON.
    return when(T::class) {
        Unit::class -> runtime.createV8ValueUndefined()
        V8Value::class -> value as V8Value
        V8ValueObject::class -> value as V8ValueObject
        String::class -> runtime.createV8ValueString(value as String)
        Boolean::class -> runtime.createV8ValueBoolean(value as Boolean)
        Int::class -> runtime.createV8ValueInteger(value as Int)
        Double::class -> runtime.createV8ValueDouble(value as Double)
        Float::class -> runtime.createV8ValueDouble((value as Float).toDouble())
        // Any other type is serialized to JSON and parsed on the JS side
        else -> (runtime.getGlobalObject().get<V8ValueObject>("JSON")).invoke<V8Value>("parse", Json.encodeToString(value))
    }
}

@Throws(JavetException::class)
fun V8Runtime.promise(cb: suspend () -> V8Value): V8ValueObject {
    val promise = this.createV8ValuePromise()

    MainScope().launch {
        try {
            val res = cb()
            // T is V8Value here, so the callback's value passes through unchanged and is closed
            // after resolving.
            val value = V8ValueEncode(this@promise, res)
            promise.resolve(value)
            promise.close()
            value.close()
        } catch (e: Exception) {
            CoreRuntime.log.error(e) { "Promise rejected" }
            promise.reject(e)
            promise.close()
        }
    }
    // A clone is returned because the coroutine closes the original handle once settled; the
    // caller owns the clone.
    return promise.toClone()
}
