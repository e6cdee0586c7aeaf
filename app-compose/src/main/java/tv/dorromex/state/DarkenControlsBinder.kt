/*
 * Exposes a script-callable function that converts one V8 value into a Boolean and stores it in
 * the model's darken_controls_background field. The shared state's locked flag is set before the
 * conversion and cleared after it. Conversion errors are logged rather than thrown back into the
 * script.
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

/** Converts a script-side value into [PlayerViewModel.darken_controls_background]. */
public class DarkenControlsBinder(
	public val state: ObservableState,
	public val model: PlayerViewModel
): IJavetAnonymous {

    /**
     * Javet registers this under the name test, so script code calls it with one argument and
     * receives nothing back.
     */
    @V8Function(name = "test")
    public fun test(value:V8Value ) {
			// Set before the model write and cleared after the catch, so the shared state reads as
			// locked for the whole time the field may change.
			state.locked.set(true)
        try {
            // The selector is the constant Boolean class, so the result depends on the class
            // rather than on the script value's type; for example, a script true reaches
            // value.asBoolean() and stores true.
            model.darken_controls_background = when(Boolean::class){
				Any::class -> Unit
				Unit::class -> Unit
				else -> if(value.isNullOrUndefined() == true){
                    null
                }else{
					// The Java superclass of java.lang.Boolean is Object, so this comparison is
					// false and the reflective construction is skipped.
					if(Boolean::class.java.superclass == ObservableState::class.java){
                        val instance = Boolean::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject);
						println("Created instance $instance")
                        instance
					}else{
							when(Boolean::class){
								String::class -> value.asString()
								Boolean::class -> value.asBoolean()
								Int::class -> value.asInt()
								Double::class -> value.asDouble()
								Float::class -> (value as V8ValueDouble).value.toDouble().toFloat()
								ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8) ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()
								V8ValueObject::class -> value as V8ValueObject
								V8Value::class -> value
								AppError::class -> {
									val obj = (if(value is V8ValueObject) value else null);
									val msg = obj?.getString("message")
									AppError(if(obj != null && msg != null) msg else value.toString())
								}
								else -> {
									json.decodeFromString(Boolean.serializer(), (value as V8ValueObject).toJsonString())
								}
							}
					}

                }
            } as Boolean
        } catch(e: Exception) {
            // Any Exception from casting, conversion or decoding ends here. The assignment never
            // completes, so darken_controls_background keeps its previous value.
            CoreRuntime.log.error(e,{ "Unable to decode state value ${Boolean::class}" })
        }
			// Clears the lock after both the success path and a logged failure.
			state.locked.set(false)
    }
}
