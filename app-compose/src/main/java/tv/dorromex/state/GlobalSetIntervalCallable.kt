/*
 * Bridges a script call of setInterval(callback, ms) to GlobalNative.setInterval. The call method
 * reads two positional arguments from the V8 argument array. It converts each one through a match
 * on a fixed class, passes both to the shared state object, and turns the Double it gets back into
 * a V8 number. The class implements Javet's NoThisAndResult direct-callable interface, so it is
 * called without a receiver and must return a V8Value. CoreRuntime.runtime has to be set before
 * any script reaches this call.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Holds only the GlobalNative it forwards to, and every call goes to that same instance.
 */
class GlobalSetIntervalCallable(private val state: GlobalNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
	override fun call(vararg values: V8Value): V8Value {
		// Throws NullPointerException if CoreRuntime has no runtime yet. The runtime is used only
		// to build the return value.
		val runtime = CoreRuntime.runtime!!;
		// args.get(0) and args.get(1) below throw IndexOutOfBoundsException when the script passes
		// fewer than two arguments, as in setInterval(fn) with no delay.
		val args = values.toList()
		// The run block yields the converted first argument. The outer cast to V8Value changes
		// nothing for the branch that is actually taken.
		var callback = (run {
            val value = args.get(0)
            // The match is on the fixed class V8Value, not on the argument's runtime type. So the
            // Any and Unit branches are never taken, and control always reaches the else branch.
            when (V8Value::class) {
                Any::class -> {
                    Unit as V8Value
                }

                Unit::class -> {
                    Unit as V8Value
                }

                else -> {
                    // This guard's value is thrown away. A null or undefined callback throws
                    // NullPointerException here, before any conversion.
                    value.takeIf {
                        !(it.isNullOrUndefined)
                    }!! as V8Value
                    // V8Value is a Javet class whose superclass is not ObservableState, so the
                    // bridging path is skipped and the inner match picks the V8Value branch below.
                    if (V8Value::class.java.superclass == ObservableState::class.java) run r@{
                        val o = V8Value::class.java
                            .getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        o.bridge(value as V8ValueObject)
                        println("Created instance $o")
                        return@r o as V8Value;
                    } else when (V8Value::class) {
                        String::class -> {
                            value.asString()!! as V8Value
                        }

                        Boolean::class -> {
                            value.asBoolean() as V8Value
                        }

                        Int::class -> {
                            value.asInt() as V8Value
                        }

                        Double::class -> {
                            value.asDouble() as V8Value
                        }

                        Float::class -> {
                            (value as V8ValueDouble).value.toFloat() as V8Value
                        }

                        ByteArray::class -> {
                            ((value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes())!! as V8Value
                        }

                        V8ValueObject::class -> {
                            value as V8ValueObject
                        }

                        // This is the branch the callback takes. The JS function value itself is
                        // returned, only cast, so the native side receives the script's own
                        // handle.
                        V8Value::class -> {
                            value as V8Value
                        }

                        AppError::class -> {
                            AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as V8Value
                        }

                        else -> {
                            // Any other type is decoded from the object's JSON form
                            json.decodeFromString(
                                json.serializersModule.serializer<V8Value>(),
                                value.takeIf { !it.isNullOrUndefined }!!.let { (it as V8ValueObject).toJsonString() }!!,
                            )
                        }
                    }
                }
            }
            }) as V8Value
		// Converts the second argument, the delay, the same way but against the fixed class
		// Double.
		var ms = (run {
            val value = args.get(1)
            // The match is on the fixed class Double, so of all the branches below only
            // Double::class runs.
            when (Double::class) {
                Any::class -> {
                    Unit as Double
                }

                Unit::class -> {
                    Unit as Double
                }

                else -> {
                    // A null or undefined delay throws NullPointerException here rather than
                    // falling through to a default.
                    value.takeIf {
                        !(it.isNullOrUndefined)
                    }!!
                    // java.lang.Double extends Number, so this ObservableState test fails and the
                    // inner match is used.
                    if (Double::class.javaObjectType.superclass == ObservableState::class.java) run r@{
                        val o = Double::class.javaObjectType
                            .getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        o.bridge(value as V8ValueObject)
                        println("Created instance $o")
                        return@r o as Double;
                    } else when (Double::class) {
                        String::class -> {
                            value.asString()!! as Double
                        }

                        Boolean::class -> {
                            value.asBoolean() as Double
                        }

                        Int::class -> {
                            value.asInt() as Double
                        }

                        // This is the branch the delay takes. asDouble turns a JS number such as
                        // 250 into 250.0 for the native call.
                        Double::class -> {
                            value.asDouble() as Double
                        }

                        Float::class -> {
                            (value as V8ValueDouble).value.toFloat() as Double
                        }

                        ByteArray::class -> {
                            ((value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes())!! as Double
                        }

                        V8ValueObject::class -> {
                            value as V8ValueObject as Double
                        }

                        V8Value::class -> {
                            value as Double
                        }

                        AppError::class -> {
                            AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as Double
                        }

                        else -> {
                            // Any other type is decoded from the object's JSON form
                            json.decodeFromString(
                                json.serializersModule.serializer<Double>(),
                                value.takeIf { !it.isNullOrUndefined }!!.let { (it as V8ValueObject).toJsonString() }!!,
                            )
                        }
                    }
                }
            }
            }) as Double

		// The native call receives the callback as a raw V8Value and the delay as a Double. The
		// Double it returns is what the script gets back.
		val result = state.setInterval(callback, ms)
		// This is the same superclass test on java.lang.Double, so it fails and the result is not
		// unwrapped through ObservableState.js.
		if (Double::class.javaObjectType.superclass == ObservableState::class.java) {
			return (result as ObservableState).js as V8Value
		}
		// The match on the fixed class Double picks the Double branch. For example, a native
		// result of 3.0 comes back to the script as the JS number 3.
		return when (Double::class) {
            Unit::class -> {
                runtime.createV8ValueUndefined()
            }

            V8Value::class -> {
                result as V8Value
            }

            V8ValueObject::class -> {
                result as V8ValueObject
            }

            String::class -> {
                runtime.createV8ValueString(result as String)
            }

            Boolean::class -> {
                runtime.createV8ValueBoolean(result as Boolean)
            }

            Int::class -> {
                runtime.createV8ValueInteger(result as Int)
            }

            // The result is wrapped as a new V8 double by the current runtime. A null result would
            // fail the cast to Double with an exception.
            Double::class -> {
                runtime.createV8ValueDouble(result as Double)
            }

            Float::class -> {
                runtime.createV8ValueDouble(((result as Float).toDouble()))
            }

            else -> {
                // Any other type is handed back through the script's JSON.parse
                ((runtime.getGlobalObject().get<V8Value>("JSON") as V8ValueObject)).invoke<V8Value>(
                    "parse",
                    Json.encodeToString(
                        Json.serializersModule.serializer<Double>(),
                        result as Double,
                    ),
                )
            }
        }
	}
}
