/*
 * Exposes a JavaScript-callable function named test that takes a V8 value, decodes it as a Boolean
 * and writes it to settingsState.show_avatars. The observableState lock flag is set while the
 * value is decoded and stored, then cleared. The generic type switch below has Boolean::class as
 * its fixed subject. Only the null-or-undefined check and the asBoolean conversion actually run.
 * An Exception anywhere in that path is logged with BooleanDecodeErrorMessage and leaves
 * show_avatars unchanged.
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

class ShowAvatarsBinding(private val observableState: ObservableState, private val settingsState: SettingsState) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock is set first, so the assignment to show_avatars is made while locked is true.
        observableState.locked.set(true)
        try {
            // Generic decoding of a JS value, specialised for Boolean
            val decoded = when (Boolean::class) {
                Any::class -> Unit as Boolean

                Unit::class -> Unit as Boolean

                else -> {
                    // For a JavaScript null or undefined, this throw is caught below and logged,
                    // so show_avatars keeps its old value.
                    if (value.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    }
                    // The object type java.lang.Boolean has Object as its superclass, not
                    // ObservableState, so control goes to the else branch.
                    if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                        val instance =
                            Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance as Boolean
                    } else {
                        when (Boolean::class) {
                            String::class -> value.asString() as Boolean
                            // This branch is the one matched for Boolean::class, and its result is
                            // what gets stored.
                            Boolean::class -> value.asBoolean()
                            Int::class -> value.asInt() as Boolean
                            Double::class -> value.asDouble() as Boolean
                            Float::class -> (value as V8ValueDouble).value.toFloat() as Boolean

                            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()) as Boolean

                            V8ValueObject::class -> value as V8ValueObject as Boolean
                            V8Value::class -> value as Boolean
                            AppError::class -> AppError((value as? V8ValueObject)?.getString("message")
                                ?: value.toString()) as Boolean

                            else -> {
                                if (value.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                                }
                                json.decodeFromString<Boolean>((value as V8ValueObject).toJsonString()!!)
                            }
                        }
                    }
                }
            }

            settingsState.show_avatars = decoded as Boolean

        } catch (e: Exception) {
            CoreRuntime.log.error(e, BooleanDecodeErrorMessage)
        }
        // Reached after both a successful store and a caught Exception, so locked is reset to
        // false in both cases.
        observableState.locked.set(false)
    }
}
