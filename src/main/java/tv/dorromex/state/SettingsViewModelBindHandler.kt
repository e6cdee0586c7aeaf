/*
 * Lets a V8 script set the developer_settings property of a SettingsViewModel. The bound method
 * turns the incoming JavaScript value into an array of SettingsToggle and assigns it. For an
 * object value, the JSON branch at the end does the work: V8 serializes the value to JSON, and the
 * shared json instance decodes it. The shared state's locked flag stays raised for the whole
 * update.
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
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class SettingsViewModelBindHandler(
    private val state: ObservableState,
    private val model: SettingsViewModel
) : IJavetAnonymous {
    /**
     * Scripts call this as test. It returns nothing to the script and reports problems only
     * through the log.
     */
    @V8Function(name = "test")
    fun test(v8Object: V8Value) {
        // The flag stays true while the value is converted and assigned.
        state.locked.set(true);
        try {
            // Converts the JS value into the type of the bound property
            val obj_0: Array<SettingsToggle>?
            if (Array<SettingsToggle>::class == Any::class) {
                obj_0 = Unit as Array<SettingsToggle>
            }
            else if (Array<SettingsToggle>::class == Unit::class) {
                obj_0 = Unit as Array<SettingsToggle>
            }
            else if (v8Object.isNullOrUndefined) {
                obj_0 = null as Array<SettingsToggle>
            }
            else if (Array<SettingsToggle>::class.java.superclass == tv.dorromex.runtime.ObservableState::class.java) {
                obj_0 = (Array<SettingsToggle>::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as tv.dorromex.runtime.ObservableState).apply { bridge(v8Object as V8ValueObject) } as Array<SettingsToggle>
                println("Created instance $obj_0")
            }
            else when(Array<SettingsToggle>::class) {
                String::class      -> obj_0 = v8Object.asString() as Array<SettingsToggle>
                Boolean::class     -> obj_0 = v8Object.asBoolean() as Array<SettingsToggle>
                Int::class         -> obj_0 = v8Object.asInt() as Array<SettingsToggle>
                Double::class      -> obj_0 = v8Object.asDouble() as Array<SettingsToggle>
                Float::class       -> obj_0 = (v8Object as V8ValueDouble).value.toFloat() as Array<SettingsToggle>
                ByteArray::class   ->
                    obj_0 = ((v8Object as? V8ValueString)?.value?.toByteArray() ?:
                        (v8Object as? V8ValueArrayBuffer)?.toBytes() ?:
                        (v8Object as? V8ValueTypedArray)?.toBytes()) as Array<SettingsToggle>
                V8ValueObject::class   -> obj_0 = (v8Object as V8ValueObject) as Array<SettingsToggle>
                V8Value::class         -> obj_0 = v8Object as Array<SettingsToggle>
                AppError::class ->
                    obj_0 = AppError((v8Object as? V8ValueObject)?.getString("message") ?: v8Object.toString()) as Array<SettingsToggle>
                else -> {
                    obj_0 = if (v8Object.isNullOrUndefined) {
                        null as Array<SettingsToggle>
                    } else {
                        // A non-object argument fails this cast, and JSON that does not match
                        // SettingsToggle fails to decode. Both are caught below, and the property
                        // keeps its previous value.
                        val jsonString = (v8Object as V8ValueObject).toJsonString()!!
                        json.decodeFromString<Array<SettingsToggle>>(jsonString)
                    }
                }
            }

            // This line is reached only after conversion succeeds.
            model.developer_settings = obj_0
        } catch (e: Exception) {
            // Any Exception is logged with the property name and then swallowed, so the script
            // gets no error back.
            CoreRuntime.log.error(e) { "[SettingsViewModel][bind:developer_settings][format error]" }
        }
        // This runs after a successful update and after a caught exception alike, so the flag is
        // cleared in both cases.
        state.locked.set(false);
    }
}
