/*
 * Receives a value from JavaScript through Javet, turns it into a Boolean and passes it to the
 * settings model through set_user_premium. Each call sets state.locked, picks a conversion from a
 * chain of type checks for the fixed target type Boolean, writes the result, and then clears the
 * lock. Any Exception thrown while converting or writing is logged and swallowed, so the lock is
 * cleared either way.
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

/**
 * Holds the ObservableState whose lock guards the update and the SettingsViewModel that receives
 * the decoded flag.
 */
class SettingsViewModelBindInlinedBind4(private val state: ObservableState, private val model: SettingsViewModel) :
    IJavetAnonymous {

    /**
     * Javet exposes this method to scripts as a function named test.
     */
    @V8Function(name = "test")
    fun test(value : V8Value) {
        // The flag is raised before decoding so it stays set across both the conversion and the
        // model write.
        state.locked.set(true);
        try {
            // The subject is the constant Boolean::class, so the Any and Unit arms never match and
            // the else arm always runs.
            val decoded = when(Boolean::class) {
            Any::class -> {} 
                Unit::class -> {} 
                else -> {
                    when {
                        value.isNullOrUndefined -> null
                        // java.lang.Boolean extends Object, so this reflective construction path
                        // is not taken for this target type.
                        Boolean::class.javaObjectType.superclass == ObservableState::class.java -> {
                            val obj = Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                            val observable = obj as ObservableState
                            observable.bridge(value as V8ValueObject)
        
                            println("Created instance ${observable}")
                            obj as Boolean
                        }
                        Boolean::class == String::class -> {
                            value.asString() as Boolean
                        }
                        // Kotlin class references compare by their boxed Java class, so
                        // Boolean::class equals the primitive boolean's class and a non-null value
                        // is read here. For example, a script passing true reaches asBoolean() and
                        // then set_user_premium(true).
                        Boolean::class == Boolean::class.javaPrimitiveType!!.kotlin -> {
                            value.asBoolean() as Boolean
                        }
                        Boolean::class == Int::class -> {
                            value.asInt() as Boolean
                        }
                        Boolean::class == Double::class -> {
                            value.asDouble() as Boolean
                        }
                        Boolean::class == Float::class -> {
                            (value as V8ValueDouble).value.toFloat() as Boolean
                        }
                        Boolean::class == ByteArray::class -> {
                            (value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes() as Boolean
                        }
                        Boolean::class == V8ValueObject::class -> {
                            value as V8ValueObject as Boolean
                        }
                Boolean::class == V8Value::class        -> value as Boolean
        
                        Boolean::class == AppError::class -> {
                            val obj = value as? V8ValueObject
                            val message = obj?.getString("message")
                            AppError(message ?: value.toString())
                        }
                        else -> {
                            if (value.isNullOrUndefined) {
                                null
                            } else {
                                json.decodeFromString<Boolean>((value as V8ValueObject).toJsonString())
                            }
                        }
                    }
                }
            } as Boolean;
            
            
            model.set_user_premium(decoded);
        } catch (e: Exception) {
            // Conversion failures land here and are only logged, and a failure during conversion
            // skips the model write.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" };
        }
        // This runs after the try/catch, so the lock is released whether the write succeeded or an
        // Exception was logged.
        state.locked.set(false);
    }
}
