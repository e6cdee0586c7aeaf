/*
 * Exposes the result of the app state's Firebase sign-in call to JavaScript as a Javet callback
 * with no receiver. Each invocation calls firebase_sign_in on the AppStateNative given at
 * construction, maps a null result to JavaScript null, and otherwise passes the value through a
 * conversion template keyed on the declared result type.
 */
package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject

import kotlin.reflect.KClass

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class FirebaseSignInCallable(private val state: AppStateNative) : IJavetDirectCallable.NoThisAndResult<Exception?> {
	@Throws(JavetException::class)
    override fun call(vararg values: V8Value?): V8Value? {
		// Throws a NullPointerException when no CoreRuntime engine has been set, so this must run
		// only after the runtime exists.
		val runtime = CoreRuntime.runtime!!
        values.toList()
        // Sign-in runs once for every JavaScript call, and any arguments passed from JavaScript
        // are ignored.
        val value = state.firebase_sign_in()
        // A null result returns JavaScript null and skips the conversion below.
        if (value == null) {
            return runtime.createV8ValueNull()
        }
        // Conversion is chosen by the declared result type, not the runtime class of the value
        val valueType: KClass<*> = V8Value::class
        // The value's js object would be returned only if the declared type's Java superclass were
        // exactly ObservableState; otherwise the when below converts it.
        return if (V8Value::class.java.superclass == ObservableState::class.java) {
            return (value as ObservableState).js
        } else {
            // With valueType fixed to V8Value::class the first branch always matches, so the
            // result is returned as is; the primitive branches and the JSON.parse fallback matter
            // only if the declared type changes.
            when (valueType) {
                V8Value::class -> {
                    value
                }
                V8ValueObject::class -> {
                    value as V8ValueObject
                }
                String::class -> {
                    runtime.createV8ValueString(value as String)
                }
                Boolean::class -> {
                    runtime.createV8ValueBoolean(value as Boolean)
                }
                Int::class -> {
                    runtime.createV8ValueInteger(value as Int)
                }
                Double::class -> {
                    runtime.createV8ValueDouble(value as Double)
                }
                Float::class -> {
                    runtime.createV8ValueDouble((value as Float).toDouble())
                }
                Unit::class -> {
                    runtime.createV8ValueUndefined()
                }
                else -> {
                    (runtime.globalObject.get("JSON") as V8ValueObject)
                    .invoke<V8Value>("parse", Json.Default.encodeToString(value))!!
                }
            }
        }
    }
}
