/*
 * Bridges Kotlin values and calls to a Javet V8 runtime in both directions. Outgoing calls (invoke
 * and the call overloads with zero to three arguments) convert each argument by its reified type:
 * null becomes JS null, a direct ObservableState subclass passes its js object, strings and
 * numbers become V8 primitives, V8 values pass as they are, and anything else is JSON-encoded and
 * rebuilt through the global JSON.parse. Results come back through the same table in reverse.
 * ObservableState subclasses are built through a V8ValueObject constructor called with null and
 * then bridged, and other types are decoded from toJsonString with the util json instance. Promise
 * and await link coroutines to JS promises, callback_context defers work with a JS function onto
 * the main dispatcher, and Function exposes a two-argument Kotlin lambda to JS.
 */
package tv.dorromex.runtime

import com.caoccao.javet.exceptions.JavetExecutionException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueFunction
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.util.improvedErrorMessage
import kotlin.coroutines.suspendCoroutine
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.serializer
import tv.dorromex.runtime.util.json
import com.caoccao.javet.exceptions.JavetException
import java.lang.reflect.InvocationTargetException
import tv.dorromex.runtime.util.json as utilJson
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType

/**
 * Turns any throwable into an AppError whose message is the text produced by improvedErrorMessage.
 */
fun Throwable.AppError() = AppError(improvedErrorMessage())

