/*
 * Exposes the app state's seconds reading from kronos_now_seconds to JavaScript as a Javet
 * callback with no receiver. Each call reads a Double from the AppStateNative given at
 * construction and converts it to a JavaScript number through the same type-keyed conversion
 * template used for the other state callables, with no null check.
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

class KronosNowSecondsCallable(private val state: AppStateNative) : IJavetDirectCallable.NoThisAndResult<Exception?> {
	@Throws(JavetException::class)
    override fun call(vararg values: V8Value?): V8Value? {
		// Throws a NullPointerException when no CoreRuntime engine has been set, so this must run
		// only after the runtime exists.
		val runtime = CoreRuntime.runtime!!
        values.toList()
        // The value is used without a null check and passed straight to createV8ValueDouble, so it
        // is a non-null Double.
        val value = state.kronos_now_seconds()
        // Conversion is chosen by the declared result type, not the runtime class of the value
        val valueType: KClass<*> = Double::class
        // Double's boxed Java class, java.lang.Double, has java.lang.Number as its superclass, so
        // this test is false and the when below always runs.
        return if (Double::class.javaObjectType.superclass == ObservableState::class.java) {
            return (value as ObservableState).js
        } else {
            // valueType is Double::class, so only the Double branch is taken: a reading of 12.25
            // becomes the JavaScript number 12.25; the casting branches and the JSON.parse
            // fallback apply only if the declared type changes.
            when (valueType) {
                V8Value::class -> {
                    value as V8Value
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
                    runtime.createV8ValueDouble(value)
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
