/*
 * Receives a value from JavaScript through a function named test and stores it as a string in
 * runtime.country. state.locked is set to true before the decode and back to false after it,
 * around both the decode and the assignment. Because the target is fixed to String, null or
 * undefined input throws, and any other value is read with asString. Any Exception raised on the
 * way is logged with the message supplied by RuntimeBindInlinedBind81, and runtime.country then
 * keeps its previous value.
 */
package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.util.json

/**
 * Holds only the state whose lock is toggled and the runtime whose country field is written.
 */
class RuntimeBindInlinedBind8(
    private val state: tv.dorromex.runtime.ObservableState,
    private val runtime: tv.dorromex.state.Runtime,
) : com.caoccao.javet.interfaces.IJavetAnonymous {
    /**
     * Registered with Javet under the JS name test, so a script call such as test("DE") arrives
     * here as a V8 value wrapping that argument.
     */
    @com.caoccao.javet.annotations.V8Function(name = "test")
    fun test(value: com.caoccao.javet.values.V8Value) {
        state.locked.set(true)
        try {
            // runtime.country is assigned only when the run block completes; a thrown exception
            // bypasses the write.
            runtime.country = run {
                // Because the class is fixed to String, the outer when takes its else branch and
                // the inner when takes the String branch on every call.
                val __target: kotlin.reflect.KClass<*> = String::class
                val __raw: Any? = run {
                        when (__target) {
                            Any::class -> Unit as String
                            Unit::class -> Unit as String
                            else -> {
                                 // null and undefined are refused before any conversion; the
                                 // resulting exception is caught and logged below.
                                 if (value.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                                }
                               // Target type is a state class bridged to the JS object
                               if (String::class.java.superclass == tv.dorromex.runtime.ObservableState::class.java) {
                                   val instance = String::class.java.getDeclaredConstructor(com.caoccao.javet.values.reference.V8ValueObject::class.java).newInstance(null)
                                   (instance as tv.dorromex.runtime.ObservableState).bridge(value as com.caoccao.javet.values.reference.V8ValueObject)
                                   println("Created instance $instance")
                                   if (instance == null) {
                                       throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                                   }
                                   instance as String
                               } else {
                                    when (__target) {
                                        kotlin.String::class -> {
                                            // Trace: the JS call test("DE") yields the Kotlin
                                            // string "DE"; a null from asString becomes a
                                            // NullPointerException, so a null result never reaches
                                            // the assignment.
                                            value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                                        }
                                        kotlin.Boolean::class -> value.asBoolean() as String
                                        kotlin.Int::class -> value.asInt() as String
                                        kotlin.Double::class -> value.asDouble() as String
                                        kotlin.Float::class -> (value as com.caoccao.javet.values.primitive.V8ValueDouble).value.toFloat() as String
                                        ByteArray::class -> {
                                            (((value as? com.caoccao.javet.values.primitive.V8ValueString)?.value?.toByteArray())
                                                ?: ((value as? com.caoccao.javet.values.reference.V8ValueArrayBuffer)?.toBytes())
                                                ?: ((value as? com.caoccao.javet.values.reference.V8ValueTypedArray)?.toBytes())) as String
                                        }
                                        V8ValueObject::class -> value as V8ValueObject as String
                                        V8Value::class -> value as String
                                        tv.dorromex.runtime.AppError::class -> {
                                            // Try to extract a `message` field...
                                            val message = (value as? V8ValueObject)?.getString("message")
                                                // ...falling back to the value's string form
                                                ?: value.toString()
                                            tv.dorromex.runtime.AppError(message) as String
                                        }
                                        else -> {
                                            // Fallback: decode the object's JSON form
                                             if (value.isNullOrUndefined) {
                                                throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                                            }
                                            val jsonObj = value as V8ValueObject
                                            val str = (value as V8ValueObject).toJsonString()
                                            json.decodeFromString<String>(str!!)
                                        }
                                    }
                              }
                            }
                        }
                    }
                // The cast keeps the block's result typed as String for the country property.
                __raw as String
            }
        } catch (e: Exception) {
            // RuntimeBindInlinedBind81 is passed as the lazy message supplier and names String as
            // the target type; the exception stops here and is not rethrown to JavaScript.
            CoreRuntime.log.error(e, RuntimeBindInlinedBind81)
        }
        // Clears the lock once the call has finished, whether the value was stored or the error
        // was logged.
        state.locked.set(false)
    }
}