// Runs cb on the main scope and settles a JS promise with its result converted to a V8 value.
inline fun <reified T : Any?> V8Runtime.Promise(crossinline cb: suspend () -> T): V8ValueObject {
    // Captured so the coroutine body, which runs after this function returns, can create V8 values
    // on this runtime.
    val runtime = this
    // This handle is settled and closed inside the coroutine, and the caller receives the clone
    // made at the end of the function.
    val promise = createV8ValuePromise()

    // Launching on a new MainScope dispatches cb to the main dispatcher instead of running it
    // inline, so this function returns before cb starts.
    MainScope().launch {
        try {
            val value = cb()
            // Order matters. A null of any T becomes JS null first, then a direct ObservableState
            // subclass hands over its own js object, and only after that does T's exact class
            // choose a primitive.
            val result = when {
                value == null -> runtime.createV8ValueNull()
                // Only the direct superclass is compared, so a class two levels below
                // ObservableState falls through to the exact-class branches and then to JSON
                // encoding.
                T::class.java.superclass == ObservableState::class.java -> (value as ObservableState).js
                else -> when (T::class) {
                    // Types not listed below go to the JSON branch. For example, a @Serializable
                    // class with x = 1 is encoded as {"x":1} and reaches JS as the object {x: 1}.
                    Unit::class -> runtime.createV8ValueUndefined()
                    V8Value::class -> value as V8Value
                    V8ValueObject::class -> value as V8ValueObject
                    String::class -> runtime.createV8ValueString(value as String)
                    Boolean::class -> runtime.createV8ValueBoolean(value as Boolean)
                    Int::class -> runtime.createV8ValueInteger(value as Int)
                    Double::class -> runtime.createV8ValueDouble(value as Double)
                    Float::class -> runtime.createV8ValueDouble((value as Float).toDouble())
                    else -> (runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>(
                        "parse",
                        Json.encodeToString(value)
                    )
                }
            }

            // The promise is resolved first, and only then are the promise handle and the
            // converted value released.
            promise.resolve(result)
            promise.close()
            // An ObservableState keeps its js object open because the state still uses it. Every
            // other converted value is closed here, including a V8Value that cb returned itself.
            if (result !== (value as? ObservableState)?.js) result.close()
        } catch (e: Exception) {
            // Any exception from cb or from converting its result is logged, and the promise is
            // then rejected with that exception.
            CoreRuntime.log.error(e) { "❌ Promise execution failed entirely" }

            promise.reject(e)
            promise.close()
        }
    }

    // A clone is returned because the original handle is closed inside the coroutine once it is
    // settled.
    return promise.toClone()
}

/**
 * Suspends until Callback resumes the continuation, because this block never resumes it itself. A
 * temporary object gets Callback bound to it, and that object's resolve and reject properties are
 * passed to this object's then. If then throws, the exception propagates out of suspendCoroutine.
 */
suspend fun V8ValueObject.await(): V8Value = suspendCoroutine { continuation ->
    val callback = v8Runtime.createV8ValueObject()

    // bind registers Callback's members as properties of the temporary object, which is where the
    // resolve and reject lookups below come from.
    callback.bind(Callback(continuation))

    val resolve = callback.get<V8Value>("resolve")
    val reject = callback.get<V8Value>("reject")
    try {
        invokeVoid(
            "then",
            *arrayOf<V8Value>(
                resolve,
                reject
            )
        )
    } finally {
        // The finally block closes the local handles after then has received them, whether or not
        // then threw.
        resolve.close()
        reject.close()
        callback.close()
    }
}

/**
 * Schedules context on the main dispatcher with this function and its runtime. Script errors are
 * passed to the global onerror as an object whose error field holds the scripting error context,
 * and any other exception is only logged.
 */
fun V8ValueFunction.callback_context(context: (V8Runtime, V8ValueFunction) -> Unit) {
    val function = this
    val v8Runtime = function.v8Runtime
    MainScope().launch {
        // The closed check runs inside the coroutine because the function can be closed between
        // scheduling and running. A function that is closed by then is skipped without any log.
        if (!function.isClosed) try {
            context(v8Runtime, function)
        } catch (e: JavetExecutionException) {
            val error = v8Runtime.createV8ValueObject()
            error["error"] = e.scriptingError.context
            // If onerror itself throws, the sibling catch below does not handle it, and the
            // exception leaves the coroutine.
            v8Runtime.globalObject.invokeVoid("onerror", error)
        } catch (e: Exception) {
            CoreRuntime.log.error(e) { "❌ Scheduled callback failed" }
        }
    }
}

/**
 * Calls this function with itself as the receiver and the parameters as given, and returns the raw
 * V8 result without any conversion.
 */
fun V8ValueFunction.invoke(vararg parameters: Any): V8Value {
    return this.call<V8Value>(this, *parameters)
}

// Calls this JS function with [a] bridged to a V8 value and converts the result to R.
inline fun <reified R, reified A> V8Value.invoke(a: A): R {
    // The cast throws ClassCastException unless this is a V8ValueObject. The same object is passed
    // to functionCall both as the function and as its receiver.
    val function = this as V8ValueObject

    // Only the value created by JSON.parse is recorded here, so that it can be closed right after
    // the call.
    var parsedArg: V8Value? = null
    val bridged: V8Value = when {
        a == null -> v8Runtime.createV8ValueNull()
        A::class.java.superclass == ObservableState::class.java -> (a as ObservableState).js
        A::class == Unit::class -> v8Runtime.createV8ValueUndefined()
        A::class == V8Value::class -> a as V8Value
        A::class == V8ValueObject::class -> a as V8ValueObject
        A::class == String::class -> v8Runtime.createV8ValueString(a as String)
        A::class == Boolean::class -> v8Runtime.createV8ValueBoolean(a as Boolean)
        A::class == Int::class -> v8Runtime.createV8ValueInteger(a as Int)
        A::class == Double::class -> v8Runtime.createV8ValueDouble(a as Double)
        A::class == Float::class -> v8Runtime.createV8ValueDouble((a as Float).toDouble())
        else -> {
            // Encodes with the default Json instance. For example, a @Serializable Point(x = 1, y
            // = 2) becomes {"x":1,"y":2} and reaches JS as an object.
            val jsonStr = Json.encodeToString(Json.serializersModule.serializer<A>(), a)
            val jsonObj = v8Runtime.globalObject["JSON"] as V8ValueObject
            // The !! throws if parse yields null. The JSON global handle is closed as soon as the
            // parsed value is captured.
            jsonObj.invoke<V8Value>("parse", jsonStr)!!.also { parsedArg = it; jsonObj.close() }
        }
    }

    val result: V8Value = v8Runtime.v8Internal.functionCall(function, this, true, bridged)
    parsedArg?.close()
    val resultV8 = result as V8Value

    // When R is Any or Unit, the result is discarded and Unit is returned. For any other R, a null
    // or undefined result returns null before any type-specific branch runs.
    return when {
        R::class == Any::class -> Unit as R
        R::class == Unit::class -> Unit as R
        result.isNullOrUndefined -> null as R
        // R must declare a constructor that takes one V8ValueObject. It is called with null, and
        // the instance is then bridged to the returned object, so a missing constructor surfaces
        // as a reflection exception.
        R::class.java.superclass == ObservableState::class.java -> {
            val instance = R::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            instance.bridge(result as V8ValueObject)
            println("Created instance $instance")
            instance as R
        }
        // These branches rely on Javet's asString, asBoolean, asInt and asDouble coercion of the
        // V8 value, not on JSON decoding.
        R::class == String::class -> resultV8.asString() as R
        R::class == Boolean::class -> resultV8.asBoolean() as R
        R::class == Int::class -> resultV8.asInt() as R
        R::class == Double::class -> resultV8.asDouble() as R
        R::class == Float::class -> resultV8.asDouble().toFloat() as R
        // Accepts a JS string (encoded with toByteArray's default UTF-8), an ArrayBuffer or a
        // typed array, tried in that order. Any other value yields null.
        R::class == ByteArray::class -> (
            (resultV8 as? V8ValueString)?.value?.toByteArray()
                ?: (resultV8 as? V8ValueArrayBuffer)?.toBytes()
                ?: (resultV8 as? V8ValueTypedArray)?.toBytes()
        ) as R
        R::class == V8ValueObject::class -> result as R
        R::class == V8Value::class -> result as R
        // For an object result, the message property is read. The code falls back to toString when
        // the result is not an object or no message string is found.
        R::class == AppError::class -> {
            val obj = resultV8 as? V8ValueObject
            val message = obj?.getString("message") ?: resultV8.toString()
            AppError(message) as R
        }
        result.isNullOrUndefined -> null as R
        else -> {
            // Other types are decoded from the object's JSON text with the util json instance. A
            // primitive result paired with an unlisted R fails the V8ValueObject cast.
            val jsonStr = (result as V8ValueObject).toJsonString()!!
            json.decodeFromString(json.serializersModule.serializer<R>(), jsonStr)
        }
    }
}

/**
 * Invokes method on this object with no arguments and maps the result to R with the same table as
 * invoke. The cast throws ClassCastException unless this is a V8ValueObject.
 */
inline fun <reified R> V8Value.call(method: String): R {
    this as V8ValueObject
    val result = this.invoke<V8Value>(method, *emptyArray<V8Value>())
    val resultV8 = result as V8Value

    return when {
        R::class == Any::class -> Unit as R
        R::class == Unit::class -> Unit as R
        result.isNullOrUndefined -> null as R
        R::class.java.superclass == ObservableState::class.java -> {
            val instance = R::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            instance.bridge(result as V8ValueObject)
            println("Created instance $instance")
            instance as R
        }
        R::class == String::class -> resultV8.asString() as R
        R::class == Boolean::class -> resultV8.asBoolean() as R
        R::class == Int::class -> resultV8.asInt() as R
        R::class == Double::class -> resultV8.asDouble() as R
        // Unlike invoke, the Float branch here needs the result to be a V8ValueDouble, so any
        // other V8 value type throws ClassCastException.
        R::class == Float::class -> (resultV8 as V8ValueDouble).value.toFloat() as R
        R::class == ByteArray::class -> (
            (resultV8 as? V8ValueString)?.value?.toByteArray()
                ?: (resultV8 as? V8ValueArrayBuffer)?.toBytes()
                ?: (resultV8 as? V8ValueTypedArray)?.toBytes()
        ) as R
        R::class == V8ValueObject::class -> result as R
        R::class == V8Value::class -> result as R
        R::class == AppError::class -> {
            val obj = resultV8 as? V8ValueObject
            val message = obj?.getString("message") ?: resultV8.toString()
            AppError(message) as R
        }
        result.isNullOrUndefined -> null as R
        else -> {
            val jsonStr = (result as V8ValueObject).toJsonString()!!
            json.decodeFromString(json.serializersModule.serializer<R>(), jsonStr)
        }
    }
}

/**
 * Invokes method with no arguments only for its effect, and the returned V8 value is discarded.
 */
@Throws(JavetException::class)
fun V8Value.call_2(
    method: String,
) {
    this as V8ValueObject

    invoke<V8Value>(method, *emptyArray<V8Value>())
}


@Throws(
    JavetException::class,
    IllegalAccessException::class,
    InstantiationException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class,
)
/**
 * Invokes method with one argument, converted by its reified type A, and maps the result to R. The
 * rules match invoke, except that the Float branch needs a V8ValueDouble result.
 */
inline fun <reified R, reified A> V8Value.call(
    method: String,
    a: A,
): R {
    this as V8ValueObject

    // Holds the JSON.parse output so it can be closed right after invoke returns. It stays null
    // for every other argument branch.
    var parsedArg: V8Value? = null
    // The argument is converted before invoke runs, so a conversion failure, such as an A with no
    // serializer, throws before the JS method is reached.
    val result = invoke<V8Value>(method, when {
        a == null -> v8Runtime.createV8ValueNull()
        A::class.java.superclass == ObservableState::class.java -> {
            (a as ObservableState).js
        }
        A::class == Unit::class -> {
            v8Runtime.createV8ValueUndefined()
        }
        A::class == V8Value::class -> {
            a as V8Value
        }
        A::class == V8ValueObject::class -> {
            a as V8ValueObject
        }
        A::class == String::class -> {
            v8Runtime.createV8ValueString(a as String)
        }
        A::class == Boolean::class -> {
            v8Runtime.createV8ValueBoolean(a as Boolean)
        }
        A::class == Int::class -> {
            v8Runtime.createV8ValueInteger(a as Int)
        }
        A::class == Double::class -> {
            v8Runtime.createV8ValueDouble(a as Double)
        }
        A::class == Float::class -> {
            v8Runtime.createV8ValueDouble((a as Float).toDouble())
        }
        else -> {
            // kotlinx serialization needs a serializer for A. For example, listOf("a", "b") is
            // encoded as ["a","b"] and reaches JS as an array.
            val jsonString = Json.encodeToString(Json.serializersModule.serializer<A>(), a)

            val jsonObject = v8Runtime.globalObject["JSON"] as V8ValueObject

            jsonObject.invoke<V8Value>("parse", jsonString).also { parsedArg = it; jsonObject.close() }
        }
    })
    parsedArg?.close()
    when {
        R::class == Any::class -> {
            return Unit as R
        }
        R::class == Unit::class -> {
            return Unit as R
        }
        result.isNullOrUndefined -> {
            return null as R
        }
        R::class.java.superclass == ObservableState::class.java -> {
            // Subclasses are created unbound, then bridged to the returned JS object
            return (R::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null as V8ValueObject?) as ObservableState).also {
                it.bridge(result as V8ValueObject)
                println("Created instance $it")
            } as R
        }
        R::class == String::class -> {
            return result.asString() as R
        }
        R::class == Boolean::class -> {
            return result.asBoolean() as R
        }
        R::class == Int::class -> {
            return result.asInt() as R
        }
        R::class == Double::class -> {
            return result.asDouble() as R
        }
        R::class == Float::class -> {
            return (result as V8ValueDouble).value.toFloat() as R
        }
        R::class == ByteArray::class -> {
            return (
                (result as? V8ValueString)?.value?.toByteArray() ?:
                (result as? V8ValueArrayBuffer)?.toBytes() ?:
                (result as? V8ValueTypedArray)?.toBytes()
            ) as R
        }
        R::class == V8ValueObject::class -> {
            return result as R
        }
        R::class == V8Value::class -> {
            return result as R
        }
        R::class == AppError::class -> {
            return AppError(
                (result as? V8ValueObject)?.getString("message") ?: result.toString()
            ) as R
        }
        result.isNullOrUndefined -> {
            return null as R
        }
        else -> {
            // Decoding uses json's configuration, not the default Json used to encode
            // arguments.
            val json = utilJson
            return json.decodeFromString(
                json.serializersModule.serializer<R>(),
                (result as V8ValueObject).toJsonString()
            )
        }
    }
}

