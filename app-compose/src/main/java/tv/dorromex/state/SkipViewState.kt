/*
 * Mirrors two JS-side observable values, a nullable Skip and a Boolean, as Compose state and keeps
 * the Kotlin and JS sides in step. Kotlin writes go through the property setters, which convert
 * the value to a V8 value and call the JS value's update before storing it locally. JS changes
 * arrive through the handler objects that bind subscribes. Their test callbacks set the shared
 * locked flag, so the setters store the value without pushing it back. The setters, bind and
 * perform all work through the inherited js object, which the constructors set up through bridge.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

open class SkipViewState: ObservableState {


    /**
     * Reads come from the Compose-backed field, so composables that read active recompose whenever
     * either side changes it.
     */
    var active: Skip?
        get() {
            return _active
        }
        set(value) {
            // Changes coming from the JS side hold the lock and are not pushed back
            if (locked.get() as Boolean == false) {
                val js = js.get("\$active") as V8ValueObject
                // Null becomes JS null, and a Skip that directly extends ObservableState is passed
                // as its own JS object; any other Skip that is not one of the listed primitive or
                // V8 types is JSON-encoded with its serializer and rebuilt in JS with JSON.parse.
                val value1: V8Value = if (value == null) {
                    js.v8Runtime.createV8ValueNull()
                } else {
                    if (`Skip`::class.java.superclass == ObservableState::class.java) {
                        val syncState: ObservableState = value as ObservableState
                        syncState.js
                    } else {
                        when {
                            `Skip`::class == Unit::class -> {
                                js.v8Runtime.createV8ValueUndefined()
                            }
                            `Skip`::class == V8Value::class -> {
                                value as V8Value
                            }
                            `Skip`::class == V8ValueObject::class -> {
                                value as V8ValueObject
                            }
                            `Skip`::class == String::class -> {
                                js.v8Runtime.createV8ValueString(value as String)
                            }
                            `Skip`::class == Boolean::class -> {
                                js.v8Runtime.createV8ValueBoolean(value as Boolean)
                            }
                            `Skip`::class == Int::class -> {
                                js.v8Runtime.createV8ValueInteger(value as Int)
                            }
                            `Skip`::class == Double::class -> {
                                js.v8Runtime.createV8ValueDouble(value as Double)
                            }
                            `Skip`::class == Float::class -> {
                                js.v8Runtime.createV8ValueDouble((value as Float).toDouble())
                            }
                            else -> {
                                (js.v8Runtime.globalObject["JSON"] as V8ValueObject).use { it.invoke<V8Value>("parse", Json.encodeToString(Skip.serializer().nullable, value)) }
                            }
                        }
                    }
                }
                val result: V8Value = js.invoke<V8Value>("update", value1)
                if (Unit::class != Unit::class) {
                    if (result.isNullOrUndefined == true) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    } else {
                    }
                }
                result.close()
                value1.close()
                js.close()
            } else {
            }
            // Written last and on both the locked and unlocked paths, so Compose state follows
            // JS-originated changes as well as Kotlin ones.
            _active = value
        }
    /**
     * Compose snapshot state that stays null until JS or Kotlin sets a value.
     */
    private var _active: Skip? by mutableStateOf(null)

    var active_without_interface: Boolean
        get() {
            return _active_without_interface
        }
        set(value) {
            // Changes coming from the JS side hold the lock and are not pushed back
            if (locked.get() as Boolean == false) {
                val js = js.get("\$active_without_interface") as V8ValueObject
                val value1: V8Value = if (Boolean::class.java.superclass == ObservableState::class.java) {
                    val syncState: ObservableState = value as ObservableState
                    syncState.js
                } else {
                    when {
                        Boolean::class == Unit::class -> {
                            js.v8Runtime.createV8ValueUndefined()
                        }
                        Boolean::class == V8Value::class -> {
                            value as V8Value
                        }
                        Boolean::class == V8ValueObject::class -> {
                            value as V8ValueObject
                        }
                        Boolean::class == String::class -> {
                            js.v8Runtime.createV8ValueString(value as String)
                        }
                        // This is the branch taken for this property: setting true sends the JS
                        // boolean true to update on $active_without_interface.
                        Boolean::class == Boolean::class -> {
                            js.v8Runtime.createV8ValueBoolean(value as Boolean)
                        }
                        Boolean::class == Int::class -> {
                            js.v8Runtime.createV8ValueInteger(value as Int)
                        }
                        Boolean::class == Double::class -> {
                            js.v8Runtime.createV8ValueDouble(value as Double)
                        }
                        Boolean::class == Float::class -> {
                            js.v8Runtime.createV8ValueDouble((value as Float).toDouble())
                        }
                        else -> {
                            (js.v8Runtime.globalObject["JSON"] as V8ValueObject).use { it.invoke<V8Value>("parse", Json.encodeToString(Boolean.serializer(), value)) }
                        }
                    }
                }
                val result: V8Value = js.invoke<V8Value>("update", value1)
                if (Unit::class != Unit::class) {
                    if (result.isNullOrUndefined == true) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    } else {
                    }
                }
                result.close()
                value1.close()
                js.close()
            } else {
            }
            _active_without_interface = value
        }
    /**
     * Starts false, so composables see false until the first update from either side.
     */
    private var _active_without_interface: Boolean by mutableStateOf(false)

    /**
     * Passes CoreRuntime the runtime class's simple name, so a subclass passes its own name, and
     * bridges this instance to the object handed back to the callback.
     */
    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) {
            bridge(it)
        }
    }

    /**
     * Wraps a JS object that already exists instead of asking CoreRuntime to create one; the
     * argument may be null.
     */
    constructor(value: V8ValueObject?) : super() {
        bridge((value))
    }

    override fun bind(value: V8ValueObject) {
        val ob = this
        // Subscribe a handler object's "test" callback to each JS-side state
        SkipViewStateBind1(ob, this).let {
            val handler = (ob.js.v8Runtime.createV8ValueObject()).toClone<V8ValueObject>()
            val result = handler.bind(it)
            val value_outer = ob.js["\$active"] as V8ValueObject
            val value_send: V8Value = (handler["test"] as V8ValueObject).toClone<V8Value>() ?: value_outer.v8Runtime.createV8ValueNull()
            val result2: V8Value = value_outer.invoke("sink", value_send)
        }
        SkipViewStateBind2(ob, this).let {
            val handler = (ob.js.v8Runtime.createV8ValueObject()).toClone<V8ValueObject>()
            val result = handler.bind(it)
            val value_outer = ob.js["\$active_without_interface"] as V8ValueObject
            val value_send: V8Value = (handler["test"] as V8ValueObject).toClone<V8Value>() ?: value_outer.v8Runtime.createV8ValueNull()
            val result2: V8Value = value_outer.invoke("sink", value_send)
        }
    }

    /**
     * Calls the JS object's perform with no arguments and returns its result; a null or undefined
     * result throws NullPointerException instead of being returned.
     */
    fun perform(): V8Value {
        val result = (js as V8ValueObject).invoke<V8Value>("perform", *emptyArray<V8Value>())
        val result2 = if (V8Value::class == Any::class || V8Value::class == Unit::class) {
            Unit as V8Value
        } else {
            if (result.isNullOrUndefined == true) {
                throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
            } else {
            }
            result
        }
        return result2
    }
}
