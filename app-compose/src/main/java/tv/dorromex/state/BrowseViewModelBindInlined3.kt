/*
 * Receives a value from JavaScript through the V8 function "test", turns it into an AppError and
 * stores it in BrowseViewModel.error, with inlineState.locked held true meanwhile. Null or
 * undefined clears the error. Any other value goes through the ObservableState check and then,
 * unless that applies, the AppError case of the type switch. Decoding failures are logged with
 * BrowseViewModelBindInlined3Message and leave error as it was.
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
import kotlinx.serialization.builtins.nullable
import kotlin.reflect.KClass
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class BrowseViewModelBindInlined3(
    private val inlineState: ObservableState,
    private val model: BrowseViewModel
) : IJavetAnonymous {

    @V8Function(name = "test")
    fun test(value: V8Value) {
        inlineState.locked.set(true)
        try {
            // Decode the V8 value into the bound state type
            val kClass: KClass<*> = AppError::class
            val decoded: Any? = if (kClass == Any::class) {
                Unit
            } else if (kClass == Unit::class) {
                Unit
            } else if (value.isNullOrUndefined) {
                null
            } else if (AppError::class.java.superclass == ObservableState::class.java) {
                val state = AppError::class.java
                    .getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null) as ObservableState
                state.bridge(value as V8ValueObject)
                println("Created instance $state")
                state
            } else {
                when (kClass) {
                    String::class -> value.asString()
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()
                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    // An object contributes its message property, so { message: "timeout" } gives
                    // AppError("timeout"). A non-object, or an object whose getString returns
                    // null, falls back to value.toString().
                    AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                    else -> if (!value.isNullOrUndefined) {
                        // Unreached for this binding, because AppError is matched by the case
                        // above.
                        json.decodeFromString(AppError.serializer().nullable, (value as V8ValueObject).toJsonString()!!)
                    } else {
                        null
                    }
                }
            }
            // A null or undefined argument produces null here, which clears model.error.
            model.error = decoded as AppError?
        } catch (ex: Exception) {
            CoreRuntime.log.error(ex, BrowseViewModelBindInlined3Message)
        }
        // Runs after both success and a caught failure, releasing the lock taken at the start.
        inlineState.locked.set(false)
    }
}
