/*
 * Bridges a JavaScript call made through Javet into the Kotlin clear_cookies method of
 * ExtractorsPlatformNative and gives undefined back to the script. call reads three positional V8
 * arguments and converts each one through the same type-dispatch block. Each block is steered by a
 * fixed KClass: String for the first argument and V8Value for the other two. Once all three are
 * converted, clear_cookies runs, and its Unit result is mapped back to a V8 value through a second
 * dispatch on the result type. Every step runs with CoreRuntime.runtime as the receiver, so that
 * runtime must be set before the callable is invoked.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// Converts the three JS arguments to their Kotlin types and forwards them to clear_cookies.
class ClearCookiesCallable(
    private val nativeState: ExtractorsPlatformNative,
) : IJavetDirectCallable.NoThisAndResult<Exception> {

    /**
     * The run block makes the runtime the receiver, so createV8ValueUndefined and globalObject
     * below resolve against it. Each return@run leaves this block and becomes the result of call.
     */
    override fun call(vararg values: V8Value?): V8Value? = CoreRuntime.runtime!!.run {
        // Indexing into values throws IndexOutOfBoundsException when the script passes fewer than
        // three arguments. This happens before any conversion takes place.
        var accessCookiesValue = values.toList()[0] as V8Value?
        val accessCookiesType: KClass<*> = String::class
        // With the type fixed to String, the Any/Unit branch is never taken. Control goes to the
        // null check, skips the ObservableState test because String's superclass is Object, and
        // then reaches asString().
        val accessCookies: Any = when (accessCookiesType) {
            // Types Any or Unit would ignore the argument entirely and store Unit in its place.
            Any::class, Unit::class -> Unit
            else -> {
                // A JS null or undefined is rejected up front with a Kotlin-style
                // NullPointerException, so none of the branches below ever sees a missing value.
                if (accessCookiesValue == null || accessCookiesValue.isNullOrUndefined()) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                }
                // The reflective path is used only for Kotlin state classes that directly extend
                // ObservableState. It builds one with a null V8ValueObject and then binds it to
                // the JS object through bridge.
                if (String::class.java.superclass == ObservableState::class.java) {
                    val state = String::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null) as ObservableState<*>
                    state.bridge(accessCookiesValue as V8ValueObject)
                    println("Created instance $state")
                    state
                } else when (accessCookiesType) {
                    // For example, a JS string "a=1" becomes the Kotlin String "a=1". If
                    // asString() returns null, the same NullPointerException is thrown.
                    String::class -> accessCookiesValue.asString()
                        ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                    Boolean::class -> accessCookiesValue.asBoolean()
                    Int::class -> accessCookiesValue.asInt()
                    Double::class -> accessCookiesValue.asDouble()
                    Float::class -> (accessCookiesValue as V8ValueDouble).value.toFloat()
                    // Byte input is tried in order: a JS string is encoded to UTF-8 bytes, then an
                    // ArrayBuffer is copied, then a typed array is copied. Any other value throws.
                    ByteArray::class -> (accessCookiesValue as? V8ValueString)?.value?.encodeToByteArray()
                        ?: (accessCookiesValue as? V8ValueArrayBuffer)?.toBytes()
                        ?: (accessCookiesValue as? V8ValueTypedArray)?.toBytes()
                        ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                    V8ValueObject::class -> accessCookiesValue as V8ValueObject
                    V8Value::class -> accessCookiesValue
                    // An error object supplies its message property. Any other value falls back to
                    // its toString().
                    AppError::class -> AppError((accessCookiesValue as? V8ValueObject)?.getString("message") ?: accessCookiesValue.toString())
                    else -> {
                        if (accessCookiesValue.isNullOrUndefined()) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                        }
                        // In the fallback branch, the object is serialized to JSON in V8 and then
                        // decoded by kotlinx.serialization into the target type.
                        json.decodeFromString<String>((accessCookiesValue as V8ValueObject).toJsonString()!!)
                    }
                }
            }
        }
        // The second argument goes through the same dispatch. Because its type is fixed to
        // V8Value, it is checked for null or undefined and then passed on as it is.
        var externalExtractorIdValue = values.toList()[1] as V8Value?
        val externalExtractorIdType: KClass<*> = V8Value::class
        // The null and undefined check also applies here, so a missing second argument throws even
        // though no conversion happens.
        val externalExtractorId: Any = when (externalExtractorIdType) {
            Any::class, Unit::class -> Unit
            else -> {
                if (externalExtractorIdValue == null || externalExtractorIdValue.isNullOrUndefined()) {
                    throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                }
                if (V8Value::class.java.superclass == ObservableState::class.java) {
                    val state = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null) as ObservableState<*>
                    state.bridge(externalExtractorIdValue as V8ValueObject)
                    println("Created instance $state")
                    state
                } else when (externalExtractorIdType) {
                    String::class -> externalExtractorIdValue.asString()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    Boolean::class -> externalExtractorIdValue.asBoolean()
                    Int::class -> externalExtractorIdValue.asInt()
                    Double::class -> externalExtractorIdValue.asDouble()
                    Float::class -> (externalExtractorIdValue as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (externalExtractorIdValue as? V8ValueString)?.value?.encodeToByteArray()
                        ?: (externalExtractorIdValue as? V8ValueArrayBuffer)?.toBytes()
                        ?: (externalExtractorIdValue as? V8ValueTypedArray)?.toBytes()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    V8ValueObject::class -> externalExtractorIdValue as V8ValueObject
                    // The V8Value branch returns the JS handle without copying or converting it.
                    // clear_cookies therefore receives the live V8 reference.
                    V8Value::class -> externalExtractorIdValue
                    AppError::class -> AppError((externalExtractorIdValue as? V8ValueObject)?.getString("message") ?: externalExtractorIdValue.toString())
                    else -> {
                        if (externalExtractorIdValue.isNullOrUndefined()) {
                            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                        }
                        json.decodeFromString<V8Value>((externalExtractorIdValue as V8ValueObject).toJsonString()!!)
                    }
                }
            }
        }
        // The third argument is handled exactly like the second: it is read from index 2, checked
        // for null or undefined, and passed through as a V8Value.
        var revealValue = values.toList()[2] as V8Value?
        val revealType: KClass<*> = V8Value::class
        // As with the second argument, declaring V8Value as the target means the converted value
        // is the original handle.
        val reveal: Any = when (revealType) {
            Any::class, Unit::class -> Unit
            else -> {
                if (revealValue == null || revealValue.isNullOrUndefined()) {
                    throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                }
                if (V8Value::class.java.superclass == ObservableState::class.java) {
                    val state = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null) as ObservableState<*>
                    state.bridge(revealValue as V8ValueObject)
                    println("Created instance $state")
                    state
                } else when (revealType) {
                    String::class -> revealValue.asString()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    Boolean::class -> revealValue.asBoolean()
                    Int::class -> revealValue.asInt()
                    Double::class -> revealValue.asDouble()
                    Float::class -> (revealValue as V8ValueDouble).value.toFloat()
                    ByteArray::class -> (revealValue as? V8ValueString)?.value?.encodeToByteArray()
                        ?: (revealValue as? V8ValueArrayBuffer)?.toBytes()
                        ?: (revealValue as? V8ValueTypedArray)?.toBytes()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    V8ValueObject::class -> revealValue as V8ValueObject
                    V8Value::class -> revealValue
                    AppError::class -> AppError((revealValue as? V8ValueObject)?.getString("message") ?: revealValue.toString())
                    else -> {
                        if (revealValue.isNullOrUndefined()) {
                            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                        }
                        json.decodeFromString<V8Value>((revealValue as V8ValueObject).toJsonString()!!)
                    }
                }
            }
        }

        // The value returned by also is discarded. The block exists only so clear_cookies runs
        // after all three arguments have passed their checks, with each Any narrowed back to its
        // declared type.
        reveal.also {
            nativeState.clear_cookies(
                accessCookies as String,
                externalExtractorId as V8Value,
                it as V8Value
            )
        }

        // clear_cookies returns nothing, so Unit is the value that is mapped back to JavaScript.
        Unit.let {
            // Unit's superclass is Object, so this state-unwrapping path is skipped for this
            // callable.
            if (Unit::class.java.superclass == ObservableState::class.java) {
                return@run (it as Any as ObservableState<*>).js as V8Value
            }
            // Fixing the result type to Unit selects the first branch, so every successful call
            // returns undefined to the script.
            val resultType: KClass<*> = Unit::class
            return@run when (resultType) {
                // The undefined value is created by the current runtime, so the script receives a
                // value owned by that same runtime.
                Unit::class -> createV8ValueUndefined()
                V8Value::class -> it as Any as V8Value
                V8ValueObject::class -> it as Any as V8ValueObject
                String::class -> createV8ValueString(it as Any as String)
                Boolean::class -> createV8ValueBoolean(it as Any as Boolean)
                Int::class -> createV8ValueInteger(it as Any as Int)
                Double::class -> createV8ValueDouble(it as Any as Double)
                Float::class -> createV8ValueDouble((it as Any as Float).toDouble())
                else -> (globalObject["JSON"] as V8ValueObject).invoke<V8Value>("parse",
                    Json.encodeToString(it)
                )!!
            }
        }
    }
}
