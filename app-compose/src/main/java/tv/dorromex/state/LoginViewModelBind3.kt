/*
 * Receives a value from JavaScript through test, converts it to a non-null Boolean, and stores it
 * as model.finished under the shared state's locked flag. Boolean::class.java is the primitive
 * boolean class, whose getSuperclass() is null. So the ObservableState path never applies, and the
 * Boolean branch decides the result.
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

import kotlin.text.Charsets

import kotlinx.serialization.builtins.serializer

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json as sharedJson

/**
 * Decodes the finished flag passed from JavaScript and stores it on the model;
 * a null or undefined value is rejected.
 */
internal class LoginViewModelBind3(
	private val state: ObservableState,
	private val model: LoginViewModel
) : IJavetAnonymous {
	@V8Function(name = "test")
	fun test(value: V8Value) {
		state.locked.set(true)
		try {
			// A null or undefined value reaches the final else, which throws a
			// NullPointerException; it is caught below and logged, and model.finished keeps its
			// previous value.
			val finished: Boolean = when(Boolean::class) {
				Any::class, Unit::class -> {
					@Suppress("UNCHECKED_CAST")
					Unit as Boolean
				}
				else -> if (!value.isNullOrUndefined) {
					if (Boolean::class.java.getSuperclass() == ObservableState::class.java)
						(Boolean::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also { state ->
							state.bridge(value as V8ValueObject)
							println("Created instance $state")
						} as Boolean
					else when(Boolean::class) {
						String::class -> value.asString() as Boolean
						// This is the branch that runs: the V8 value's asBoolean() becomes the
						// flag.
						Boolean::class -> value.asBoolean() as Boolean
						Int::class -> value.asInt() as Boolean
						Double::class -> value.asDouble() as Boolean
						Float::class -> (value as V8ValueDouble).value.toFloat() as Boolean
						ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8) ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()) as Boolean
						V8ValueObject::class -> value as V8ValueObject as Boolean
						V8Value::class -> value as Boolean
						AppError::class -> {
							val obj = value as? V8ValueObject
							AppError(obj?.getString("message") ?: value.toString()) as Boolean
						}
						else -> {
							if (value.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
							sharedJson.decodeFromString(Boolean.serializer(), (value as V8ValueObject).toJsonString())
						}
					}
				} else throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
			}

			// Assigned only when a Boolean was obtained; unlike the nullable bindings, null has no
			// fallback here.
			model.finished = finished
		} catch (e: Exception) {
			CoreRuntime.log.error(e, LoginViewModelBind3Message)
		}
		// Released after the catch, so both success and a caught Exception unlock the state.
		state.locked.set(false)
	}
}
