/*
 * Takes a value pushed from JavaScript through the bound "test" function and stores it as a
 * Boolean in the model's finished field. Because the target is non-nullable, null and undefined
 * are rejected before any conversion. For other values, the fixed Boolean class selects the
 * asBoolean conversion. The shared state's locked flag stays true across decode and assignment,
 * and failures are only logged.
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

/** Decodes a value pushed from JavaScript into [ListViewModel.finished] while the state is locked. */
class BooleanStateDecoder(private val state: ObservableState, private val model: ListViewModel) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        state.locked.set(true)
        try {
            val result: Boolean = when (Boolean::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    // Null or undefined cannot become a non-null Boolean. The NullPointerException
                    // thrown here is caught below, so finished keeps its old value and the error
                    // is logged.
                    if (value.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    }
                    when {
                        // Boolean's boxed Java class, java.lang.Boolean, extends Object rather
                        // than ObservableState. This test is therefore false, and the reflective
                        // path is never taken here.
                        Boolean::class.javaObjectType.superclass == ObservableState::class.java -> {
                            val instance = Boolean::class.javaObjectType
                                .getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                            (instance as ObservableState).bridge(value as V8ValueObject)
                            println("Created instance $instance")
                            instance
                        }
                        else -> when (Boolean::class) {
                            String::class -> value.asString()
                            // This is the branch that actually produces the result, using Javet's
                            // asBoolean conversion. For example, a JavaScript true is assigned as
                            // true.
                            Boolean::class -> value.asBoolean()
                            Int::class -> value.asInt()
                            Double::class -> value.asDouble()
                            Float::class -> (value as V8ValueDouble).value.toFloat()
                            ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()
                            V8ValueObject::class -> value as V8ValueObject
                            V8Value::class -> value
                            AppError::class -> {
                                val valueObj = value as? V8ValueObject
                                AppError(valueObj?.getString("message") ?: value.toString())
                            }
                            else -> if (value.isNullOrUndefined) null else {
                                // The value must be a V8ValueObject here, and its JSON text is
                                // decoded with Boolean's serializer.
                                val string = (value as V8ValueObject).toJsonString()!!
                                json.decodeFromString(Boolean.serializer(), string)
                            }
                        }
                    }
                }
            } as Boolean
            // This assignment happens only if every step above succeeded. The cast to Boolean just
            // above throws ClassCastException if a branch produced some other type, and the catch
            // then logs it.
            model.finished = result
        } catch (e: Exception) {
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
        }
        // Clears the lock whether decoding succeeded or a caught Exception was logged.
        state.locked.set(false)
    }
}
