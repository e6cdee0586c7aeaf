package tv.dorromex.runtime

import com.caoccao.javet.exceptions.JavetExecutionException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueFunction
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.util.improvedErrorMessage
import kotlin.coroutines.suspendCoroutine

fun Throwable.AppError() = AppError(improvedErrorMessage())

// Runs cb on the main scope and settles a JS promise with its result converted to a V8 value.
inline fun <reified T : Any?> V8Runtime.Promise(crossinline cb: suspend () -> T): V8ValueObject {
    val runtime = this
    val promise = createV8ValuePromise()

    MainScope().launch {
        try {
            val value = cb()
            // Types not listed below are encoded with kotlinx JSON and rebuilt by the engine's
            // JSON.parse, so they must be serializable.
            val result = when {
                value == null -> runtime.createV8ValueNull()
                // Only the direct superclass is compared, so a type deriving from ObservableState
                // through another class falls through to the JSON branch.
                T::class.java.superclass == ObservableState::class.java -> (value as ObservableState<*>).js
                else -> when (T::class) {
                    Unit::class -> runtime.createV8ValueUndefined()
                    V8Value::class -> value as V8Value
                    V8ValueObject::class -> value as V8ValueObject
                    String::class -> runtime.createV8ValueString(value as String)
                    Boolean::class -> runtime.createV8ValueBoolean(value as Boolean)
                    Int::class -> runtime.createV8ValueInteger(value as Int)
                    Double::class -> runtime.createV8ValueDouble(value as Double)
                    Float::class -> runtime.createV8ValueDouble((value as Float).toDouble())
                    else -> (runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>(
                        "parse",
                        Json.encodeToString(value)
                    )
                }
            }

            // The promise is settled before either handle is closed.
            promise.resolve(result)
            promise.close()
            result.close()
        } catch (e: Exception) {
            CoreRuntime.log.error(e) { "❌ Promise execution failed entirely" }

            promise.reject(e)
            promise.close()
        }
    }

    // The coroutine closes the original promise after settling it, so the caller receives a clone
    // that stays usable.
    return promise.toClone()
}

suspend fun V8ValueObject.await(): V8Value = suspendCoroutine { continuation ->
    val callback = v8Runtime.createV8ValueObject()

    // The bound resolve and reject members are passed to then.
    callback.bind(Callback(continuation))

    return@suspendCoroutine invokeVoid(
        "then",
        *arrayOf<V8Value>(
            callback["resolve"],
            callback["reject"]
        )
    )
}

fun V8ValueFunction.callback_context(context: (V8Runtime, V8ValueFunction) -> Unit) {
    val function = this
    val v8Runtime = function.v8Runtime
    MainScope().launch {
        // A function closed before this coroutine runs is skipped; script errors go to the global
        // onerror with their context.
        if (!function.isClosed) try {
            context(v8Runtime, function)
        } catch (e: JavetExecutionException) {
            val error = v8Runtime.createV8ValueObject()
            error["error"] = e.scriptingError.context
            v8Runtime.globalObject.invokeVoid("onerror", error)
        } catch (_: Exception) {

        }
    }
}

fun V8ValueFunction.invoke(vararg parameters: Any): V8Value {
    // The function itself is passed as the JS receiver.
    return this.call<V8Value>(this, *parameters)
}
