/*
 * Receives a value from JavaScript through the V8 function "test" and stores it as a Boolean in
 * BrowseViewModel.finished, holding inlineState.locked true during the work. The shared decoding
 * chain reaches the Boolean case of the type switch. A JavaScript true therefore arrives through
 * value.asBoolean() and is assigned directly. Errors are logged with
 * BrowseViewModelBindInlined2Message, and finished keeps its previous value.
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
import kotlinx.serialization.builtins.serializer
import kotlin.reflect.KClass
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class BrowseViewModelBindInlined2(
    private val inlineState: ObservableState,
    private val model: BrowseViewModel
) : IJavetAnonymous {

    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock is released only after the try/catch, so it covers both the decode and the
        // write to model.finished.
        inlineState.locked.set(true)
        try {
            // Decode the V8 value into the bound state type; a null result fails the non-null cast below
            val kClass: KClass<*> = Boolean::class
            val decoded: Any? = if (kClass == Any::class) {
                Unit
            } else if (kClass == Unit::class) {
                Unit
            } else if (value.isNullOrUndefined) {
                null
            } else if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                val state = Boolean::class.javaObjectType
                    .getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null) as ObservableState
                state.bridge(value as V8ValueObject)
                println("Created instance $state")
                state
            } else {
                when (kClass) {
                    String::class -> value.asString()
                    // This is the case reached for this binding whenever the argument is neither
                    // null nor undefined.
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()
                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                    else -> if (!value.isNullOrUndefined) {
                        // Not reached here, because Boolean is matched above; if it were, a
                        // non-object value would fail the V8ValueObject cast.
                        json.decodeFromString(Boolean.serializer(), (value as V8ValueObject).toJsonString()!!)
                    } else {
                        null
                    }
                }
            }
            // A null or undefined argument yields null, the cast throws, and the catch logs it, so
            // finished never becomes null.
            model.finished = decoded as Boolean
        } catch (ex: Exception) {
            CoreRuntime.log.error(ex, BrowseViewModelBindInlined2Message)
        }
        inlineState.locked.set(false)
    }
}
