/*
 * Receives values pushed from the JS $active value and writes them into SkipViewState.active as
 * Skip objects. test first raises the shared locked flag, so the setter stores the value in
 * Compose state without sending it back to JS. It then converts the JS value, assigns it and
 * lowers the flag afterwards. If the conversion or assignment throws an Exception, the error is
 * logged with SkipViewStateBind1Message and active keeps its previous value.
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
import kotlinx.serialization.builtins.nullable
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * When built by SkipViewState.bind, both constructor arguments are the same instance, so the flag
 * raised here is the one the active setter checks.
 */
class SkipViewStateBind1(val thisInline: ObservableState, val outer: SkipViewState) : `IJavetAnonymous` {
    @V8Function(name = "test")
    @Suppress("unused")
    fun test(value: V8Value) {
        thisInline.locked.set(true)
        try {
            outer.active = if (`Skip`::class == Any::class || `Skip`::class == Unit::class) {
                Unit as Skip?
            } else if (value.isNullOrUndefined) {
                null
            } else {
                // A Skip deriving directly from ObservableState is created through its
                // V8ValueObject constructor with null, then bridged to the incoming object.
                if (`Skip`::class.java.superclass == ObservableState::class.java) {
                    val state: ObservableState = `Skip`::class.java.getDeclaredConstructor(`V8ValueObject`::class.java).newInstance(null) as ObservableState
                    state.bridge(value as V8ValueObject)
                    println("Created instance $state")
                    state as Skip
                } else {
                    when {
                        `Skip`::class == String::class -> value.asString() as Skip?
                        `Skip`::class == Boolean::class -> value.asBoolean() as Skip?
                        `Skip`::class == Int::class -> value.asInt() as Skip?
                        `Skip`::class == Double::class -> value.asDouble() as Skip?
                        `Skip`::class == Float::class -> (value as V8ValueDouble).value.toFloat() as Skip?
                        `Skip`::class == ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                            ?: (value as? V8ValueTypedArray)?.toBytes()) as Skip?
                        `Skip`::class == V8ValueObject::class -> (value as V8ValueObject) as Skip?
                        `Skip`::class == V8Value::class -> value as Skip?
                        `Skip`::class == AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as Skip?
                        !value.isNullOrUndefined -> json.decodeFromString(Skip.serializer().nullable, (value as V8ValueObject).toJsonString())
                        else -> null
                    }
                }
            }
        } catch (error: Exception) {
            CoreRuntime.log.error(error, SkipViewStateBind1Message)
        }
        // Reached after a caught failure too, so later Kotlin writes to active are pushed to JS
        // again.
        thisInline.locked.set(false)
    }
}