/**
 * Two-argument form with nullable arguments and a nullable result. Each argument is converted on
 * its own by the same rules as the other overloads, and only the values produced by JSON.parse are
 * collected for closing.
 */
inline fun <reified R : Any, reified A : Any, reified B : Any>V8Value.call(
    method: String,
    a: A?,
    b: B?
): R? {
    this as V8ValueObject

    // Collects only the JSON.parse results so they can be released after the call. Null, primitive
    // and passed-through values are not added.
    val parsedArgs = mutableListOf<V8Value>()
    // A null argument becomes JS null whatever A is, so A's class is only checked for non-null
    // values.
    val argA = if (a == null) {
        this.v8Runtime.createV8ValueNull()
    } else if (A::class.java.superclass == ObservableState::class.java) {
        (a as ObservableState).js
    } else when (A::class) {
        Unit::class -> this.v8Runtime.createV8ValueUndefined()
        V8Value::class -> a as V8Value
        V8ValueObject::class -> a as V8ValueObject
        String::class -> this.v8Runtime.createV8ValueString(a as String)
        Boolean::class -> this.v8Runtime.createV8ValueBoolean(a as Boolean)
        Int::class -> this.v8Runtime.createV8ValueInteger(a as Int)
        Double::class -> this.v8Runtime.createV8ValueDouble(a as Double)
        Float::class -> this.v8Runtime.createV8ValueDouble((a as Float).toDouble())
        else -> {
            // use closes the JSON global handle after parse, and also adds the parsed value to
            // parsedArgs.
            val jsonString = Json.encodeToString(Json.serializersModule.serializer<A>(), a)
            (this.v8Runtime.globalObject["JSON"] as V8ValueObject).use { it.invoke<V8Value>(
                "parse",
                jsonString
            ) }.also { parsedArgs += it }
        }
    }

    val argB = if (b == null) {
        this.v8Runtime.createV8ValueNull()
    } else if (B::class.java.superclass == ObservableState::class.java) {
        (b as ObservableState).js
    } else when (B::class) {
        Unit::class -> this.v8Runtime.createV8ValueUndefined()
        V8Value::class -> b as V8Value
        V8ValueObject::class -> b as V8ValueObject
        String::class -> this.v8Runtime.createV8ValueString(b as String)
        Boolean::class -> this.v8Runtime.createV8ValueBoolean(b as Boolean)
        Int::class -> this.v8Runtime.createV8ValueInteger(b as Int)
        Double::class -> this.v8Runtime.createV8ValueDouble(b as Double)
        Float::class -> this.v8Runtime.createV8ValueDouble((b as Float).toDouble())
        else -> {
            val jsonString = Json.encodeToString(Json.serializersModule.serializer<B>(), b)
            (this.v8Runtime.globalObject["JSON"] as V8ValueObject).use { it.invoke<V8Value>(
                "parse",
                jsonString
            ) }.also { parsedArgs += it }
        }
    }

    // Call the method and get the result directly
    val result = invoke<V8Value>(method, argA, argB)
    // Parsed arguments are closed only after invoke returns, because V8 reads them during the
    // call.
    parsedArgs.forEach { it.close() }

    // When R is Unit or Any, the result is discarded. Otherwise a null or undefined result maps to
    // null before any conversion.
    return when (R::class) {
        Unit::class, Any::class -> {
            Unit as R
        }

        else -> {
            if (result.isNullOrUndefined()) {
                null
            } else {
                // The same direct-superclass check as for the arguments: only immediate subclasses
                // of ObservableState are rebuilt and bridged.
                if (R::class.java.superclass == ObservableState::class.java) {
                    val instance = R::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null) // don't bridge within constructor
                    val observableState = instance as ObservableState

                    observableState.bridge(result as V8ValueObject)
                    println("Created instance $observableState")
                    observableState as R
                } else {
                    when (R::class) {
                        String::class -> result.asString() as R
                        Boolean::class -> result.asBoolean() as R
                        Int::class -> result.asInt() as R
                        Double::class -> result.asDouble() as R
                        // Float needs a V8ValueDouble result, and any other V8 value type throws
                        // ClassCastException.
                        Float::class -> (result as V8ValueDouble).value.toFloat() as R
                        ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray()
                            ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)
                                ?.toBytes()) as R
                        V8ValueObject::class -> result as V8ValueObject as R
                        V8Value::class -> result as R
                        AppError::class -> {
                            val message = (result as? V8ValueObject)?.getString("message")
                                ?: result.toString()
                            AppError(message) as R
                        }

                        else -> {
                            if (result.isNullOrUndefined()) {
                                null
                            } else {
                                val jsonString =
                                    (result as V8ValueObject).toJsonString()

                                json.decodeFromString(
                                    json.serializersModule.serializer<R>(),
                                    jsonString
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Invokes [method] on this JS object with three arguments converted to V8 values
 * and converts the returned value to [R].
 */
inline fun <reified R : Any, reified A : Any, reified B : Any, reified C : Any>  V8Value.call(
  method: String,
  a: A?,
  b: B?,
  c: C?
): R? {
  val `object` = this as V8ValueObject
  // The slots are filled in the order a, b, c, so a failure while converting b or c happens after
  // the earlier values were already created.
  val args = arrayOfNulls<V8Value>(3).apply {
    this[0] = when {
      a == null -> v8Runtime.createV8ValueNull()
      A::class.java.superclass == ObservableState::class.java -> (a as ObservableState).js as V8Value
      A::class == Unit::class -> v8Runtime.createV8ValueUndefined()
      A::class == V8Value::class -> a as V8Value
      A::class == V8ValueObject::class -> a as V8ValueObject
      A::class == String::class -> v8Runtime.createV8ValueString(a as String)
      A::class == Boolean::class -> v8Runtime.createV8ValueBoolean(a as Boolean)
      A::class == Int::class -> v8Runtime.createV8ValueInteger(a as Int)
      A::class == Double::class -> v8Runtime.createV8ValueDouble(a as Double)
      A::class == Float::class -> v8Runtime.createV8ValueDouble((a as Float).toDouble())
      else -> (v8Runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString(Json.serializersModule.serializer<A>(), a))
    } as V8Value
    this[1] = when {
      b == null -> v8Runtime.createV8ValueNull()
      B::class.java.superclass == ObservableState::class.java -> (b as ObservableState).js as V8Value
      B::class == Unit::class -> v8Runtime.createV8ValueUndefined()
      B::class == V8Value::class -> b as V8Value
      B::class == V8ValueObject::class -> b as V8ValueObject
      B::class == String::class -> v8Runtime.createV8ValueString(b as String)
      B::class == Boolean::class -> v8Runtime.createV8ValueBoolean(b as Boolean)
      B::class == Int::class -> v8Runtime.createV8ValueInteger(b as Int)
      B::class == Double::class -> v8Runtime.createV8ValueDouble(b as Double)
      B::class == Float::class -> v8Runtime.createV8ValueDouble((b as Float).toDouble())
      else -> (v8Runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString(Json.serializersModule.serializer<B>(), b))
    } as V8Value
    this[2] = when {
      c == null -> v8Runtime.createV8ValueNull()
      C::class.java.superclass == ObservableState::class.java -> (c as ObservableState).js as V8Value
      C::class == Unit::class -> v8Runtime.createV8ValueUndefined()
      C::class == V8Value::class -> c as V8Value
      C::class == V8ValueObject::class -> c as V8ValueObject
      C::class == String::class -> v8Runtime.createV8ValueString(c as String)
      C::class == Boolean::class -> v8Runtime.createV8ValueBoolean(c as Boolean)
      C::class == Int::class -> v8Runtime.createV8ValueInteger(c as Int)
      C::class == Double::class -> v8Runtime.createV8ValueDouble(c as Double)
      C::class == Float::class -> v8Runtime.createV8ValueDouble((c as Float).toDouble())
      else -> (v8Runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString(Json.serializersModule.serializer<C>(), c))
    } as V8Value
  }
  // The spread passes the three converted values to method by position.
  val result = `object`.invoke<V8Value>(method, *args)
  return when {
    R::class == Any::class -> Unit as R
    R::class == Unit::class -> Unit as R
    // A null or undefined result gives null for every R except Any and Unit, which were handled
    // just above.
    result.isNullOrUndefined() -> null
    R::class.java.superclass == ObservableState::class.java -> (R::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
      this.bridge(result as V8ValueObject)
      println("Created instance $this")
    } as R
    R::class == String::class -> result.asString() as R
    R::class == Boolean::class -> result.asBoolean() as R
    R::class == Int::class -> result.asInt() as R
    R::class == Double::class -> result.asDouble() as R
    R::class == Float::class -> ((result as V8ValueDouble).value as Number).toDouble().toFloat() as R
    R::class == ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray() ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()) as R?
    R::class == V8ValueObject::class -> result as R
    R::class == V8Value::class -> result as R
    R::class == AppError::class -> AppError(
      (result as? V8ValueObject)?.getString("message") ?: result.toString()
    ) as R

    else -> if (result.isNullOrUndefined()) null else utilJson.decodeFromString(
      utilJson.serializersModule.serializer<R>(),
      (result as V8ValueObject).toJsonString()
    )
  }
}

// Wraps a Kotlin function as a V8 callback. It converts the two incoming V8 values into Kotlin
// objects, calls the function, and converts the result back into a V8 value.
inline fun <reified R, reified A, reified B> Function(crossinline fn: (A, B) -> R): V8Value {
    // DirectCallNoThisAndResult means the JS receiver is not passed in and the callable must
    // return a V8 value, which matches the NoThisAndResult interface used below.
    val callbackType = JavetCallbackType.DirectCallNoThisAndResult

    val callback = object : IJavetDirectCallable.NoThisAndResult<Exception> {
        override fun call(vararg values: V8Value): V8Value {
            // The runtime is read from CoreRuntime each time the function is called, not when
            // Function ran, and !! throws if it is null at that moment.
            val runtime = CoreRuntime.runtime!!

            // Indexes 0 and 1 are read from the incoming values, so the JS caller must pass at
            // least two arguments.
            val argAValue = values.toList()[0]
            // When A is Any or Unit, the incoming value is ignored and fn receives Unit. Otherwise
            // a null or undefined value becomes null before any type check.
            val argA: A = when (A::class) {
                Any::class -> Unit
                Unit::class -> Unit

                else -> if (argAValue == null || argAValue.isNullOrUndefined()) {
                    null
                } else if (A::class.java.superclass == ObservableState::class.java) {
                    // The ObservableState is built through its V8ValueObject constructor with null
                    // and then bridged to the incoming object, the same way the call overloads
                    // rebuild results.
                    val v: ObservableState = A::class.java
                        .getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null as V8ValueObject?) as ObservableState

                    v.bridge(argAValue as V8ValueObject)
                    println("Created instance $v")
                    v
                } else when (A::class) {
                    String::class -> argAValue.asString()
                    Boolean::class -> argAValue.asBoolean()
                    Int::class -> argAValue.asInt()
                    Double::class -> argAValue.asDouble()
                    // Float needs the JS number to arrive as a V8ValueDouble, and any other V8
                    // value type throws ClassCastException.
                    Float::class -> (argAValue as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (argAValue as? V8ValueString)?.value?.toByteArray()
                        ?: (argAValue as? V8ValueArrayBuffer)?.toBytes()
                        ?: (argAValue as? V8ValueTypedArray)?.toBytes()
                    V8ValueObject::class -> argAValue as V8ValueObject
                    V8Value::class -> argAValue
                    AppError::class -> {
                        val arg = argAValue as? V8ValueObject
                        AppError(
                            message = arg?.getString("message") ?: argAValue.toString(),
                        )
                    }
                    else -> if (argAValue.isNullOrUndefined()) {
                        null
                    } else {
                        // Other types are decoded from the object's JSON text with the util json
                        // instance. For example, {x: 1} becomes a @Serializable class with x = 1.
                        val json = (argAValue as V8ValueObject).toJsonString()
                        tv.dorromex.runtime.util.json.decodeFromString<A>(json)
                    }
                }
            } as A

            // B follows the same rules as A, including the Unit and Any case, the null handling
            // and the JSON fallback.
            val argBValue = values.toList()[1]
            val argB: B = when (B::class) {
                Unit::class -> Unit
                Any::class -> Unit

                else -> if (argBValue == null || argBValue.isNullOrUndefined()) {
                    null
                } else if (B::class.java.superclass == ObservableState::class.java) {
                    val v: ObservableState = B::class.java
                        .getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null as V8ValueObject?) as ObservableState

                    v.bridge(argBValue as V8ValueObject)
                    println("Created instance $v")
                    v
                } else when (B::class) {
                    String::class -> argBValue.asString()
                    Boolean::class -> argBValue.asBoolean()
                    Int::class -> argBValue.asInt()
                    Double::class -> argBValue.asDouble()
                    Float::class -> (argBValue as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (argBValue as? V8ValueString)?.value?.toByteArray()
                        ?: (argBValue as? V8ValueArrayBuffer)?.toBytes()
                        ?: (argBValue as? V8ValueTypedArray)?.toBytes()
                    V8ValueObject::class -> argBValue as V8ValueObject
                    V8Value::class -> argBValue
                    AppError::class -> {
                        val arg = argBValue as? V8ValueObject
                        AppError(
                            message = arg?.getString("message") ?: argBValue.toString(),
                        )
                    }
                    else -> if (argBValue.isNullOrUndefined()) {
                        null
                    } else {
                        val json = (argBValue as V8ValueObject).toJsonString()
                        tv.dorromex.runtime.util.json.decodeFromString<B>(json)
                    }
                }
            } as B

            val result = fn(argA, argB)

            // The result is converted back the same way Promise does it: null becomes JS null, an
            // ObservableState returns its own js object, and unlisted types go through
            // Json.encodeToString and JSON.parse.
            return when {
                result == null -> runtime.createV8ValueNull()
                R::class.java.superclass == ObservableState::class.java -> (result as ObservableState).js
                else -> {
                    when (R::class) {
                        Unit::class -> runtime.createV8ValueUndefined()
                        V8Value::class -> result as V8Value
                        V8ValueObject::class -> result as V8ValueObject
                        String::class -> runtime.createV8ValueString(result as String)
                        Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
                        Int::class -> runtime.createV8ValueInteger(result as Int)
                        Double::class -> runtime.createV8ValueDouble((result as Double).toDouble())
                        Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
                        else -> {
                            val json = Json.encodeToString<R>(result)
                            val jsonGlobal = runtime.globalObject.get<V8Value>("JSON") as V8ValueObject
                            val parsed: V8Value = jsonGlobal("parse", json)
                            // Only the JSON global handle is closed here. The parsed value is
                            // handed back to V8 as the call result.
                            jsonGlobal.close()
                            parsed
                        }
                    }
                }
            }
        }
    }

    // The callback is registered under the name fn. The created function belongs to
    // CoreRuntime.runtime as it is at this moment, which the callback reads again each time it is
    // called.
    return CoreRuntime.runtime!!.createV8ValueFunction(
        JavetCallbackContext("fn", callbackType, callback),
    )
}
