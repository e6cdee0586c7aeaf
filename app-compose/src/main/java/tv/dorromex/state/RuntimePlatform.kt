/*
 * Links a script-side RuntimePlatform object to a Kotlin object that carries out device screen and
 * rotation actions. register() installs a factory in CoreRuntime that builds a
 * RuntimePlatformNative, stores it in CoreRuntime.natives under a fresh numeric id and writes that
 * id into the script object's "self" field. The same factory adds six script functions, each
 * calling one method on that instance and passing its result through toV8. The native getter reads
 * "self" back to find the instance, so it only works on objects that went through that factory.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.full.primaryConstructor
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

open class RuntimePlatform: ObservableState {
    /**
     * Lists the six operation names that register() exposes to script as functions of the same
     * names.
     */
    interface Native {
        fun disable_screen_timeout()
        fun enable_screen_timeout()
        fun device_lock_rotation_portrait()
        fun device_unlock_rotation()
        fun device_rotate_landscape()
        fun device_rotate_portrait()
    }
    companion object {
        // Converts a native call's result into the matching V8 value
        private inline fun <reified T> toV8(runtime: V8Runtime, result: T): V8Value {
            // Only the direct superclass is compared, so a type two levels below ObservableState
            // does not match here and falls through to the JSON branch.
            if (T::class.java.superclass == ObservableState::class.java) {
                return (result as ObservableState).js as V8Value
            }
            return when (T::class) {
                // A method with no return value reaches script as undefined.
                Unit::class -> runtime.createV8ValueUndefined()
                V8Value::class -> result as V8Value
                V8ValueObject::class -> result as V8ValueObject
                String::class -> runtime.createV8ValueString(result as String)
                Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
                Int::class -> runtime.createV8ValueInteger(result as Int)
                Double::class -> runtime.createV8ValueDouble(result as Double)
                // Script numbers are doubles, so a Float such as 1.5f is widened and arrives as
                // 1.5.
                Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
                else -> runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", Json.encodeToString(result))!!
            }
        }

        fun register() {
            CoreRuntime.register("RuntimePlatform") {
                value, native ->
                val o = RuntimePlatformNative::class.primaryConstructor!!.call(value) as ObservableState
                // The counter is raised before storing, so if nativesId was 4 this instance is
                // stored under 5 and "self" is set to 5.
                CoreRuntime.nativesId++
                CoreRuntime.natives[CoreRuntime.nativesId] = o
                value["self"] = CoreRuntime.nativesId
                val rpn = o as RuntimePlatformNative
                // The no-this-and-result callback type means script gets the converted return
                // value and the Kotlin side sees no receiver.
                native["disable_screen_timeout"] = CoreRuntime.runtime!!.createV8ValueFunction(JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, IJavetDirectCallable.NoThisAndResult<Exception> {
                    values ->
                    val runtime = CoreRuntime.runtime!!
                    // The script arguments are turned into a list and then dropped, so extra
                    // arguments have no effect on the call.
                    values.toList()
                    val result = rpn.disable_screen_timeout()
                    toV8(runtime, result)
                }))
                native["enable_screen_timeout"] = CoreRuntime.runtime!!.createV8ValueFunction(JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, IJavetDirectCallable.NoThisAndResult<Exception> {
                    values ->
                    val runtime = CoreRuntime.runtime!!
                    values.toList()
                    val result = rpn.enable_screen_timeout()
                    toV8(runtime, result)
                }))
                native["device_lock_rotation_portrait"] = CoreRuntime.runtime!!.createV8ValueFunction(JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, IJavetDirectCallable.NoThisAndResult<Exception> {
                    values ->
                    val runtime = CoreRuntime.runtime!!
                    values.toList()
                    val result = rpn.device_lock_rotation_portrait()
                    toV8(runtime, result)
                }))
                native["device_unlock_rotation"] = CoreRuntime.runtime!!.createV8ValueFunction(JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, IJavetDirectCallable.NoThisAndResult<Exception> {
                    values ->
                    val runtime = CoreRuntime.runtime!!
                    values.toList()
                    val result = rpn.device_unlock_rotation()
                    toV8(runtime, result)
                }))
                native["device_rotate_landscape"] = CoreRuntime.runtime!!.createV8ValueFunction(JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, IJavetDirectCallable.NoThisAndResult<Exception> {
                    values ->
                    val runtime = CoreRuntime.runtime!!
                    values.toList()
                    val result = rpn.device_rotate_landscape()
                    toV8(runtime, result)
                }))
                native["device_rotate_portrait"] = CoreRuntime.runtime!!.createV8ValueFunction(JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, IJavetDirectCallable.NoThisAndResult<Exception> {
                    values ->
                    val runtime = CoreRuntime.runtime!!
                    values.toList()
                    val result = rpn.device_rotate_portrait()
                    toV8(runtime, result)
                }))
            }
        }
    }
    /**
     * Wraps a script object that already exists; passing it to bridge makes it this object's js.
     */
    constructor(value: V8ValueObject?) {
        bridge(value)
    }
    val native: RuntimePlatformNative
        get() {
            // If "self" is missing or not an integer the cast throws, which happens when this
            // object was not built by register()'s factory.
            val self = js.get<V8Value>("self") as V8ValueInteger
            return CoreRuntime.natives[self.value] as RuntimePlatformNative
        }

    /**
     * Nothing is bound because this class keeps no observed fields of its own.
     */
    override fun bind(value: V8ValueObject) {

    }

    /**
     * Asks CoreRuntime to create the script object by class simple name, so a subclass requests
     * its own name rather than RuntimePlatform.
     */
    constructor() {
        CoreRuntime.construct_observable(javaClass.simpleName) {
            bridge(it)
        }
    }
}
