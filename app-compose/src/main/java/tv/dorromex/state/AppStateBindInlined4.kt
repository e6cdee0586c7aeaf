/*
 * Receives a value from JavaScript through a Javet-bound function and stores it as a Boolean in
 * appState.initialized, with observableState.locked set for the duration of the write. Decoding is
 * a chain of type checks against a fixed target class, so for Boolean only the null check and the
 * Boolean branch can take effect. Any exception thrown while decoding is logged and leaves the
 * property as it was.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Property setter for "initialized" of type [Boolean]
 */
class AppStateBindInlined4(
    private val observableState: ObservableState,
    private val appState: AppState,
) : IJavetAnonymous {
    /**
     * Script code can call this as a function named test once this object is bound into a V8
     * object; the single argument is the raw script value.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock stays set while appState is written and is cleared only after the catch, so a
        // failed decode does not leave it set.
        observableState.locked.set(true)
        try {
            appState.initialized = when (Boolean::class) {
                Any::class -> Unit as Boolean
                Unit::class -> Unit as Boolean
                else -> {
                    // A null or undefined script value cannot become a non-null Boolean, so this
                    // throws, the catch below logs it, and initialized keeps its previous value.
                    if (value.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    when {
                        Boolean::class.javaObjectType.superclass == ObservableState::class.java -> {
                            (Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also { state ->
                                state.bridge(value as V8ValueObject)
                                println("Created instance $state")
                            } as Boolean
                        }

                        Boolean::class == String::class -> (value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")) as Boolean
                        // This is the branch that runs: java.lang.Boolean's superclass is Object
                        // and the target is not String, so evaluation falls through to here, and a
                        // script true becomes Kotlin true.
                        Boolean::class == Boolean::class -> value.asBoolean()
                        Boolean::class == Int::class -> value.asInt() as Boolean
                        Boolean::class == Double::class -> value.asDouble() as Boolean
                        Boolean::class == Float::class -> (value as V8ValueDouble).value.toFloat() as Boolean
                        Boolean::class == ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                            ?: (value as? V8ValueTypedArray)?.toBytes()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")) as Boolean
                        Boolean::class == V8ValueObject::class -> value as V8ValueObject as Boolean
                        Boolean::class == V8Value::class -> value as Boolean
                        Boolean::class == AppError::class -> AppError(
                            (value as? V8ValueObject)?.getString("message") ?: value.toString()
                        ) as Boolean
                        value.isNullOrUndefined() -> throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                        else -> json.decodeFromString<Boolean>((value as V8ValueObject).toJsonString()!!)
                    }
                }
            }
        } catch (e: Exception) {
            // The log message names the target class, and the error is logged here instead of
            // propagating back into the script call.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
        }
        observableState.locked.set(false)
    }
}
