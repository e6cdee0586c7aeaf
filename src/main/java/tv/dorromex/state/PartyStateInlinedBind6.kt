/*
 * Binds a JS-callable test function to the party state's sync property. The V8 value is decoded
 * into a Sync and assigned while the observable state's locked flag is set. Exceptions are logged
 * through CoreRuntime with PartyStateInlinedBind6Error and leave sync unchanged, and the flag is
 * cleared afterwards in both cases.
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

class PartyStateInlinedBind6 (
	private val observableState: ObservableState,
	private val partyState: PartyState
): IJavetAnonymous {
	// Converts the JS value to the property type and stores it while the state is locked
	@V8Function(name = "test")
	fun test(value: V8Value) {
		observableState.locked.set(true)
		try {
			// Sync::class matches neither Any nor Unit, so the else branch is taken; a null or
			// undefined input assigns null to sync.
			val sync = when (Sync::class) {
				Any::class -> Unit as Sync
				Unit::class -> Unit as Sync
				else -> if (value.isNullOrUndefined) null else when (Sync::class.java.superclass) {
					// This branch applies only when Sync's direct superclass is ObservableState.
					// The instance is created reflectively and then bridged to the given JS
					// object.
					ObservableState::class.java -> {
						val instance = Sync::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
						instance.bridge(value as V8ValueObject)
						println("Created instance $instance")
						instance as Sync
					}
					else -> when (Sync::class) {
						// Sync is not one of these listed types. Outside the ObservableState route
						// it reaches the last branch, which decodes the object's JSON string with
						// Sync's serializer. A non-object value throws on the cast and is logged.
						String::class -> value.asString() as Sync
						Boolean::class -> value.asBoolean() as Sync
						Int::class -> value.asInt() as Sync
						Double::class -> value.asDouble() as Sync
						Float::class -> (value as V8ValueDouble).value.toFloat() as Sync
						ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()) as Sync?
						V8ValueObject::class -> value as Sync
						V8Value::class -> value as Sync
						AppError::class -> AppError(
							(value as? V8ValueObject)?.getString("message") ?: value.toString()
						) as Sync
						else -> if (value.isNullOrUndefined) null else json.decodeFromString(Sync.serializer().nullable, (value as V8ValueObject).toJsonString())
					}
				}
			}
			// This line runs only if decoding did not throw.
			partyState.sync = sync
		}
		catch (error: Exception) {
			// Failed decodes are reported with the Sync-specific message provider.
			CoreRuntime.log.error(error, PartyStateInlinedBind6Error)
		}
		// The flag is released on both the success path and the caught-failure path.
		observableState.locked.set(false)
	}
}
