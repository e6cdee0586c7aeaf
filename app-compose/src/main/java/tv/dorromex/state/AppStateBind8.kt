/*
 * Exposes a JavaScript-callable function named test that takes one V8 value, converts it to a
 * nullable String and stores it in appState.fcm. The call sets observableState's locked flag, does
 * the assignment inside a try block, logs any Exception with AppStateBind8Message, then clears the
 * flag. The conversion is a general chain of type checks whose target type is fixed to String, so
 * most of its branches can never match.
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

class AppStateBind8(
    private val observableState: ObservableState,
    private val appState: AppState
) : IJavetAnonymous {
    @Suppress("UNCHECKED_CAST")
    @V8Function(name = "test")
    fun test(value: V8Value): Unit {
        // The catch handles every Exception, so the line that clears this flag runs after a failed
        // conversion as well as after a successful one.
        observableState.locked.set(true)
        try {
            // Converts the JS value to the bound property's type
            appState.fcm = when (String::class) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> when {
                // A JS null or undefined becomes null, which the closing String? cast accepts, so
                // fcm is set to null.
                value.isNullOrUndefined() -> null
                // String's superclass is Object, not ObservableState, so this reflective branch is
                // skipped.
                String::class.java.superclass == ObservableState::class.java -> {
                    val state = String::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null) as ObservableState
                    state.bridge(value as V8ValueObject)
                    println("Created instance $state")
                    state
                }
                else -> when (String::class) {
                    // This is the only branch reached for a defined value, so the JS string "abc"
                    // gives "abc" for fcm.
                    String::class -> value.asString()
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()
                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                    else -> when {
                        value.isNullOrUndefined() -> null
                        else -> json.decodeFromString<String?>((value as V8ValueObject).toJsonString()!!)
                    }
                }
            }
        } as String?
        } catch(e: Exception) {
            CoreRuntime.log.error(e, AppStateBind8Message)
        }
        observableState.locked.set(false)
    }
}
