/*
 * Receives a value from JavaScript through Javet, converts it to a String and assigns it to the
 * model's version property. Each call sets state.locked, picks a conversion from a chain of type
 * checks for the fixed target type String, assigns the result and then clears the lock. A thrown
 * Exception is logged with the target type and does not stop the lock from being cleared.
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
 * Pairs the state whose lock is held during the update with the SettingsViewModel that receives
 * version.
 */
class SettingsViewModelBindInlinedBind5(private val state: ObservableState, private val model: SettingsViewModel) :
    IJavetAnonymous {

    /**
     * Called from scripts as test; the argument can be any V8Value, from null or undefined to
     * objects.
     */
    @V8Function(name = "test")
    fun test(value : V8Value) {
        state.locked.set(true);
        try {
            // Only the else arm can run, because the subject is always String::class.
            val decoded = when(String::class) {
            Any::class -> {} 
                Unit::class -> {} 
                else -> {
                    when {
                        value.isNullOrUndefined -> null
                        // String's superclass is Object, so this branch never builds an
                        // ObservableState here.
                        String::class.java.superclass == ObservableState::class.java -> {
                            val obj = String::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                            val observable = obj as ObservableState
                            observable.bridge(value as V8ValueObject)
        
                            println("Created instance ${observable}")
                            obj as String
                        }
                        // This check is always true, so every non-null value is converted with
                        // asString() and the branches after it are never reached. For example, a
                        // script passing the string abc leads to model.version being set to abc.
                        String::class == String::class -> {
                            value.asString() as String
                        }
                        String::class == Boolean::class.javaPrimitiveType!!.kotlin -> {
                            value.asBoolean() as String
                        }
                        String::class == Int::class -> {
                            value.asInt() as String
                        }
                        String::class == Double::class -> {
                            value.asDouble() as String
                        }
                        String::class == Float::class -> {
                            (value as V8ValueDouble).value.toFloat() as String
                        }
                        String::class == ByteArray::class -> {
                            (value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes() as String
                        }
                        String::class == V8ValueObject::class -> {
                            value as V8ValueObject as String
                        }
                String::class == V8Value::class        -> value as String
        
                        String::class == AppError::class -> {
                            val obj = value as? V8ValueObject
                            val message = obj?.getString("message")
                            AppError(message ?: value.toString())
                        }
                        else -> {
                            if (value.isNullOrUndefined) {
                                null
                            } else {
                                json.decodeFromString<String>((value as V8ValueObject).toJsonString())
                            }
                        }
                    }
                }
            } as String;
            
            
            model.version = decoded;
        } catch (e: Exception) {
            // Logs the failure with the target class name instead of propagating it back into the
            // script call.
            CoreRuntime.log.error(e) { "Unable to decode state value ${String::class}" };
        }
        // The lock is cleared after the catch so a failed decode does not leave the state locked.
        state.locked.set(false);
    }
}
