/*
 * Receives a value from JavaScript through a function named test and writes it, as a Boolean, to
 * runtime.debug. state.locked is set to true before the decode and the write, then back to false.
 * Because the target is fixed to Boolean, null or undefined input throws, and any other value is
 * converted with asBoolean. A caught Exception is logged through the RuntimeBindInlinedBind91
 * message supplier and leaves runtime.debug unchanged.
 */
package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.util.json

/**
 * Pairs the state whose lock flag is toggled with the runtime whose debug flag is written.
 */
class RuntimeBindInlinedBind9(
    private val state: tv.dorromex.runtime.ObservableState,
    private val runtime: tv.dorromex.state.Runtime,
) : com.caoccao.javet.interfaces.IJavetAnonymous {
    /**
     * Javet binds this method as the JS function test; the script's argument arrives as the raw V8
     * value.
     */
    @com.caoccao.javet.annotations.V8Function(name = "test")
    fun test(value: com.caoccao.javet.values.V8Value) {
        // Setting the flag first means it is already true while runtime.debug is being assigned.
        state.locked.set(true)
        try {
            // The debug field is written only after the decode returns a Boolean; on an exception
            // the write is skipped.
            runtime.debug = run {
                // With Boolean as the fixed target, the outer when reaches its else branch and the
                // inner when selects the Boolean branch each time.
                val __target: kotlin.reflect.KClass<*> = Boolean::class
                val __raw: Any? = run {
                        when (__target) {
                            Any::class -> Unit as Boolean
                            Unit::class -> Unit as Boolean
                            else -> {
                                 // A JS null or undefined does not become false here; it throws,
                                 // and the catch logs it, leaving debug as it was.
                                 if (value.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                                }
                               // Target type is a state class bridged to the JS object
                               if (Boolean::class.java.superclass == tv.dorromex.runtime.ObservableState::class.java) {
                                   val instance = Boolean::class.java.getDeclaredConstructor(com.caoccao.javet.values.reference.V8ValueObject::class.java).newInstance(null)
                                   (instance as tv.dorromex.runtime.ObservableState).bridge(value as com.caoccao.javet.values.reference.V8ValueObject)
                                   println("Created instance $instance")
                                   if (instance == null) {
                                       throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                                   }
                                   instance as Boolean
                               } else {
                                    when (__target) {
                                        kotlin.String::class -> {
                                            (value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")) as Boolean
                                        }
                                        // Trace: test(true) stores true and test(false) stores
                                        // false in runtime.debug.
                                        kotlin.Boolean::class -> value.asBoolean()
                                        kotlin.Int::class -> value.asInt() as Boolean
                                        kotlin.Double::class -> value.asDouble() as Boolean
                                        kotlin.Float::class -> (value as com.caoccao.javet.values.primitive.V8ValueDouble).value.toFloat() as Boolean
                                        ByteArray::class -> {
                                            (((value as? com.caoccao.javet.values.primitive.V8ValueString)?.value?.toByteArray())
                                                ?: ((value as? com.caoccao.javet.values.reference.V8ValueArrayBuffer)?.toBytes())
                                                ?: ((value as? com.caoccao.javet.values.reference.V8ValueTypedArray)?.toBytes())) as Boolean
                                        }
                                        V8ValueObject::class -> value as V8ValueObject as Boolean
                                        V8Value::class -> value as Boolean
                                        tv.dorromex.runtime.AppError::class -> {
                                            // Try to extract a `message` field...
                                            val message = (value as? V8ValueObject)?.getString("message")
                                                // ...falling back to the value's string form
                                                ?: value.toString()
                                            tv.dorromex.runtime.AppError(message) as Boolean
                                        }
                                        else -> {
                                            // Fallback: decode the object's JSON form
                                             if (value.isNullOrUndefined) {
                                                throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                                            }
                                            val jsonObj = value as V8ValueObject
                                            val str = (value as V8ValueObject).toJsonString()
                                            json.decodeFromString<Boolean>(str!!)
                                        }
                                    }
                              }
                            }
                        }
                    }
                // The cast fixes the block's result type to Boolean for the debug property.
                __raw as Boolean
            }
        } catch (e: Exception) {
            // RuntimeBindInlinedBind91 supplies the message naming Boolean as the target; the
            // error is swallowed here, so the JS caller sees a normal return.
            CoreRuntime.log.error(e, RuntimeBindInlinedBind91)
        }
        // Lowers the lock after a stored value and after a logged failure alike.
        state.locked.set(false)
    }
}
