/*
 * Takes values pushed from JavaScript through a bound function and stores them as the
 * showing_history state of a NavigationViewModel. Every call locks the shared ObservableState,
 * chooses a decoding path from what HistoryState is, writes the decoded value and then unlocks. If
 * decoding throws an Exception, it is logged, showing_history is not reassigned, and the unlock
 * still happens.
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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// Decodes a value pushed from JS and stores it as the shown history state.
class ShowingHistoryCallback(private val state: ObservableState, private val model: NavigationViewModel) : IJavetAnonymous {
    /**
     * The name test is the function name scripts see for this method after Javet binds the object.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock covers the whole decode and the assignment, and it is released only by the line
        // after the catch.
        state.locked.set(true)
        try {
            // The choice of branch is fixed by the HistoryState type; the value itself is only
            // examined from the null or undefined check onward.
            this.model.showing_history = when (HistoryState::class == Any::class || HistoryState::class == Unit::class) {
                true -> Unit as HistoryState
                false -> when (value.isNullOrUndefined()) {
                    // Null or undefined from JS sets showing_history to null.
                    true -> null
                    false -> when (HistoryState::class.java.superclass == ObservableState::class.java) {
                        true -> {
                            // For an ObservableState subclass, an instance is created reflectively
                            // and then linked to the JS object through bridge.
                            val created = HistoryState::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            created.bridge(value as V8ValueObject)
                            println("Created instance $created")
                            created as HistoryState
                        }
                        // Each arm converts the V8 value to the matching Kotlin type; types
                        // without an arm go through V8's JSON string and the shared json decoder.
                        false -> when (HistoryState::class) {
                            Boolean::class -> value.asBoolean() as HistoryState?
                            Int::class -> value.asInt() as HistoryState?
                            Double::class -> value.asDouble() as HistoryState?
                            Float::class -> (value as V8ValueDouble).value.toDouble().toFloat() as HistoryState?
                            String::class -> value.asString() as HistoryState?
                            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()) as HistoryState?
                            V8ValueObject::class -> (value as V8ValueObject) as HistoryState?
                            V8Value::class -> value as HistoryState?
                            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as HistoryState?
                            else -> if (value.isNullOrUndefined()) null else json.decodeFromString<HistoryState?>((value as V8ValueObject).toJsonString()!!)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The exception is logged together with the target class instead of being passed back
            // to the script.
            CoreRuntime.log.error(e) { "Unable to decode state value ${HistoryState::class}" }
        }
        state.locked.set(false)
    }
}
