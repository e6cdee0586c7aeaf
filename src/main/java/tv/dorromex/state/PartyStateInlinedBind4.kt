/*
 * Gives JavaScript a function that writes a JS value into the party state's short_id. Through
 * Javet the object is bound so that JS can call it as test. The call sets the observable state's
 * locked flag and converts the V8 value to a String before assigning it. Any exception is logged
 * through CoreRuntime with PartyStateInlinedBind4Error as the message, and then the flag is
 * cleared.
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
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class PartyStateInlinedBind4 (
	private val observableState: ObservableState,
	private val partyState: PartyState
): IJavetAnonymous {
	// Converts the JS value to the property type and stores it while the state is locked
	@V8Function(name = "test")
	fun test(value: V8Value) {
		// The flag is set before conversion starts and cleared only at the very end, so the decode
		// and the assignment both run while it is set.
		observableState.locked.set(true)
		try {
			// The subject is String::class, so neither the Any branch nor the Unit branch matches
			// and the else branch runs; a null or undefined JS value gives null.
			val shortId = when (String::class) {
				Any::class -> Unit as String
				Unit::class -> Unit as String
				else -> if (value.isNullOrUndefined) null else when (String::class.java.superclass) {
					// String's superclass is Object, not ObservableState, so short_id never takes
					// this reflective branch.
					ObservableState::class.java -> {
						val instance = String::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
						instance.bridge(value as V8ValueObject)
						println("Created instance $instance")
						instance as String
					}
					else -> when (String::class) {
						// This is the branch taken for short_id; for example, the JS string "abc"
						// becomes the Kotlin String "abc" through asString.
						String::class -> value.asString() as String
						Boolean::class -> value.asBoolean() as String
						Int::class -> value.asInt() as String
						Double::class -> value.asDouble() as String
						Float::class -> (value as V8ValueDouble).value.toFloat() as String
						ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()) as String?
						V8ValueObject::class -> value as String
						V8Value::class -> value as String
						AppError::class -> AppError(
							(value as? V8ValueObject)?.getString("message") ?: value.toString()
						) as String
						else -> if (value.isNullOrUndefined) null else json.decodeFromString(String.serializer().nullable, (value as V8ValueObject).toJsonString())
					}
				}
			}
			// This line runs only if the conversion did not throw, and a null or undefined input
			// assigns null here.
			partyState.short_id = shortId
		}
		catch (error: Exception) {
			// Because the assignment above is skipped on failure, short_id keeps its previous
			// value.
			CoreRuntime.log.error(error, PartyStateInlinedBind4Error)
		}
		// This runs after a successful assignment or a caught exception, so the flag is released
		// before control returns to JS.
		observableState.locked.set(false)
	}
}
