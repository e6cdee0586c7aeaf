/*
 * Decodes a value pushed from JavaScript through the Javet-exposed function "test" into a Boolean
 * and stores it in chatState.unseen. The decoding path matches the array binding, but here the
 * fixed KClass in __serializer is Boolean::class, so the when resolves to the direct asBoolean
 * conversion instead of JSON. The ObservableState's locked flag is raised first and cleared last.
 * Any Exception is logged with the ChatStateBindInlinedBind2Error message supplier.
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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json
import kotlin.reflect.KClass

/**
 * Holds the ObservableState whose locked flag brackets each update and the ChatState whose unseen
 * flag receives the decoded value.
 */
class ChatStateBindInlinedBind2 (
    private val state: ObservableState,
    private val chatState: ChatState,
) : IJavetAnonymous {

    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The state stays locked while a value pushed from JS is decoded and applied
        state.locked.set(true)
        try {
            val __serializer: KClass<*> = Boolean::class
            val decoded = when (__serializer) {
                Any::class, Unit::class -> Unit as Boolean
                else -> {
                    // A JS null or undefined cannot become a non-null Boolean, so it is rejected
                    // here; the catch logs it and unseen keeps its previous value.
                    if (value.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    }
                    // Boolean's javaObjectType is java.lang.Boolean, whose superclass is Object,
                    // so this reflective ObservableState path is not taken.
                    if (__serializer.javaObjectType.superclass == ObservableState::class.java) {
                        val createdInstance = __serializer.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        createdInstance.bridge(value as V8ValueObject)
                        println("Created instance $createdInstance")
                        createdInstance as Boolean
                    } else when (__serializer) {
                        String::class -> value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                        // This is the branch taken for this binding: a JS true becomes Kotlin true
                        // and is assigned to unseen directly, with no JSON round trip.
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt()
                        Double::class -> value.asDouble()
                        Float::class -> ((value as V8ValueDouble).value as Number).toDouble().toFloat()
                        ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray() ?:
                                            (value as? V8ValueArrayBuffer)?.toBytes() ?:
                                            (value as? V8ValueTypedArray)?.toBytes() ?:
                                            throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                        V8ValueObject::class -> value as V8ValueObject
                        V8Value::class -> value
                        AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                        else -> {
                            if (value.isNullOrUndefined()) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                            }
                            json.decodeFromString(
                                Boolean.serializer(),
                                (value as V8ValueObject).toJsonString()!!,
                            )
                        }
                    }
                }
            }
            chatState.unseen = decoded as Boolean
        } catch (e: Exception) {
            CoreRuntime.log.error(e, ChatStateBindInlinedBind2Error)
        }
        // Runs after both a successful assignment and a logged failure, so a decoding exception
        // does not leave the state locked.
        state.locked.set(false)
    }
}
