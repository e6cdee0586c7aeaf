/*
 * Keeps two pieces of Compose-observable state, a nullable Edit array and a nullable current
 * string, in step with the JS objects `$edits` and `$current` held under js. Kotlin writes go out
 * through each object's update method. bind registers a listener with each object's sink, so JS
 * changes come back through the same property setters. The locked flag separates the two
 * directions, and play_edit hands a single Edit to the JS play_edit function.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject

import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

open class PlayerSettingsViewModel: ObservableState {
    /**
     * Backing state that Compose observes; it is written only at the end of the public setters.
     */
    private var _edits: Array<Edit>? by mutableStateOf(null)

    private var _current: String? by mutableStateOf(null)

    var edits: Array<Edit>?
        get() = _edits
        set(v) {
            // While a value coming from JS is being applied, it is not pushed back to JS
            if (!locked.get()!!) {
                // This handle is closed in the outer finally, even if encoding or update throws.
                val `$edits` = js.get<V8Value>("\$edits") as V8ValueObject
                try {
                    val runtime = `$edits`.v8Runtime
                    val arg: V8Value = if (v == null) {
                        runtime.createV8ValueNull()
                    } else {
                        // The array crosses into JS as a JSON string parsed by the runtime's own
                        // JSON.parse, so JS receives plain objects rather than a wrapped Kotlin
                        // value.
                        val encoded = Json.encodeToString(ArraySerializer(Edit.serializer()).nullable, v)
                        val jsonObject = runtime.globalObject.get<V8ValueObject>("JSON")
                        try {
                            jsonObject.invoke<V8Value>("parse", encoded)!!
                        } finally {
                            // The JSON global handle is released as soon as parse returns.
                            jsonObject.close()
                        }
                    }
                    try {
                        // The return value of update is not used and is closed at once.
                        `$edits`.invoke<V8Value>("update", arg)?.close()
                    } finally {
                        arg.close()
                    }
                } finally {
                    `$edits`.close()
                }
            }
            // Assigned in both directions, so Compose sees a change whether it started in Kotlin
            // or in JS.
            _edits = v
        }

    var current: String?
        get() = _current
        set(v) {
            // While a value coming from JS is being applied, it is not pushed back to JS
            if (!locked.get()!!) {
                val `$current` = js.get<V8Value>("\$current") as V8ValueObject
                try {
                    val runtime = `$current`.v8Runtime
                    val arg: V8Value = if (v == null) {
                        runtime.createV8ValueNull()
                    } else {
                        // A string needs no JSON round trip and is passed directly as a V8 string.
                        runtime.createV8ValueString(v)
                    }
                    try {
                        `$current`.invoke<V8Value>("update", arg)?.close()
                    } finally {
                        arg.close()
                    }
                } finally {
                    `$current`.close()
                }
            }
            _current = v
        }

    fun play_edit(edit: Edit) {
        val runtime = js.v8Runtime
        val encoded = Json.encodeToString(Edit.serializer(), edit)
        // Uses the same JSON round trip as the edits setter.
        val arg = runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", encoded)!!
        js.invoke<V8Value>("play_edit", arg)
    }

    public override fun bind(value: V8ValueObject) {
        val edits_listener = object : IJavetAnonymous {
            @V8Function(name = "test") 
            fun test(edits: V8Value) {
                // Set before the assignment so the setter skips its JS push, and a value arriving
                // from JS is not sent straight back to update.
                locked.set(true)

                try {
                    this@PlayerSettingsViewModel.edits = if (edits.isNullOrUndefined) {
                        null
                    } else {
                        // Null and undefined are handled above; a decode failure is logged and
                        // leaves the previous edits unchanged.
                        json.decodeFromString(
                            ArraySerializer(Edit.serializer()).nullable,
                            (edits as V8ValueObject).toJsonString()
                        )
                    }
                } catch (exception: Exception) {
                    CoreRuntime.log.error(exception) { "Unable to decode state value ${Array<Edit>::class}" }
                }
                
                // Cleared after the catch, so a failed decode also unlocks.
                locked.set(false)
            }
        }
        // A fresh JS object hosts the listener's test method, and that function is what sink
        // receives as its callback.
        val editsThunk = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        editsThunk.bind(edits_listener)
        val `$edits` = js.get<V8ValueObject>("\$edits")!!
        `$edits`.invoke<V8Value>("sink", editsThunk.get<V8ValueObject>("test").toClone<V8Value>())
        
        val current_listener = object : IJavetAnonymous {
            @V8Function(name = "test") 
            fun test(current: V8Value) {
                locked.set(true)

                try {
                    this@PlayerSettingsViewModel.current = if (current.isNullOrUndefined) {
                        null
                    } else {
                        // asString converts the non-null JS value to a Kotlin string.
                        current.asString()
                    }
                } catch (exception: Exception) {
                    CoreRuntime.log.error(exception) { "Unable to decode state value ${String::class}" }
                }
                
                locked.set(false)
            }
        }
        val currentThunk = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        currentThunk.bind(current_listener)
        val `$current` = js.get<V8ValueObject>("\$current")!!
        `$current`.invoke<V8Value>("sink", currentThunk.get<V8ValueObject>("test").toClone<V8Value>())
    }


    constructor() {
        // Passes the class simple name to CoreRuntime.construct_observable and bridges the
        // observable that its callback receives.
        CoreRuntime.construct_observable(javaClass.simpleName, { observable ->
            bridge(observable)
        })
    }
    /**
     * Bridges a JS object that already exists; the value may be null.
     */
    constructor(value: V8ValueObject?) {
        bridge(value)
    }
}
