/*
 * Takes a value passed from JavaScript to the V8 function test, converts it to a Boolean and
 * assigns it to settings.local_api. The shared ObservableState's locked flag is held set for the
 * duration. Conversion errors are logged and not rethrown, so local_api only changes when decoding
 * succeeds.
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

/**
 * Pairs the ObservableState used as a lock with the SettingsState whose local_api field is
 * written. IJavetAnonymous marks it for Javet to bind its annotated method onto a script object.
 */
class LocalApiTest(
    private val state: ObservableState,
    private val settings: SettingsState
) : IJavetAnonymous {
    /**
     * Annotated so Javet registers the method under the JS name test; the argument is the
     * untouched V8Value the script passed.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Set before decoding so the flag covers both the conversion and the write to local_api.
        state.locked.set(true)
        try {
            // Converts the JS value into the setting's type
            val newValue =
                when (Boolean::class) {
                    Any::class -> Unit as Boolean
                    Unit::class -> Unit as Boolean
                    else ->
                        if (value.isNullOrUndefined()) {
                            // A null or undefined argument hits this cast to a non-null Boolean
                            // and throws. The catch logs it, and local_api keeps its old value.
                            null as Boolean
                        } else if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                            val ctor =
                                Boolean::class.javaObjectType.getDeclaredConstructor(
                                    V8ValueObject::class.java
                                )
                            val instance = ctor.newInstance(null) as ObservableState

                            instance.bridge(value as V8ValueObject)

                            println("Created instance $instance")

                            instance as Boolean
                        } else {
                            when (Boolean::class) {
                                String::class -> value.asString()
                                // Worked case: test(false) is not null-ish, and Boolean's Java
                                // superclass is Object rather than ObservableState, so control
                                // reaches this branch and produces false.
                                Boolean::class -> value.asBoolean()
                                Int::class -> value.asInt()
                                Double::class -> value.asDouble()
                                Float::class -> (value as V8ValueDouble).value.toFloat()
                                ByteArray::class ->
                                    ((value as? V8ValueString)?.value?.toByteArray()
                                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                        ?: (value as? V8ValueTypedArray)?.toBytes())
                                        as
                                        Boolean
                                V8ValueObject::class -> value as V8ValueObject
                                V8Value::class -> value
                                AppError::class -> {
                                    val obj = value as? V8ValueObject
                                    val msg =
                                        obj?.getString("message") ?: value.toString()
                                    AppError(msg) as Boolean
                                }
                                else ->
                                    json.decodeFromString(
                                        Boolean.serializer(),
                                        (value as V8ValueObject).toJsonString()
                                    )
                            }
                        }
                }

            // Reached only when the conversion completed without an Exception, so a failed decode
            // never writes a partial value.
            settings.local_api = newValue as Boolean } catch (ex: Exception) {
            // Logs the exception with the target class name, kotlin.Boolean, and swallows it, so
            // the script's call completes without an error.
            CoreRuntime.log.error(ex) {
                "Unable to decode state value ${Boolean::class}"
            }
        }
        // Placed after the try/catch so the flag returns to false whether the value was stored or
        // the failure was logged.
        state.locked.set(false)
    }
}
