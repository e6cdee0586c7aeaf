/*
 * Gives scripts in a Javet V8 runtime a test function that writes development_disable_ads. A call
 * sets observableState.locked, converts the single V8 argument to a Boolean, assigns it to
 * settingsState and clears the flag. Exceptions from conversion or assignment are logged with
 * DevelopmentDisableAdsDecodeMessage and swallowed, which leaves the previous setting in place.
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

class DevelopmentDisableAdsBinding(private val observableState: ObservableState, private val settingsState: SettingsState) : IJavetAnonymous {
    /**
     * The script calls this method as test, because Javet binds it by the name in the annotation
     * rather than by the Kotlin method name or the setting.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The flag is set first, so it covers both the decoding and the write to settingsState.
        observableState.locked.set(true)

        try {
            // Generic state decoding specialised for Boolean; the branches for other target types never match
            val decoded: Any? = let {
                // The first true condition wins; neither the Any nor the Unit comparison holds for
                // Boolean, so evaluation moves to else.
                when (true) {
                    (Boolean::class == Any::class) -> Unit as Boolean
                    (Boolean::class == Unit::class) -> Unit as Boolean
                    else -> {
                        // Null or undefined input throws on this cast to a non-null Boolean, which
                        // skips the rest of the try block and any assignment.
                        if (value.isNullOrUndefined) {
                            null as Boolean
                        }
                        // For Boolean, the ObservableState test fails because java.lang.Boolean's
                        // superclass is Object, and String does not match. The Boolean comparison
                        // is the first that holds, which yields value.asBoolean().
                        when (true) {
                            (Boolean::class.javaObjectType.superclass == ObservableState::class.java) -> {
                                (Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java)
                                    .newInstance(null) as ObservableState)
                                    .also {
                                        it.bridge(value as V8ValueObject)
                                        println("Created instance $it")
                                    } as Boolean
                            }
                            (Boolean::class == String::class) -> value.asString() as Boolean
                            (Boolean::class == Boolean::class) -> value.asBoolean()
                            (Boolean::class == Int::class) -> value.asInt() as Boolean
                            (Boolean::class == Double::class) -> value.asDouble() as Boolean
                            (Boolean::class == Float::class) -> ((value as V8ValueDouble).value as Number).toDouble().toFloat() as Boolean
                            (Boolean::class == ByteArray::class) -> (
                                    (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                        ?: (value as? V8ValueTypedArray)?.toBytes()
                                    ) as Boolean
                            (Boolean::class == V8ValueObject::class) -> (value as V8ValueObject) as Boolean
                            (Boolean::class == V8Value::class) -> value as Boolean
                            (Boolean::class == AppError::class) -> AppError(
                                (value as? V8ValueObject)?.getString("message") ?: value.toString()
                            ) as Boolean
                            else -> when {
                                value.isNullOrUndefined -> return@let null as Boolean
                                else -> {
                                    json.decodeFromString(Boolean.serializer(), (value as V8ValueObject).toJsonString())
                                }
                            }
                        }
                    }
                }
            }
            // The value is cast back from Any? to Boolean, so the setter only sees values that got
            // through decoding.
            settingsState.development_disable_ads = decoded as Boolean
        } catch (ex: Exception) {
            CoreRuntime.log.error(ex, DevelopmentDisableAdsDecodeMessage)
        }

        // This runs whether the try block finished or its Exception was logged, so a failed decode
        // still clears the flag.
        observableState.locked.set(false)
    }
}
