/*
 * Receives a value from JavaScript through a Javet-bound function, reads it as a String and stores
 * it in runtime.build. The call raises state.locked, then runs the generic decoding chain with the
 * target fixed to String. It casts the result to String, assigns it and then clears the lock. Any
 * Exception is logged, and build keeps its earlier value.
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
import kotlin.reflect.KClass
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class RuntimeBindInlinedBind4(private val state: ObservableState, private val runtime: Runtime) : IJavetAnonymous {
    /**
     * Javet exposes this method to scripts under the name test when an instance is bound to a V8
     * object.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The flag is raised before decoding and lowered only after the try/catch, so it covers
        // the whole assignment.
        state.locked.set(true)
        try {
            // With String as the target, the switches below reach the String branch. String is
            // neither Any nor Unit, and its superclass is Object rather than ObservableState.
            val target: KClass<*> = String::class
            val result = when (target) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    when {
                        // Null or undefined gives null here. The later cast to String then throws,
                        // the catch logs it, and runtime.build stays unchanged.
                        value.isNullOrUndefined() -> null
                        target.java.superclass == ObservableState::class.java -> {
                            val instance = target.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                            (instance).bridge(value as V8ValueObject)
                            println("Created instance $instance")
                            instance
                        }

                        else -> {
                            when (target) {
                                // This is the branch a defined value takes; for example, a
                                // JavaScript string "abc" becomes "abc".
                                String::class -> value.asString()
                                Boolean::class -> value.asBoolean()
                                Int::class -> value.asInt()
                                Double::class -> value.asDouble()
                                Float::class -> (value as V8ValueDouble).value.toFloat()
                                ByteArray::class -> {
                                    ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8))
                                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                        ?: (value as? V8ValueTypedArray)?.toBytes()
                                }

                                V8ValueObject::class -> value as V8ValueObject
                                V8Value::class -> value as V8Value
                                AppError::class -> AppError(
                                    (value as? V8ValueObject)?.getString("message") ?: value.toString()
                                )

                                else -> {
                                    if (value.isNullOrUndefined()) {
                                        throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                                    }
                                    json.decodeFromString(
                                        String.serializer(),
                                        (value as V8ValueObject).toJsonString()
                                    )
                                }
                            }
                        }
                    }
                }
            } as String
            runtime.build = result
        } catch (e: Exception) {
            CoreRuntime.log.error(e) { "Unable to decode state value ${String::class}" }
        }
        // Runs both after a successful assignment and after a logged Exception.
        state.locked.set(false)
    }
}
