/*
 * Exposes a native fetch operation to JavaScript running in a Javet V8 runtime. The callable takes
 * the script's arguments, turns the first into a Kotlin String URL and passes the second through
 * as the config value. It then calls fetch on the shared GlobalNative state and hands the result
 * back to the script, with a Kotlin null becoming JS null. Both arguments and the result go
 * through the same type-dispatch template, where a fixed KClass picks the conversion branch. Calls
 * need CoreRuntime.runtime set beforehand and at least two arguments.
 */
package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueTypedArray
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json
import kotlin.reflect.KClass

/**
 * NoThisAndResult means the script's this is not passed in, and the returned V8Value becomes the
 * JS call's result. The wrapped GlobalNative is the only state kept, and every call on this
 * instance shares it.
 */
class GlobalFetchFunction(private val state: GlobalNative) : IJavetDirectCallable.NoThisAndResult<Exception> {

    @Throws(JavetException::class)
    override fun call(vararg args: V8Value): V8Value {
        // Read before any argument is converted, so an unset runtime makes every call throw
        // NullPointerException before fetch is reached.
        val runtime = CoreRuntime.runtime!!
        val url = run {
            // The fixed String::class target decides every branch below. Since String's superclass
            // is not ObservableState, only the inner String branch matches it, after the null
            // check.
            val kType: KClass<*> = String::class
            when (kType) {
                Any::class -> Unit as String
                Unit::class -> Unit as String
                else -> {
                    // A JS null or undefined first argument is rejected with the same message a
                    // Kotlin cast of null would give. A call with no arguments fails on the index
                    // itself with ArrayIndexOutOfBoundsException.
                    if (args[0].isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                    if (kType.java.superclass == ObservableState::class.java) {
                        (kType
                            .java
                            .getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState)
                            .apply { bridge(args[0] as V8ValueObject) }
                            .also {
                                println("Created instance $it")
                            } as String
                    } else {
                        when (kType) {
                            // asString() may yield null, and the elvis turns that into the same
                            // NullPointerException as the undefined check, so url is never null
                            // when fetch runs.
                            String::class -> args[0].asString()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                            Boolean::class -> args[0].asBoolean() as String
                            Int::class -> args[0].asInt() as String
                            Double::class -> args[0].asDouble() as String
                            Float::class -> (args[0] as V8ValueDouble).value.toFloat() as String
                            ByteArray::class -> ((args[0] as? V8ValueString)?.value?.toByteArray()
                                    ?: (args[0] as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (args[0] as? V8ValueTypedArray)?.toBytes()
                                    ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")) as String

                            V8ValueObject::class -> (args[0] as V8ValueObject) as String
                            V8Value::class -> args[0] as String
                            AppError::class -> AppError(((args[0] as? V8ValueObject)?.getString("message") ?: args[0].toString())) as String
                            else -> {
                                if (args[0].isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                                // For target types with no dedicated branch, the JS object is
                                // serialized to JSON text and decoded with the shared kotlinx json
                                // instance.
                                json.decodeFromString<String>((args[0] as V8ValueObject).toJsonString())
                            }
                        }
                    }
                }
            }
        }
        val config = run {
            // Here the target is V8Value, so the template ends in the branch that takes the raw JS
            // handle with no conversion.
            val kType: KClass<*> = V8Value::class
            when (kType) {
                Any::class -> Unit as V8Value
                Unit::class -> Unit as V8Value
                else -> {
                    // A null or undefined config throws, so scripts must pass a real second
                    // argument. For example, fetch(url) with one argument has args of length 1,
                    // and indexing args[1] throws ArrayIndexOutOfBoundsException.
                    if (args[1].isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    if (kType.java.superclass == ObservableState::class.java) {
                        (kType
                            .java
                            .getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState)
                            .apply { bridge(args[1] as V8ValueObject) }
                            .also {
                                println("Created instance $it")
                            } as V8Value
                    } else {
                        when (kType) {
                            String::class -> (args[1].asString()
                                ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")) as V8Value
                            Boolean::class -> args[1].asBoolean() as V8Value
                            Int::class -> args[1].asInt() as V8Value
                            Double::class -> args[1].asDouble() as V8Value
                            Float::class -> (args[1] as V8ValueDouble).value.toFloat() as V8Value
                            ByteArray::class -> ((args[1] as? V8ValueString)?.value?.toByteArray()
                                    ?: (args[1] as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (args[1] as? V8ValueTypedArray)?.toBytes()
                                    ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")) as V8Value

                            V8ValueObject::class -> args[1] as V8ValueObject
                            // This is the branch the V8Value target selects: the config handle is
                            // passed to fetch exactly as the script gave it.
                            V8Value::class -> args[1]
                            AppError::class -> AppError(((args[1] as? V8ValueObject)?.getString("message") ?: args[1].toString())) as V8Value
                            else -> {
                                if (args[1].isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                                json.decodeFromString<V8Value>((args[1] as V8ValueObject).toJsonString())
                            }
                        }
                    }
                }
            }
        }

        // Converts the result of fetch back into a JS value
        val returnType: KClass<*> = V8Value::class
        // fetch receives the converted url and config, and its result becomes the receiver of
        // with, so the branches below inspect it as this.
        return with(state.fetch(url, config)) {
            if (this == null) {
                // A Kotlin null result is returned to the script as JS null, not undefined.
                runtime.createV8ValueNull()
            } else if (returnType.java.superclass == ObservableState::class.java) {
                (this as ObservableState).js
            } else {
                when (returnType) {
                    Unit::class -> runtime.createV8ValueUndefined()
                    // With returnType fixed to V8Value, a non-null result takes this branch and is
                    // returned unchanged.
                    V8Value::class -> this // Already correct type
                    V8ValueObject::class -> this as V8ValueObject
                    String::class -> runtime.createV8ValueString(this as String)
                    Boolean::class -> runtime.createV8ValueBoolean(this as Boolean)
                    Int::class -> runtime.createV8ValueInteger(this as Int)
                    Double::class -> runtime.createV8ValueDouble(this as Double)
                    Float::class -> runtime.createV8ValueDouble((this as Float).toDouble())
                    else -> {
                        // Other Kotlin types round-trip through JSON: kotlinx encodes the value to
                        // text, and the script's global JSON.parse turns it into a JS value, which
                        // is returned directly from call. For example, a serializable list of 1
                        // and 2 becomes the JS array [1, 2].
                        return runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", Json.encodeToString(this))!!
                    }
                }
            }
        }
    }
}
