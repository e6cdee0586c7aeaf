/*
 * Receives a value from JavaScript through test, converts it to a nullable CookiesLogin, and
 * stores it as model.login while the shared state's locked flag is held. The when is keyed on the
 * constant CookiesLogin class, so that class alone fixes which branch runs. The incoming value
 * only decides the null handling and the casts. A conversion that throws is logged and leaves
 * model.login as it was.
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
 * login can be a CookiesLogin object or a JavaScript object containing login information.
 */
internal class LoginViewModelBind1(
	private val state: ObservableState,
	private val model: LoginViewModel
) : IJavetAnonymous {
	/**
	 * Javet's annotation binding makes this callable from JavaScript as test.
	 */
	@V8Function(name = "test")
	fun test(value: V8Value) {
		state.locked.set(true)
		try {
			val login: CookiesLogin? = when(CookiesLogin::class) {
				Any::class, Unit::class -> {
					@Suppress("UNCHECKED_CAST")
					Unit as CookiesLogin?
				}
				else -> if (!value.isNullOrUndefined) {
					// When CookiesLogin directly extends ObservableState, an instance is built
					// through its V8ValueObject constructor with null and then bridged to the
					// JavaScript object; otherwise the class-keyed branches below decide.
					if (CookiesLogin::class.java.getSuperclass() == ObservableState::class.java)
						(CookiesLogin::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also { state ->
							state.bridge(value as V8ValueObject)
							println("Created instance $state")
						} as CookiesLogin?
					else when(CookiesLogin::class) {
						String::class -> value.asString() as CookiesLogin?
						Boolean::class -> value.asBoolean() as CookiesLogin?
						Int::class -> value.asInt() as CookiesLogin?
						Double::class -> value.asDouble() as CookiesLogin?
						Float::class -> (value as V8ValueDouble).value.toFloat() as CookiesLogin?
						ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8) ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()) as CookiesLogin?
						V8ValueObject::class -> value as V8ValueObject as CookiesLogin?
						V8Value::class -> value as CookiesLogin?
						AppError::class -> {
							val obj = value as? V8ValueObject
							AppError(obj?.getString("message") ?: value.toString()) as CookiesLogin?
						}
						else -> if (!value.isNullOrUndefined) sharedJson.decodeFromString(CookiesLogin.serializer().nullable, (value as V8ValueObject).toJsonString()) else null
					}
				} else null
			}

			// Reached only when conversion did not throw; a null or undefined value sets login to
			// null.
			model.login = login
		} catch (e: Exception) {
			CoreRuntime.log.error(e, LoginViewModelBind1Message)
		}
		// Runs after the catch, so the lock is released whether decoding finished or threw an
		// Exception.
		state.locked.set(false)
	}
}
