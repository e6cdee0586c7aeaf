/*
 * Receives a JavaScript value through a Javet-exposed callback, converts it to a Kotlin Boolean
 * and stores it as the header model's visibility. The shared state's locked flag is raised while
 * the conversion runs and lowered afterwards. Conversion failures are logged rather than
 * propagated, and the model is left untouched.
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
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class PartyVisibilityBinding(
    private val state: ObservableState,
    private val model: PartyHeaderViewModel
) : IJavetAnonymous {
    /**
     * Callable from script as "test" once this object is bound to a V8 object; it takes one
     * argument of any JS type.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Set before any conversion and cleared after the catch, so it is released whether
        // conversion succeeds or an Exception is logged.
        state.locked.set(true)
        try {
            // Converts the JS value into the expected Kotlin type.
            val type: KClass<*> = Boolean::class
            // With type fixed to Boolean, the outer when takes the else branch. Boolean's object
            // class extends Object, not ObservableState, so the inner when reaches
            // value.asBoolean().
            val visible: Boolean = when (type) {
                Any::class, Unit::class -> Unit as Boolean
                else -> {
                    // A JS null or undefined throws here; the catch logs it and model.visible
                    // keeps its previous value.
                    if (value.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    }
                    if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                        val instance = Boolean::class.javaObjectType
                            .getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance as Boolean
                    } else when (type) {
                        String::class -> value.asString() as Boolean
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt() as Boolean
                        Double::class -> value.asDouble() as Boolean
                        Float::class -> (value as V8ValueDouble).value.toFloat() as Boolean
                        ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                            ?: (value as? V8ValueTypedArray)?.toBytes()) as Boolean
                        V8ValueObject::class -> (value as V8ValueObject) as Boolean
                        V8Value::class -> value as Boolean
                        AppError::class -> AppError(
                            (value as? V8ValueObject)?.getString("message") ?: value.toString()
                        ) as Boolean
                        else -> json.decodeFromString<Boolean>((value as V8ValueObject).toJsonString())
                    }
                }
            }
            // Reached only when conversion finished without throwing.
            model.visible = visible
        } catch (e: Exception) {
            CoreRuntime.log.error(e) { "Failed to bind visible" }
        }
        state.locked.set(false)
    }
}
