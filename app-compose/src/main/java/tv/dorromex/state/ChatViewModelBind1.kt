/*
 * Lets JavaScript running in V8 through Javet replace the chat list held by a ChatViewModel. A
 * script calls the exposed test function with a value. The binding sets the shared state's locked
 * flag, converts the value to Array<Chat>, assigns it to model.messages and then clears the flag.
 * A failed conversion or cast is logged, and the previous list stays in place.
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

class ChatViewModelBind1(
    private val state: ObservableState,
    private val model: ChatViewModel,
): IJavetAnonymous {

    /**
     * Registered under the JavaScript name test, so a script calls test(value) on the object this
     * instance is bound to.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock stays set for the whole decode and assignment. It is cleared at the end whether
        // the try body finished or an Exception was caught and logged.
        state.locked.set(true)

        try {
            // The subject is always Array<Chat>::class, which equals none of the listed classes.
            // So only the else arms run: the null check, the superclass test and finally JSON
            // decoding.
            model.messages = when(Array<Chat>::class) {
                Any::class, Unit::class -> Unit as Array<Chat>

                else -> {
                    // A JavaScript null or undefined throws here, the catch below logs it, and
                    // messages keeps its old value.
                    if(value.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.Chat>")
                    // An array class has Object as its superclass, so this test is false for
                    // Array<Chat> and control goes to the inner when.
                    if(Array<Chat>::class.java.superclass.equals(ObservableState::class.java)) {
                        //State objects are bound as objects
                        val ctor = Array<Chat>::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        val result = ctor.newInstance(null) as ObservableState
                        result.bridge(value as V8ValueObject)
                        println("Created instance $result")
                        result as Array<Chat>
                    } else when(Array<Chat>::class) {
                        String::class -> value.asString() as Array<Chat>
                        Boolean::class -> value.asBoolean() as Array<Chat>
                        Int::class -> value.asInt() as Array<Chat>
                        Double::class -> value.asDouble() as Array<Chat>
                        Float::class -> (value as V8ValueDouble).value.toFloat() as Array<Chat>
                        ByteArray::class -> (
                            //We may be a string
                            (value as? V8ValueString)?.value?.toByteArray() ?:
                            //We may be a v8value array buffer
                            (value as? V8ValueArrayBuffer)?.toBytes() ?:
                            //We may be a proper typed array
                            (value as? V8ValueTypedArray)?.toBytes() ?:
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.Chat>")
                        ) as Array<Chat>

                        V8Value::class -> value as Array<Chat>
                        V8ValueObject::class -> value as Array<Chat>
                        AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as Array<Chat>

                        else -> {
                            //Non-state objects are deserialized from JSON
                            val param: V8ValueObject = value as V8ValueObject
                            // The V8 object is turned into JSON text and decoded with the shared
                            // json instance, so a two-element script array becomes a two-element
                            // Array<Chat>. A value that is not an object fails the cast just above
                            // instead.
                            json.decodeFromString<Array<Chat>>(
                                (value as V8ValueObject).toJsonString()
                            )
                        }
                    }
                }
            }
        }
        catch(err: Exception) {
            CoreRuntime.log.error(err) { "Unable to decode state value ${Array<Chat>::class}" }
        }

        state.locked.set(false)
    }

}
