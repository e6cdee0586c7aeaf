/*
 * Decodes a value pushed from JavaScript through the Javet-exposed function "test" into an
 * Array<Chat> and stores it in chatState.messages. A when over the fixed KClass in __serializer
 * picks the conversion, and for an array class it falls through to JSON decoding with
 * kotlinx.serialization. The ObservableState's locked flag is raised first and cleared last. Any
 * Exception is logged with the ChatStateBindInlinedBind1Error message supplier rather than
 * rethrown.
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
import kotlinx.serialization.builtins.ArraySerializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json
import kotlin.reflect.KClass

/**
 * Holds the ObservableState whose locked flag brackets each update and the ChatState that receives
 * the decoded messages; as an IJavetAnonymous, Javet can bind its annotated method onto a V8
 * object.
 */
class ChatStateBindInlinedBind1 (
    private val state: ObservableState,
    private val chatState: ChatState,
) : IJavetAnonymous {

    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The state stays locked while a value pushed from JS is decoded and applied
        state.locked.set(true)
        try {
            val __serializer: KClass<*> = Array<Chat>::class
            val decoded = when (__serializer) {
                Any::class, Unit::class -> Unit as Array<Chat>
                else -> {
                    // A JS null or undefined cannot become a non-null array, so it is rejected
                    // before any branch runs; the exception lands in the catch below and messages
                    // keeps its previous value.
                    if (value.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.Chat>")
                    }
                    // Array<Chat> is a Java array class whose superclass is Object, so this
                    // reflective ObservableState path is not taken and control reaches the
                    // type-based when.
                    if (__serializer.java.superclass == ObservableState::class.java) {
                        val createdInstance = __serializer.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        createdInstance.bridge(value as V8ValueObject)
                        println("Created instance $createdInstance")
                        createdInstance as Array<Chat>
                    } else when (__serializer) {
                        String::class -> value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.Chat>")
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt()
                        Double::class -> value.asDouble()
                        Float::class -> ((value as V8ValueDouble).value as Number).toDouble().toFloat()
                        ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray() ?:
                                            (value as? V8ValueArrayBuffer)?.toBytes() ?:
                                            (value as? V8ValueTypedArray)?.toBytes() ?:
                                            throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.Chat>")
                        V8ValueObject::class -> value as V8ValueObject
                        V8Value::class -> value
                        AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                        else -> {
                            if (value.isNullOrUndefined()) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.Chat>")
                            }
                            // Example: a JS array of two chat objects is turned into JSON text by
                            // toJsonString, then ArraySerializer with Chat's serializer yields an
                            // Array<Chat> of length 2; malformed or mismatched JSON throws and is
                            // logged.
                            json.decodeFromString(
                                ArraySerializer(Chat::class, Chat.Companion.serializer()),
                                (value as V8ValueObject).toJsonString()!!,
                            )
                        }
                    }
                }
            }
            chatState.messages = decoded as Array<Chat>
        } catch (e: Exception) {
            CoreRuntime.log.error(e, ChatStateBindInlinedBind1Error)
        }
        // Runs after both a successful assignment and a logged failure, so a decoding exception
        // does not leave the state locked.
        state.locked.set(false)
    }
}
