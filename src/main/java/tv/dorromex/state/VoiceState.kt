package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

@Suppress("unused", "UNCHECKED_CAST", "UnusedImport", "LocalVariableName", "RedundantSuspendModifier", "KotlinRedundantDiagnosticSuppress")
open class VoiceState :
    tv.dorromex.runtime.ObservableState {

    /**
     * Binds this instance to an existing JS object without creating a new one.
     */
    constructor(delegate: V8ValueObject) : super() {
        bridge(delegate)
    }

    constructor() : super() {
        // The runtime creates the JS counterpart and hands it to bridge. Use the other constructor
        // to wrap a JS object that already exists.
        CoreRuntime.construct_observable(this.javaClass.simpleName) { job: V8ValueObject -> this.bridge(job) }
    }

    fun getNative(): VoiceStateNative {
        // "self" is an index into the runtime's native list. A missing key, a non-integer value or
        // a different native type throws here.
        return CoreRuntime.getNatives()[(getJs().get("self") as V8ValueInteger).value] as VoiceStateNative
    }

    /**
     * Compose state, so composables reading users recompose on each assignment.
     */
    private var _users: Map<String, VoiceUser> by mutableStateOf(emptyMap())

    var users: Map<String, VoiceUser>
        get() = _users
        set(value) {
            // While the state is locked, the JS side is not updated.
            if (!getLocked().get()!!) {
                // The JS side is updated before the local field, so if the JS "update" call
                // throws, _users keeps its old value.
                val js = getJs().get("\$users") as V8ValueObject
                val result =
                    js.invoke<V8Value>(
                        "update",
                        *js.getV8Runtime().run {
                            // Map is an interface, so its superclass is null, and Map::class
                            // matches none of the listed classes. The value therefore always goes
                            // through the JSON branch: it is encoded with kotlinx and rebuilt in
                            // V8 by JSON.parse.
                            arrayOf(
                                (if (Map::class.java.superclass == tv.dorromex.runtime.ObservableState::class.java) {
                                    (value as tv.dorromex.runtime.ObservableState).getJs()
                                } else when (Map::class) {
                                    Unit::class -> createV8ValueUndefined()
                                    V8Value::class -> value as V8Value
                                    V8ValueObject::class -> value as V8ValueObject
                                    String::class -> createV8ValueString(value as String)
                                    Boolean::class -> createV8ValueBoolean(value as Boolean)
                                    Int::class -> createV8ValueInteger(value as Int)
                                    Double::class -> createV8ValueDouble(value as Double)
                                    Float::class -> createV8ValueDouble((value as Float).toDouble())
                                    else -> (getGlobalObject().get("JSON") as V8ValueObject)
                                        .invoke<V8Value>(
                                            "parse",
                                            Json.encodeToString(
                                                MapSerializer(
                                                    String.serializer(),
                                                    VoiceUser.serializer()
                                                ), value
                                            )
                                        )
                                })
                            )
                        }
                    ).let {
                        // Unit::class == Unit::class always holds, so this always yields Unit.
                        // Whatever "update" returns is ignored and never checked for null.
                        return@let if (Unit::class == Any::class) Unit else if (Unit::class == Unit::class) Unit else if (it.isNullOrUndefined()) throw NullPointerException() else if (Unit::class.java.superclass == tv.dorromex.runtime.ObservableState::class.java) (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as tv.dorromex.runtime.ObservableState).apply {
                            bridge(it as V8ValueObject)
                            println("Created instance ${this}")
                        } else when (Unit::class) {
                            String::class -> it.asString() ?: throw NullPointerException()
                            Boolean::class -> it.asBoolean()
                            Int::class -> it.asInt()
                            Double::class -> it.asDouble()
                            Float::class -> (it as V8ValueDouble).value!!.toFloat()
                            ByteArray::class -> (it as? V8ValueString)?.value?.toByteArray()
                                ?: (it as? V8ValueArrayBuffer)?.toBytes()
                                ?: (it as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException()

                            V8ValueObject::class -> it
                            V8Value::class -> it
                            AppError::class -> AppError(
                                ((it as? V8ValueObject)?.getString("message")
                                    ?: (it.toString()))
                            )

                            else -> if (it.isNullOrUndefined()) throw NullPointerException() else json.decodeFromString(
                                Unit.serializer(),
                                (it as V8ValueObject).toJsonString()
                            )
                        }
                    }
            }
            // Runs even while locked, so the Compose state can move ahead of the JS state.
            _users = value
        }

    private var _connecting: Boolean by mutableStateOf(false)

    private var _error: String? by mutableStateOf(null)

    private var _voice: String? by mutableStateOf(null)

    private var _microphone: Boolean by mutableStateOf(false)

    private var _camera: Boolean by mutableStateOf(false)

    /**
     * Has no setter; only code in this class can change it, through _connecting.
     */
    val connecting: Boolean
        get() = _connecting
}
