/*
 * Exposes a script-callable function that converts a V8 value into a LoginViewModel and stores it
 * as the browse model's required_login. The value is converted according to the target class:
 * ObservableState subclasses are built and bridged, primitives and byte arrays are read directly,
 * AppError is built from a message, and any other type is JSON-decoded. The shared state's locked
 * flag is held for the whole assignment and cleared afterwards.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * JS-callable binding that decodes the passed value into [BrowseViewModel.required_login]
 * while the owning state is locked.
 */
class BrowseViewModelBindHandler(
    private val state: ObservableState,
    private val model: BrowseViewModel
) : IJavetAnonymous {

    /**
     * Scripts call this function by the annotation's name, "test", not by any other name.
     */
    @V8Function(name="test")
    fun test(value: V8Value) {
        // The flag is set before the write and reset after the try/catch, so it stays true only
        // while the value is being assigned.
        state.locked.set(true)
        try {
            model.required_login = kotlin.run<Any?> {
                return@run when {
                    tv.dorromex.state.LoginViewModel::class == Any::class -> {}
                    tv.dorromex.state.LoginViewModel::class == Unit::class -> {}
                    // A null or undefined value clears the field, unless one of the Any or Unit
                    // branches above matches first.
                    value.isNullOrUndefined -> null
                    // The subclass is built through a constructor that takes one V8ValueObject,
                    // passed null here, and is then bound to the script object by bridge. A
                    // non-object value fails the cast and lands in the catch.
                    tv.dorromex.state.LoginViewModel::class.java.superclass == tv.dorromex.runtime.ObservableState::class.java -> {
                        (tv.dorromex.state.LoginViewModel::class.java.getDeclaredConstructor(*arrayOf(
							com.caoccao.javet.values.reference.V8ValueObject::class.java
                        )).newInstance(*arrayOf<Any?>(
							null
                        )) as tv.dorromex.runtime.ObservableState).apply {
                            bridge(value as V8ValueObject)
                            println("Created instance ${this}")
                        }
                    }
                    tv.dorromex.state.LoginViewModel::class == kotlin.String::class -> value.asString()
                    tv.dorromex.state.LoginViewModel::class == kotlin.Boolean::class -> value.asBoolean()
                    tv.dorromex.state.LoginViewModel::class == kotlin.Int::class -> value.asInt()
                    tv.dorromex.state.LoginViewModel::class == kotlin.Double::class -> value.asDouble()
                    tv.dorromex.state.LoginViewModel::class == kotlin.Float::class -> (value as com.caoccao.javet.values.primitive.V8ValueDouble).value.toFloat()
                    // A string becomes the bytes of its text, and an ArrayBuffer or typed array is
                    // copied out. Any other value yields null.
                    tv.dorromex.state.LoginViewModel::class == ByteArray::class -> {
						(value as? V8ValueString)?.value?.toByteArray()
							?: (value as? V8ValueArrayBuffer)?.toBytes()
							?: (value as? V8ValueTypedArray)?.toBytes()
					}
                    tv.dorromex.state.LoginViewModel::class == com.caoccao.javet.values.reference.V8ValueObject::class -> value as com.caoccao.javet.values.reference.V8ValueObject
                    tv.dorromex.state.LoginViewModel::class == com.caoccao.javet.values.V8Value::class -> value
                    tv.dorromex.state.LoginViewModel::class == tv.dorromex.runtime.AppError::class -> {
						val obj = value as? V8ValueObject
						// If the value is not an object or has no message, its string form is used
						// instead.
						AppError(obj?.getString("message") ?: value.toString())
					}
                    else -> if (!value.isNullOrUndefined) json.decodeFromString<tv.dorromex.state.LoginViewModel?>(
                        (value as com.caoccao.javet.values.reference.V8ValueObject).toJsonString()
                    ) else null
                }
            } as tv.dorromex.state.LoginViewModel?
        } catch (e: Exception) {
            // Any caught failure, including the final cast to LoginViewModel, leaves
            // required_login unchanged and is only logged.
            tv.dorromex.runtime.CoreRuntime.log.error(e) {
				"Unable to decode state value ${tv.dorromex.state.LoginViewModel::class}"
            }
        }
        state.locked.set(false)
    }
}
