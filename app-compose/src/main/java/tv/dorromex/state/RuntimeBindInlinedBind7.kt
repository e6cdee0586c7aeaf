/*
 * Receives a value from JavaScript through a function named test, decodes it as an array of
 * strings and stores it in runtime.languages. state.locked is set to true before the decode and
 * back to false after it, so the flag covers both the decode and the write to runtime. Because the
 * target class is fixed to Array<String>, null or undefined input fails at once, and any other
 * value goes through its JSON text into the shared json decoder. Any Exception raised along the
 * way is logged, and runtime.languages then keeps its previous value.
 */
package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.util.json

/**
 * Binds one JS-callable setter to a given state object and runtime; the class holds no other
 * state.
 */
class RuntimeBindInlinedBind7(
    private val state: tv.dorromex.runtime.ObservableState,
    private val runtime: tv.dorromex.state.Runtime,
) : com.caoccao.javet.interfaces.IJavetAnonymous {
    /**
     * Javet exposes this method to JavaScript under the name test when this object is bound as an
     * anonymous receiver; the single argument is the raw V8 value the script passed.
     */
    @com.caoccao.javet.annotations.V8Function(name = "test")
    fun test(value: com.caoccao.javet.values.V8Value) {
        // The flag is raised before the assignment and lowered only after the try/catch, so it
        // spans both the decode and the write.
        state.locked.set(true)
        try {
            // The assignment runs only if the whole decode block returns, so any exception thrown
            // inside skips it and runtime.languages keeps its earlier value.
            runtime.languages = run {
                // The target class is fixed, so both when blocks below resolve the same way on
                // every call: first the outer else branch, then the inner else branch with JSON
                // decoding.
                val __target: kotlin.reflect.KClass<*> = Array<String>::class
                val __raw: Any? = run {
                        when (__target) {
                            Any::class -> Unit as Array<String>
                            Unit::class -> Unit as Array<String>
                            else -> {
                                 // A JS null or undefined argument is rejected here with a
                                 // NullPointerException, which the catch below turns into a logged
                                 // error.
                                 if (value.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Array<kotlin.String>")
                                }
                               // Target type is a state class bridged to the JS object
                               if (Array<String>::class.java.superclass == tv.dorromex.runtime.ObservableState::class.java) {
                                   val instance = Array<String>::class.java.getDeclaredConstructor(com.caoccao.javet.values.reference.V8ValueObject::class.java).newInstance(null)
                                   (instance as tv.dorromex.runtime.ObservableState).bridge(value as com.caoccao.javet.values.reference.V8ValueObject)
                                   println("Created instance $instance")
                                   if (instance == null) {
                                       throw NullPointerException("null cannot be cast to non-null type kotlin.Array<kotlin.String>")
                                   }
                                   instance as Array<String>
                               } else {
                                    when (__target) {
                                        kotlin.String::class -> {
                                            (value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Array<kotlin.String>")) as Array<String>
                                        }
                                        kotlin.Boolean::class -> value.asBoolean() as Array<String>
                                        kotlin.Int::class -> value.asInt() as Array<String>
                                        kotlin.Double::class -> value.asDouble() as Array<String>
                                        kotlin.Float::class -> (value as com.caoccao.javet.values.primitive.V8ValueDouble).value.toFloat() as Array<String>
                                        ByteArray::class -> {
                                            (((value as? com.caoccao.javet.values.primitive.V8ValueString)?.value?.toByteArray())
                                                ?: ((value as? com.caoccao.javet.values.reference.V8ValueArrayBuffer)?.toBytes())
                                                ?: ((value as? com.caoccao.javet.values.reference.V8ValueTypedArray)?.toBytes())) as Array<String>
                                        }
                                        V8ValueObject::class -> value as V8ValueObject as Array<String>
                                        V8Value::class -> value as Array<String>
                                        tv.dorromex.runtime.AppError::class -> {
                                            // Try to extract a `message` field...
                                            val message = (value as? V8ValueObject)?.getString("message")
                                                // ...falling back to the value's string form
                                                ?: value.toString()
                                            tv.dorromex.runtime.AppError(message) as Array<String>
                                        }
                                        else -> {
                                            // Fallback: decode the object's JSON form
                                             if (value.isNullOrUndefined) {
                                                throw NullPointerException("null cannot be cast to non-null type kotlin.Array<kotlin.String>")
                                            }
                                            // A non-object argument, such as a bare JS string or
                                            // number, fails this cast with a ClassCastException,
                                            // which is then logged.
                                            val jsonObj = value as V8ValueObject
                                            // Serializes the JS value to JSON text; for example,
                                            // the JS array ["en", "fr"] becomes the text
                                            // ["en","fr"].
                                            val str = (value as V8ValueObject).toJsonString()
                                            // The shared json decoder turns the text into
                                            // Array<String>, for example ["en","fr"] into
                                            // arrayOf("en", "fr"); text that does not match an
                                            // array of strings makes it throw, and that error is
                                            // logged.
                                            json.decodeFromString<Array<String>>(str!!)
                                        }
                                    }
                              }
                            }
                        }
                    }
                // The final cast gives the block's result the type of the languages property.
                __raw as Array<String>
            }
        } catch (e: Exception) {
            // The message is built lazily in a lambda and names the target class; any Exception,
            // including the null and cast errors above, stops here and does not reach the
            // JavaScript caller.
            CoreRuntime.log.error(e, {"Unable to decode state value ${Array<String>::class}"})
        }
        // Runs after both a successful write and a caught failure, so the lock is cleared whenever
        // test returns normally.
        state.locked.set(false)
    }
}
