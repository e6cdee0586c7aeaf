/*
 * Exposes a script-callable function that converts one V8 value into a nullable AppError and
 * assigns it to the model's error field. A null or undefined value clears the error. The shared
 * state's locked flag brackets the conversion, and exceptions are logged instead of being passed
 * back to the script.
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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/** Converts a script-side value into [PlayerViewModel.error]. */
public class ErrorBinder(
	public val state: ObservableState,
	public val model: PlayerViewModel
): IJavetAnonymous {

    @V8Function(name = "test")
    public fun test(value:V8Value ) {
			state.locked.set(true)
        try {
            // The selector is the fixed AppError class, so the branch taken depends on AppError
            // itself and never on the script value's runtime type.
            model.error = when(AppError::class){
				Any::class -> Unit
				Unit::class -> Unit
				else -> if(value.isNullOrUndefined() == true){
                    null
                }else{
					// This path is taken only if AppError directly extends ObservableState. An
					// instance is then built through a constructor taking a V8ValueObject and
					// bridged to the script object; otherwise the AppError branch below runs.
					if(AppError::class.java.superclass == ObservableState::class.java){
                        val instance = AppError::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject);
						println("Created instance $instance")
                        instance
					}else{
							when(AppError::class){
								String::class -> value.asString()
								Boolean::class -> value.asBoolean()
								Int::class -> value.asInt()
								Double::class -> value.asDouble()
								Float::class -> (value as V8ValueDouble).value.toDouble().toFloat()
								ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8) ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()
								V8ValueObject::class -> value as V8ValueObject
								V8Value::class -> value
								// For an object such as {message: "timeout"}, this yields
								// AppError("timeout").
								AppError::class -> {
									val obj = (if(value is V8ValueObject) value else null);
									val msg = obj?.getString("message")
									// For a plain string or number, obj is null, so the message is
									// the value's toString() text. An object with no message
									// string falls back the same way.
									AppError(if(obj != null && msg != null) msg else value.toString())
								}
								else -> {
									json.decodeFromString(AppError.serializer().nullable, (value as V8ValueObject).toJsonString())
								}
							}
					}

                }
            } as AppError?
        } catch(e: Exception) {
            // The failure stays visible in the log without throwing into the script, and
            // model.error is left unchanged.
            CoreRuntime.log.error(e,{ "Unable to decode state value ${AppError::class}" })
        }
			// Reached after success or after a caught Exception, so the lock is released in both
			// cases.
			state.locked.set(false)
    }
}
