/*
 * Binds a JS-callable test function to the party state's video property. The incoming V8 value is
 * decoded into a Video and assigned while the observable state's locked flag is set. Exceptions
 * are logged through CoreRuntime with PartyStateInlinedBind5Error and leave video unchanged, and
 * the flag is cleared on both paths.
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

class PartyStateInlinedBind5 (
	private val observableState: ObservableState,
	private val partyState: PartyState
): IJavetAnonymous {
	// Converts the JS value to the property type and stores it while the state is locked
	@V8Function(name = "test")
	fun test(value: V8Value) {
		observableState.locked.set(true)
		try {
			// Video::class is neither Any nor Unit, so the else branch runs; a null or undefined
			// JS value assigns null to video.
			val video = when (Video::class) {
				Any::class -> Unit as Video
				Unit::class -> Unit as Video
				else -> if (value.isNullOrUndefined) null else when (Video::class.java.superclass) {
					// This branch is taken only if Video directly extends ObservableState. The
					// instance is built through its V8ValueObject constructor, and bridge then
					// attaches the JS object.
					ObservableState::class.java -> {
						val instance = Video::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
						instance.bridge(value as V8ValueObject)
						println("Created instance $instance")
						instance as Video
					}
					else -> when (Video::class) {
						// Video is none of these primitive or V8 types. Unless it takes the
						// ObservableState route, it falls through to the last branch, which turns
						// the JS object into JSON and decodes it with Video's serializer. A
						// non-object value fails the cast there and is logged.
						String::class -> value.asString() as Video
						Boolean::class -> value.asBoolean() as Video
						Int::class -> value.asInt() as Video
						Double::class -> value.asDouble() as Video
						Float::class -> (value as V8ValueDouble).value.toFloat() as Video
						ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()) as Video?
						V8ValueObject::class -> value as Video
						V8Value::class -> value as Video
						AppError::class -> AppError(
							(value as? V8ValueObject)?.getString("message") ?: value.toString()
						) as Video
						else -> if (value.isNullOrUndefined) null else json.decodeFromString(Video.serializer().nullable, (value as V8ValueObject).toJsonString())
					}
				}
			}
			// This line is reached only when decoding succeeded.
			partyState.video = video
		}
		catch (error: Exception) {
			// The log call gets the message provider object rather than a built string.
			CoreRuntime.log.error(error, PartyStateInlinedBind5Error)
		}
		// The flag is cleared after success or a caught exception, before returning to JS.
		observableState.locked.set(false)
	}
}
