package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Each setter pushes the new value into the matching script-side state before storing it locally,
 * so both sides hold the same value.
 */
open class NavigationViewModel : ObservableState() {

    // Unless the state is locked, passes the new value to the script-side
    // `$showing_history` state through its `update` function, then stores it locally.
    fun setShowing_history(
        v: HistoryState?
    ) {
        // When locked, the script is not told of the change, but the local value is still stored
        // below.
        if (!locked.get()!!) {
            // The script must expose `$showing_history` as an object, or this cast throws.
            val target = js.get<V8Value>("${'$'}showing_history") as V8ValueObject
            target.invoke<V8Value>(
                "update",
                run {
                    val runtime = target.v8Runtime
                    when {
                        // Kotlin null is sent as JS null, not undefined.
                        v == null -> runtime.createV8ValueNull()
                        // Only a class whose direct superclass is ObservableState is passed as its
                        // bridged `js` object. Deeper subclasses fall through to JSON
                        // serialization.
                        HistoryState::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js
                        HistoryState::class == Unit::class -> runtime.createV8ValueUndefined()
                        HistoryState::class == V8Value::class -> v as V8Value
                        HistoryState::class == V8ValueObject::class -> v as V8ValueObject
                        HistoryState::class == String::class -> runtime.createV8ValueString(v as String)
                        HistoryState::class == Boolean::class -> runtime.createV8ValueBoolean(v as Boolean)
                        HistoryState::class == Int::class -> runtime.createV8ValueInteger(v as Int)
                        HistoryState::class == Double::class -> runtime.createV8ValueDouble(v as Double)
                        // JS has one number type, so Float is widened to a double.
                        HistoryState::class == Float::class -> runtime.createV8ValueDouble((v as Float).toDouble())
                        else -> (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>(
                            "parse",
                            Json.encodeToString<HistoryState?>(v)
                        )!!
                    }
                }
            ).let { value ->
                when (Unit::class) {
                    Any::class -> Unit
                    // The expected result type is Unit, so this branch is the one taken and the
                    // value `update` returns is dropped.
                    Unit::class -> Unit
                    else -> {
                        if (value.isNullOrUndefined) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        if (Unit::class.java.superclass == ObservableState::class.java) {
                            val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            instance.bridge(value as V8ValueObject)
                            println("Created instance $instance")
                            instance as Unit
                        } else when (Unit::class) {
                            String::class -> value.asString() as Unit
                            Boolean::class -> value.asBoolean() as Unit
                            Int::class -> value.asInt() as Unit
                            Double::class -> value.asDouble() as Unit
                            Float::class -> (value as V8ValueDouble).value.toFloat() as Unit
                            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()) as Unit
                            V8ValueObject::class -> (value as V8ValueObject) as Unit
                            V8Value::class -> value as Unit
                            AppError::class -> {
                                val message = ((value as? V8ValueObject)?.getString("message") ?: value.toString())
                                AppError(message) as Unit
                            }
                            else -> {
                                if (value.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                } else {
                                    val jsonString = (value as V8ValueObject).toJsonString()!!
                                    json.decodeFromString<Unit>(jsonString)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs even when locked. If `update` threw above, this is never reached and the local
        // value stays unchanged.
        return set_showing_history(v)
    }

    /**
     * Reads only the local copy. The script-side `$showing_browse` is not consulted.
     */
    fun getShowing_browse(
    ): BrowseViewModel? =
        get_showing_browse()

    // Unless the state is locked, passes the new value to the script-side
    // `$showing_browse` state through its `update` function, then stores it locally.
    fun setShowing_browse(
        v: BrowseViewModel?
    ) {
        // Same flow as setShowing_history. When locked, the script is skipped and only the local
        // value changes.
        if (!locked.get()!!) {
            // The script must expose `$showing_browse` as an object, or this cast throws.
            val target = js.get<V8Value>("${'$'}showing_browse") as V8ValueObject
            target.invoke<V8Value>(
                "update",
                run {
                    val runtime = target.v8Runtime
                    when {
                        v == null -> runtime.createV8ValueNull()
                        // Only a direct ObservableState subclass is passed as its live `js`
                        // object. Anything else goes through JSON, so the script receives a parsed
                        // copy.
                        BrowseViewModel::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js
                        BrowseViewModel::class == Unit::class -> runtime.createV8ValueUndefined()
                        BrowseViewModel::class == V8Value::class -> v as V8Value
                        BrowseViewModel::class == V8ValueObject::class -> v as V8ValueObject
                        BrowseViewModel::class == String::class -> runtime.createV8ValueString(v as String)
                        BrowseViewModel::class == Boolean::class -> runtime.createV8ValueBoolean(v as Boolean)
                        BrowseViewModel::class == Int::class -> runtime.createV8ValueInteger(v as Int)
                        BrowseViewModel::class == Double::class -> runtime.createV8ValueDouble(v as Double)
                        BrowseViewModel::class == Float::class -> runtime.createV8ValueDouble((v as Float).toDouble())
                        else -> (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>(
                            "parse",
                            Json.encodeToString<BrowseViewModel?>(v)
                        )!!
                    }
                }
            ).let { value ->
                when (Unit::class) {
                    Any::class -> Unit
                    // `update`'s result is discarded because the expected type is Unit.
                    Unit::class -> Unit
                    else -> {
                        if (value.isNullOrUndefined) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        if (Unit::class.java.superclass == ObservableState::class.java) {
                            val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            instance.bridge(value as V8ValueObject)
                            println("Created instance $instance")
                            instance as Unit
                        } else when (Unit::class) {
                            String::class -> value.asString() as Unit
                            Boolean::class -> value.asBoolean() as Unit
                            Int::class -> value.asInt() as Unit
                            Double::class -> value.asDouble() as Unit
                            Float::class -> (value as V8ValueDouble).value.toFloat() as Unit
                            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()) as Unit
                            V8ValueObject::class -> (value as V8ValueObject) as Unit
                            V8Value::class -> value as Unit
                            AppError::class -> {
                                val message = ((value as? V8ValueObject)?.getString("message") ?: value.toString())
                                AppError(message) as Unit
                            }
                            else -> {
                                if (value.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                } else {
                                    val jsonString = (value as V8ValueObject).toJsonString()!!
                                    json.decodeFromString<Unit>(jsonString)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Stored locally only after the script accepted the update. An exception from `update`
        // leaves the old value in place.
        return set_showing_browse(v)
    }

}
