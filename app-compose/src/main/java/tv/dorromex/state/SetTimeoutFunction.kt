/*
 * Exposes a JavaScript-callable setTimeout that forwards to GlobalNative.setTimeout. Each call
 * takes the first JS argument as the callback and the second as the delay. Each argument goes
 * through the same conversion ladder, specialized for its Kotlin target type. The id that
 * GlobalNative returns is converted back into a V8 value for the script. CoreRuntime.runtime must
 * already be set when JS invokes this function, because the call dereferences it with !!.
 */
package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Holds only the GlobalNative that owns the timers; the callback value is handed to it as-is, and
 * the class keeps no timer state of its own.
 */
public class SetTimeoutFunction(private val state: GlobalNative) :
    IJavetDirectCallable.NoThisAndResult<Exception> {

    /**
     * Arguments are read positionally, so a call with fewer than two arguments fails with
     * IndexOutOfBoundsException before any timer is scheduled.
     */
    @Throws(JavetException::class)
    public override fun call(vararg values: V8Value?): V8Value {
        // The runtime is only used to build the return value, but it is fetched first, so a
        // missing runtime fails the call before arguments are inspected.
        val runtime: V8Runtime = CoreRuntime.runtime!!

        // cast of the first JS argument to `cb`
        val res0 = values.toList()[0]

        // The target type here is V8Value, so the ladder ends in the V8Value arm and hands the
        // original JS value (usually a function) to setTimeout unchanged.
        @Suppress("RemoveExplicitTypeArguments")
        val cb: V8Value =
            when (V8Value::class) {
                Any::class -> Unit as V8Value

                Unit::class -> Unit as V8Value
                else -> {
                    // A null or undefined callback is rejected with NullPointerException; this
                    // check runs before the delay is read, so a missing callback is reported
                    // first.
                    if (res0 == null || res0.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    } else {
                        // The bridge path only applies when the target type directly extends
                        // ObservableState: a wrapper is built through its single-V8ValueObject
                        // constructor and then bound to the JS object.
                        if (V8Value::class.java.getSuperclass() == ObservableState::class.java) {
                            val kc1 = V8Value::class.java

                            val iface1 = arrayOf<Class<*>>(V8ValueObject::class.java)
                            val tmp1 = kc1.getDeclaredConstructor(*iface1)
                            val st =
                                tmp1.newInstance(*arrayOfNulls<Any>(1)) as ObservableState
                            // bridge attaches the JS object to the freshly constructed wrapper,
                            // which was created with a null argument and so has no backing object
                            // until this call.
                            st.bridge(res0 as V8ValueObject)
                            println("Created instance $st")
                            st as V8Value
                        } else {
                            // primitive types
                            when (V8Value::class) {
                                String::class -> res0.asString() as V8Value
                                Boolean::class -> res0.asBoolean() as V8Value
                                Int::class -> res0.asInt() as V8Value
                                Double::class -> res0.asDouble() as V8Value
                                Float::class -> {
                                    (res0 as V8ValueDouble).value.toFloat() as V8Value
                                }

                                // Bytes are taken from the first kind that matches: a string's
                                // bytes, then an ArrayBuffer, then a typed array; any other value
                                // leaves null, which the cast then rejects.
                                ByteArray::class -> {
                                    val res =
                                        (if (res0 !is V8ValueString
                                        ) {
                                            null
                                        } else res0.value?.toByteArray()) ?: (if (res0 !is V8ValueArrayBuffer
                                        ) {
                                            null
                                        } else res0.toBytes())
                                            ?: if (res0 !is V8ValueTypedArray
                                            ) {
                                                null
                                            } else res0.toBytes()
                                    res as V8Value
                                }

                                V8ValueObject::class -> {
                                    res0 as V8ValueObject
                                }

                                V8Value::class -> {
                                    res0 as V8Value
                                }

                                // For error objects the JS message property is preferred; for a
                                // non-object, or one without a message, the value's whole string
                                // form becomes the message.
                                AppError::class -> {
                                    val message =
                                        ((res0 as? V8ValueObject ?: null)?.getString("message")?.toString() ?: null)
                                            ?: res0.toString() // Fall back to full string
                                    AppError(message) as V8Value
                                }

                                else -> {
                                    // The fallback serializes a JS object to JSON and decodes it
                                    // with the project's json instance into the target type, so
                                    // only JSON-representable shapes survive.
                                    if (res0.isNullOrUndefined) {
                                        throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                                    } else {
                                        val jsonString = (res0 as V8ValueObject).toJsonString() as String
                                        json.decodeFromString<V8Value>(jsonString)
                                    }
                                }
                            }
                        }
                    }
                }
            }

        // cast of the second JS argument to `delay`
        val res1 = values.toList()[1]

        // The delay is converted with the same ladder, with Double as the target; java.lang.Double
        // extends Number, so the ObservableState path is skipped and the Double arm is used.
        @Suppress("RemoveExplicitTypeArguments")
        val delay: Double =
            when (Double::class) {
                Any::class -> Unit as Double

                Unit::class -> Unit as Double
                else -> {
                    // An omitted or undefined delay throws instead of defaulting to zero, unlike
                    // the browser setTimeout.
                    if (res1 == null || res1.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Double")
                    } else {
                        if (Double::class.java.getSuperclass() == ObservableState::class.java) {
                            val kc1 = Double::class.java

                            val iface1 = arrayOf<Class<*>>(V8ValueObject::class.java)
                            val tmp1 = kc1.getDeclaredConstructor(*iface1)
                            val st =
                                tmp1.newInstance(*arrayOfNulls<Any>(1)) as ObservableState
                            st.bridge(res1 as V8ValueObject)
                            println("Created instance $st")
                            st as Double
                        } else {
                            // primitive types
                            when (Double::class) {
                                String::class -> res1.asString() as Double
                                Boolean::class -> res1.asBoolean() as Double
                                Int::class -> res1.asInt() as Double
                                // asDouble widens JS integers too, so setTimeout(fn, 250) yields a
                                // delay of 250.0.
                                Double::class -> res1.asDouble() as Double
                                Float::class -> {
                                    (res1 as V8ValueDouble).value.toFloat() as Double
                                }

                                ByteArray::class -> {
                                    val res =
                                        (if (res1 !is V8ValueString
                                        ) {
                                            null
                                        } else res1.value?.toByteArray()) ?: (if (res1 !is V8ValueArrayBuffer
                                        ) {
                                            null
                                        } else res1.toBytes())
                                            ?: if (res1 !is V8ValueTypedArray
                                            ) {
                                                null
                                            } else res1.toBytes()
                                    res as Double
                                }

                                V8ValueObject::class -> {
                                    res1 as V8ValueObject as Double
                                }

                                V8Value::class -> {
                                    res1 as V8Value as Double
                                }

                                AppError::class -> {
                                    val message =
                                        ((res1 as? V8ValueObject ?: null)?.getString("message")?.toString() ?: null)
                                            ?: res1.toString() // Fall back to full string
                                    AppError(message) as Double
                                }

                                else -> {
                                    if (res1.isNullOrUndefined) {
                                        throw NullPointerException("null cannot be cast to non-null type kotlin.Double")
                                    } else {
                                        val jsonString = (res1 as V8ValueObject).toJsonString() as String
                                        // Decoding a Double from JSON text only succeeds when the
                                        // object's JSON form is a bare number.
                                        json.decodeFromString<Double>(jsonString)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        // GlobalNative decides scheduling and id assignment; this class only adapts arguments in
        // and the id out.
        val intervalId = state.setTimeout(cb, delay)

        // The return conversion is chosen by the id's runtime class first and by the declared
        // Double type second.
        return when {
            // An ObservableState result returns its backing js object, so the script gets back the
            // very object it bridged rather than a copy.
            intervalId::class.java.getSuperclass() == ObservableState::class.java -> (intervalId as ObservableState).js as V8Value

            else -> when (Double::class) {
                Unit::class -> {
                    val ret = runtime.createV8ValueUndefined()
                    ret
                }

                V8Value::class -> {
                    intervalId as V8Value
                }

                V8ValueObject::class -> {
                    intervalId as V8ValueObject
                }

                String::class -> {
                    val ret = runtime.createV8ValueString(intervalId as String)
                    ret
                }

                Boolean::class -> {
                    val ret = runtime.createV8ValueBoolean(intervalId as Boolean)
                    ret
                }

                Int::class -> {
                    val ret = runtime.createV8ValueInteger(intervalId as Int)
                    ret
                }

                // No cast is needed here because intervalId is already typed as Double.
                Double::class -> {
                    val ret = runtime.createV8ValueDouble(intervalId)
                    ret
                }

                Float::class -> {
                    val ret = runtime.createV8ValueDouble((intervalId as Float).toDouble())
                    ret
                }

                else -> {
                    // Other types go through JSON and are parsed back on the JS side
                    val enc = Json.encodeToString(intervalId)
                    // Non-primitive results are encoded with kotlinx JSON and rebuilt by calling
                    // the runtime's own global JSON.parse, so the script receives a plain JS
                    // value.
                    val parsed = (runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>("parse", enc)
                    parsed!!
                }
            }
        }
    }

}
