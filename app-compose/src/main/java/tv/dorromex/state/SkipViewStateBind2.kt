/*
 * Receives values pushed from the JS $active_without_interface value and writes them into
 * SkipViewState.active_without_interface. Like the Skip handler, test sets the shared locked flag
 * around the assignment, so the setter only updates Compose state, and clears the flag once done.
 * The property cannot be null, so a null or undefined JS value throws NullPointerException. The
 * catch logs it with SkipViewStateBind2Message, and the previous Boolean stays in place.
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
 * thisInline and outer are the same instance when created by SkipViewState.bind, so the lock set
 * here is the one the setter reads.
 */
class SkipViewStateBind2(val thisInline: ObservableState, val outer: SkipViewState) : `IJavetAnonymous` {
    @V8Function(name = "test")
    @Suppress("unused")
    fun test(value: V8Value) {
        thisInline.locked.set(true)
        try {
            outer.active_without_interface = if (Boolean::class == Any::class || Boolean::class == Unit::class) {
                Unit as Boolean
            } else if (value.isNullOrUndefined) {
                // For example, if JS sends undefined, this throws, the catch logs it, and
                // active_without_interface keeps its current value, such as false.
                throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            } else {
                if (Boolean::class.java.superclass == ObservableState::class.java) {
                    val state: ObservableState = Boolean::class.java.getDeclaredConstructor(`V8ValueObject`::class.java).newInstance(null) as ObservableState
                    state.bridge(value as V8ValueObject)
                    println("Created instance $state")
                    state as Boolean
                } else {
                    when {
                        Boolean::class == String::class -> value.asString() as Boolean
                        // This is the branch chosen for this property: JS true becomes Kotlin true
                        // and is stored through the setter.
                        Boolean::class == Boolean::class -> value.asBoolean()
                        Boolean::class == Int::class -> value.asInt() as Boolean
                        Boolean::class == Double::class -> value.asDouble() as Boolean
                        Boolean::class == Float::class -> (value as V8ValueDouble).value.toFloat() as Boolean
                        Boolean::class == ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                            ?: (value as? V8ValueTypedArray)?.toBytes()) as Boolean
                        Boolean::class == V8ValueObject::class -> (value as V8ValueObject) as Boolean
                        Boolean::class == V8Value::class -> value as Boolean
                        Boolean::class == AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as Boolean
                        else -> {
                            if (value.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                            }
                            json.decodeFromString(Boolean.serializer(), (value as V8ValueObject).toJsonString())
                        }
                    }
                }
            }
        } catch (error: Exception) {
            CoreRuntime.log.error(error, SkipViewStateBind2Message)
        }
        // Cleared after both the normal and the logged path, so Kotlin-side writes reach JS again.
        thisInline.locked.set(false)
    }
}
