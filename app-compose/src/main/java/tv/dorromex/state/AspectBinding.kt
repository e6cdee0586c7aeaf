/*
 * Receives a value from JavaScript, converts it to a Double and writes it to the player's aspect
 * property. The shared state's locked flag is held true while this runs and is cleared afterwards.
 * If conversion fails, including for a null or undefined argument, the exception is logged with
 * AspectDecodeError and player.aspect keeps its previous value.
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

class AspectBinding(private val state: ObservableState, private val player: SyncedPlayer): IJavetAnonymous{
/**
 * Javet exposes this method to script code under the name test once the binding is attached to a
 * V8 object.
 */
@V8Function(name="test")
fun test(value: V8Value){
	// The lock is cleared only after the catch, so a failed conversion still releases it because
	// every Exception is caught.
	state.locked.set(true)
	try {
		// Converts the JS value to the bound property's type
		val converted: Any = when(Double::class){
			Any::class -> Unit;
			Unit::class -> Unit;
			else -> when {
				// A null or undefined argument throws here, and the catch below turns it into a
				// logged decode error.
				value.isNullOrUndefined() -> throw NullPointerException("null cannot be cast to non-null type kotlin.Double")
				Double::class.java.superclass == ObservableState::class.java -> (Double::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply { bridge(value as V8ValueObject); println("Created instance $this") }
				Double::class == String::class -> value.asString();
				Double::class == Boolean::class -> value.asBoolean();
				Double::class == Int::class -> value.asInt();
				// With Double as the target, this branch produces the value; for example, a JS
				// number 1.5 yields 1.5.
				Double::class == Double::class -> value.asDouble();
				Double::class == Float::class -> (value as V8ValueDouble).value.toFloat()
				Double::class == ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Double")
				Double::class == V8ValueObject::class -> value as V8ValueObject;
				Double::class == V8Value::class -> value;
				Double::class == AppError::class -> AppError((value as? V8ValueObject)?.getString("message")?:value.toString())
				else -> {
					if(value.isNullOrUndefined())throw NullPointerException("null cannot be cast to non-null type kotlin.Double")
					val jsonValue = (value as V8ValueObject).toJsonString()
					json.decodeFromString<Double>(jsonValue)
				}
			}
		}
		val result = (converted as Number).toDouble()
		player.aspect = result
    } catch(ex: Exception) {
		CoreRuntime.log.error(ex, AspectDecodeError)
	}
	state.locked.set(false)
}
}
