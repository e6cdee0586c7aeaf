/*
 * Takes a JavaScript value, decodes it as a Boolean and writes it to the settings' AV1 switch. The
 * JavaScript caller reaches the bound function. The function sets the observable's lock,
 * dispatches on the target type and assigns the result. Failures are logged, and the prior setting
 * is kept. The lock is released after the try/catch.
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
 * Keeps the observable used for locking and the settings object that the decoded flag is written
 * to.
 */
class SettingsStateBindInlinedBind6(
    private val observable: ObservableState,
    private val settings: SettingsState,
) : IJavetAnonymous {
    /**
     * Bound into V8 by Javet as a callable named "test".
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Set before any decoding so that the update happens with the lock on. It is cleared after
        // the catch, even when decoding threw an Exception.
        observable.locked.set(true)
        
        try {
            // Generic state decoding, specialised for a Boolean value
            val decoded: Boolean = when (Boolean::class) {
                // These two cases never match Boolean::class, so the else path runs.
                Any::class -> Unit as Boolean
                Unit::class -> Unit as Boolean
                else -> {
                    // Null or undefined input raises an exception. The catch below handles it, and
                    // the AV1 setting stays unchanged.
                    if (value.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")

                    when {
                        // Boolean's boxed class extends Object, not ObservableState, so decoding
                        // skips this construction path.
                        Boolean::class.javaObjectType.superclass == ObservableState::class.java -> {
                            val state = Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                            state.bridge(value as V8ValueObject)

                            println("Created instance $state")
                            state as Boolean
                        }
                        else -> when (Boolean::class) {
                            String::class -> (value.asString() as Boolean)
                            // This case equals Boolean::class, so the value is read through
                            // asBoolean().
                            Boolean::class.javaPrimitiveType!!.kotlin -> value.asBoolean() as Boolean
                            Int::class.javaPrimitiveType!!.kotlin -> value.asInt() as Boolean
                            Double::class.javaPrimitiveType!!.kotlin -> value.asDouble() as Boolean
                            Float::class.javaPrimitiveType!!.kotlin -> (value as V8ValueDouble).value.toFloat() as Boolean
                            ByteArray::class -> (
                                (value as? V8ValueString)?.value?.toByteArray()
                                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (value as? V8ValueTypedArray)?.toBytes()
                            ) as Boolean
                            V8ValueObject::class -> (value as V8ValueObject) as Boolean
                            V8Value::class -> value as Boolean
                            AppError::class -> {
                                val errorMsg = (if (value is V8ValueObject) value.getString("message") else null) ?:
                                    value.toString()
    
                                AppError(errorMsg) as Boolean
                            }
                            else -> {
                                if (value.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
    
                                json.decodeFromString(Boolean.serializer(), (value as V8ValueObject).toJsonString())
                            }
                        }
                    }
                }
            }

            // Reached only if no exception was thrown while decoding.
            settings.development_disable_av1 = decoded
        } catch (ex: Exception) {
            // Logs and swallows the error, naming the Boolean target type.
            CoreRuntime.log.error(ex) { "Unable to decode state value ${Boolean::class.javaObjectType.kotlin}" }
        }
        
        observable.locked.set(false)
    }
}
