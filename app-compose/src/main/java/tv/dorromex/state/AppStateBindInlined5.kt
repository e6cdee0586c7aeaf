/*
 * Receives a value from JavaScript through a Javet-bound function and stores it in
 * appState.post_initialized_party_id as a nullable String, with observableState.locked set during
 * the write. Null or undefined clears the property to null. Any other value is read with asString,
 * because String does not extend ObservableState and the inner type switch matches String first.
 * Exceptions are logged and leave the property unchanged.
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
 * Property setter for "post_initialized_party_id" of type [String]
 */
class AppStateBindInlined5(
    private val observableState: ObservableState,
    private val appState: AppState,
) : IJavetAnonymous {
    /**
     * Script code can call this as test after binding; the argument is the raw script value.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The flag is set before the write and cleared after the catch, so it is released both on
        // success and after a logged failure.
        observableState.locked.set(true)
        try {
            appState.post_initialized_party_id = when (String::class) {
                Any::class -> Unit as String
                Unit::class -> Unit as String
                else -> {
                    // Unlike the Boolean setter, a missing value is accepted here and stored as
                    // null rather than rejected.
                    if (value.isNullOrUndefined()) null else {
                        if (String::class.java.superclass == ObservableState::class.java) {
                            (String::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also { state ->
                                state.bridge(value as V8ValueObject)
                                println("Created instance $state")
                            } as String
                        } else {
                            when (String::class) {
                                // This is the matched branch, so a script string value ends up
                                // stored as the corresponding Kotlin String.
                                String::class -> value.asString()
                                Boolean::class -> value.asBoolean() as String?
                                Int::class -> value.asInt() as String?
                                Double::class -> value.asDouble() as String?
                                Float::class -> (value as V8ValueDouble).value.toFloat() as String?
                                ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (value as? V8ValueTypedArray)?.toBytes()) as String?
                                V8ValueObject::class -> value as V8ValueObject as String?
                                V8Value::class -> value as String?
                                AppError::class -> AppError(
                                    (value as? V8ValueObject)?.getString("message") ?: value.toString()
                                ) as String?

                                else -> if (value.isNullOrUndefined()) null else json.decodeFromString<String?>((value as V8ValueObject).toJsonString()!!)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Only Exception subclasses are caught here, and the logged message names the String
            // target class.
            CoreRuntime.log.error(e) { "Unable to decode state value ${String::class}" }
        }
        observableState.locked.set(false)
    }
}
