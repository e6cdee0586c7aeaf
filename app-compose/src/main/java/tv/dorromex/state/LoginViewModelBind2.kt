/*
 * Receives a value from JavaScript through test, converts it to a nullable AppError, and stores it
 * as model.error, with the shared state's locked flag held throughout. A null or undefined value
 * clears model.error. A conversion that throws is logged and leaves the previous error in place.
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

import kotlinx.serialization.builtins.nullable

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json as sharedJson

/**
 * Decodes the error value passed from JavaScript and stores it on the model.
 */
internal class LoginViewModelBind2(
	private val state: ObservableState,
	private val model: LoginViewModel
) : IJavetAnonymous {
	@V8Function(name = "test")
	fun test(value: V8Value) {
		// Set before decoding so the flag covers the whole conversion and the assignment.
		state.locked.set(true)
		try {
			val error: AppError? = when(AppError::class) {
				Any::class, Unit::class -> {
					@Suppress("UNCHECKED_CAST")
					Unit as AppError?
				}
				else -> if (!value.isNullOrUndefined) {
					if (AppError::class.java.getSuperclass() == ObservableState::class.java)
						(AppError::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also { state ->
							state.bridge(value as V8ValueObject)
							println("Created instance $state")
						} as AppError?
					else when(AppError::class) {
						String::class -> value.asString() as AppError?
						Boolean::class -> value.asBoolean() as AppError?
						Int::class -> value.asInt() as AppError?
						Double::class -> value.asDouble() as AppError?
						Float::class -> (value as V8ValueDouble).value.toFloat() as AppError?
						ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8) ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()) as AppError?
						V8ValueObject::class -> value as V8ValueObject as AppError?
						V8Value::class -> value as AppError?
						AppError::class -> {
							// Unless the ObservableState path applies, this branch runs for
							// AppError. A JavaScript object {message: "bad"} yields
							// AppError("bad"). A non-object, or an object whose getString returns
							// null, falls back to the value's toString().
							val obj = value as? V8ValueObject
							AppError(obj?.getString("message") ?: value.toString())
						}
						else -> if (!value.isNullOrUndefined) sharedJson.decodeFromString(AppError.serializer().nullable, (value as V8ValueObject).toJsonString()) else null
					}
				} else null
			}

			model.error = error
		} catch (e: Exception) {
			CoreRuntime.log.error(e, LoginViewModelBind2Message)
		}
		// Released after the catch, so an Exception during decoding does not leave the state
		// locked.
		state.locked.set(false)
	}
}
