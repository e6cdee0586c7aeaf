/*
 * Receives a value from JavaScript through a bound function and stores it as the player settings
 * view flag of a NavigationViewModel. The target type is Boolean, so for a defined value only the
 * plain asBoolean arm of the class match is reached; the other arms cannot match. The assignment
 * sits between setting and clearing the locked flag of the shared ObservableState, and an
 * Exception thrown while decoding is logged rather than passed on.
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

// Decodes a value pushed from JS and stores it as the player settings visibility flag.
class ShowingPlayerSettingsCallback(private val state: ObservableState, private val model: NavigationViewModel) : IJavetAnonymous {
    /**
     * Javet publishes this method to scripts as test when the object is bound.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The reset after the try block runs even on a decoding Exception, because the catch does
        // not rethrow.
        state.locked.set(true)
        try {
            // Boolean::class equals neither Any::class nor Unit::class, so evaluation continues at
            // the null or undefined check.
            this.model.showing_player_settings_view = when (Boolean::class == Any::class || Boolean::class == Unit::class) {
                true -> Unit as Boolean
                false -> when (value.isNullOrUndefined()) {
                    true -> null as Boolean
                    // The boxed java.lang.Boolean extends Object, not ObservableState, so this
                    // test is false and the class match below decides.
                    false -> when (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                        true -> {
                            val created = Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            created.bridge(value as V8ValueObject)
                            println("Created instance $created")
                            created as Boolean
                        }
                        false -> when (Boolean::class) {
                            // This is the arm taken for a defined value: a JS true stores true and
                            // a JS false stores false.
                            Boolean::class -> value.asBoolean()
                            Int::class -> value.asInt() as Boolean
                            Double::class -> value.asDouble() as Boolean
                            Float::class -> (value as V8ValueDouble).value.toDouble().toFloat() as Boolean
                            String::class -> value.asString() as Boolean
                            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()) as Boolean
                            V8ValueObject::class -> (value as V8ValueObject) as Boolean
                            V8Value::class -> value as Boolean
                            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as Boolean
                            else -> if (value.isNullOrUndefined()) null as Boolean else json.decodeFromString<Boolean>((value as V8ValueObject).toJsonString()!!)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Logging names Boolean as the type that could not be decoded, and
            // showing_player_settings_view keeps its previous value.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
        }
        state.locked.set(false)
    }
}
