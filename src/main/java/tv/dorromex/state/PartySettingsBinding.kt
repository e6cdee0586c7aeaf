/*
 * Lets JavaScript push a value into the party settings through a test function. The function locks
 * the shared observable, converts the V8 value along a path fixed by the settings class, and
 * assigns the result. It logs any exception with the settings failure message before unlocking.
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

class PartySettingsBinding(
    private val observable: ObservableState,
    private val party: PartyState
) : IJavetAnonymous {
    // Converts the JS value to the settings type and stores it while the state is locked.
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock is set first, so observers of the flag see the settings write as a single
        // locked step.
        observable.locked.set(true)

        try {
            // The branch depends only on PartySettings::class, which never changes between calls.
            // A thrown conversion skips the assignment and keeps the old settings.
            party.settings = when(PartySettings::class) {
                Any::class -> Unit as PartySettings
                Unit::class -> Unit as PartySettings
                else -> {
                    when {
                        // A null or undefined JS value clears the settings to null.
                        value.isNullOrUndefined -> null
                        // This path only matches a class that directly extends ObservableState. It
                        // is instantiated reflectively with a null V8ValueObject and then bridged
                        // to the incoming object.
                        PartySettings::class.java.superclass == ObservableState::class.java -> {
                            (PartySettings::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(
                                null
                            ) as ObservableState).apply {
                                bridge((value as V8ValueObject))

                                println("Created instance ${this}")
                            } as PartySettings
                        }

                        else -> {
                            when (PartySettings::class) {
                                String::class -> value.asString()
                                Boolean::class -> value.asBoolean()
                                Int::class -> value.asInt()
                                Double::class -> value.asDouble()
                                Float::class -> (value as V8ValueDouble).value.toFloat()
                                // For byte arrays, a string is encoded with toByteArray's default
                                // charset, so "ab" gives two bytes. Otherwise the bytes are taken
                                // from an ArrayBuffer or typed array, and anything else yields
                                // null.
                                ByteArray::class -> {
                                    (value as? V8ValueString)?.value?.toByteArray()
                                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                        ?: (value as? V8ValueTypedArray)?.toBytes()
                                }

                                V8ValueObject::class -> (value as V8ValueObject)
                                V8Value::class -> value
                                AppError::class -> {
                                    // An error uses the object's message property when it is
                                    // present, and otherwise the value's string form.
                                    AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                                }

                                else -> {
                                    // The fallback turns the V8 object into JSON and decodes it
                                    // with the nullable PartySettings serializer.
                                    if (value.isNullOrUndefined)
                                        null
                                    else
                                        json.decodeFromString(
                                            PartySettings.serializer().nullable, (value as V8ValueObject).toJsonString()
                                        )
                                }
                            } as PartySettings?
                        }
                    }
                }
            }
        } catch (x: Exception) {
            CoreRuntime.log.error(x, SettingsDecodeFailureMessage)
        }

        // Unlocking comes after the catch, so a caught decode failure still releases the lock.
        observable.locked.set(false)
    }
}
