/*
 * Lets JavaScript set the player model's paused flag. A V8 function named test takes a V8 value,
 * converts it to the Boolean type and assigns it to model.paused. The shared state's locked flag
 * is true for the whole conversion and assignment and false again afterwards. A conversion error
 * is logged instead of being rethrown.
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

class PausedBinding(
    private val state: ObservableState,
    private val model: PlayerViewModel
) : IJavetAnonymous {

    /**
     * Javet exposes this method to JavaScript under the name test; the class is passed to V8 as an
     * IJavetAnonymous receiver.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Set before any conversion, so locked stays true until the method's last line, whether
        // decoding succeeds or fails.
        state.locked.set(true)
        try {
            model.paused = (when (Boolean::class) {
                Unit::class -> Unit
                Any::class -> Unit
                // A null or undefined value fails the final cast to a non-null Boolean.
                else -> if (value.isNullOrUndefined()) null else when (Boolean::class) {
                    String::class -> value.asString()!!
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toFloat()
                    // The type being matched is Boolean::class, so this branch is taken. For
                    // example, a JavaScript true passes through asBoolean and becomes true in
                    // model.paused.
                    Boolean::class -> value.asBoolean()
                    ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()

                    V8Value::class -> value
                    V8ValueObject::class -> value as V8ValueObject
                    AppError::class -> AppError((if (value is V8ValueObject) value.getString("message") else null)
                        ?: value.toString())

                    else -> if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                        val className = Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        className.bridge(value as V8ValueObject)
                        println("Created instance $className")
                        className
                    } else {
                        // Assumes a serializer exists for this type.
                        json.decodeFromString<Boolean>((value as V8ValueObject).toJsonString())
                    }
                }
            }) as Boolean
        } catch (e: Exception) {
            // A failed cast of null, or any other Exception, lands here before the assignment
            // happens, so paused keeps its previous value.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
        }
        // This sits after the try/catch, so the lock is also cleared after a logged Exception.
        state.locked.set(false)
    }
}
