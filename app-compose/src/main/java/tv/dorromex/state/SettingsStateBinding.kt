/*
 * Turns a value passed in from JavaScript into a SettingsViewModel and assigns it to the
 * navigation model's showing_settings_view. When the script calls test, the shared state's locked
 * flag is set, the value is converted according to the target class, and the flag is reset
 * afterwards. Conversion errors are logged and do not reach the script.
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
import kotlinx.serialization.serializer
import kotlin.reflect.KClass
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class SettingsStateBinding(private val state: ObservableState, private val model: NavigationViewModel): IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        //type is SettingsViewModel

        //Hold the state lock while the decoded value is applied
        state.locked.set(true)
        try {
            // Because the tested class is constant, the branch chosen here is the same on every
            // call. Any or Unit targets would assign Unit.
            model.showing_settings_view = when(SettingsViewModel::class as KClass<*>) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> if(value.isNullOrUndefined())
                    // Null or undefined from the script sets the field to null.
                    null
                else if(SettingsViewModel::class.java.superclass == ObservableState::class.java)
                    (SettingsViewModel::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also {
                        it.bridge(value as V8ValueObject)
                        println("Created instance $it")
                    }
                else when(SettingsViewModel::class as KClass<*>) {
                    String::class -> value.asString()
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toFloat()
                    // Strings become their bytes, and ArrayBuffer or typed-array values are copied
                    // out. Any other value type yields null.
                    ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()
                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class -> {
                        // The message comes from the object's message property. A non-object value
                        // falls back to its string form.
                        val message = (value as? V8ValueObject).let { obj ->
                            if(obj == null)
                                null
                            else
                                obj.getString("message")
                        } ?: value.toString()
                        AppError(message)
                    }
                    else -> if(value.isNullOrUndefined())
                        null
                    else json.decodeFromString(json.serializersModule.serializer<SettingsViewModel?>(), (value as V8ValueObject).toJsonString())
                } as SettingsViewModel?
            } as SettingsViewModel?
        } catch(ex: Exception) {
            // A thrown Exception skips the assignment, so the previous settings value stays in
            // place.
            CoreRuntime.log.error(ex) { "Unable to decode state value ${SettingsViewModel::class}" }
        }
        // Runs whether decoding succeeded or an exception was caught, so the lock flag is always
        // cleared here.
        state.locked.set(false)
    }
}
