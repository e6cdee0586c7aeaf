/*
 * Exposes SoundsNative.exit() to JavaScript as a Javet callable with no receiver. call() runs
 * exit() and converts its result to a V8Value: an ObservableState subclass returns its js value,
 * and other results go through the type switch on resultClass.
 */
package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import kotlin.reflect.KClass

class SoundsExitFunction(private val state: SoundsNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    @Throws(JavetException::class)
    override fun call(vararg values: V8Value): V8Value {
        // The shared runtime from CoreRuntime must already exist when JavaScript calls this
        // function, since a null runtime makes the !! throw.
        val v8Runtime = CoreRuntime.runtime!!
        val parsedValues = values.toList()
        return state.exit().let {
            // Converts the result into a JS value based on its declared type
            val resultClass: KClass<*> = Unit::class
            // This is an exact match on the immediate superclass. A deeper subclass of
            // ObservableState is not recognised here.
            if(it::class.java.superclass == ObservableState::class.java) (it as ObservableState).js
            else when(resultClass) {
                    // resultClass is always Unit::class here, so this branch is chosen. For
                    // example, exit() returning Unit becomes JavaScript undefined.
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> it as V8Value
                    V8ValueObject::class -> it as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(it as String)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(it as Boolean)
                    Int::class -> v8Runtime.createV8ValueInteger(it as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(it as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((it as Float).toDouble())
                    else -> (v8Runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString(it))!!
            }
        }
    }
}
