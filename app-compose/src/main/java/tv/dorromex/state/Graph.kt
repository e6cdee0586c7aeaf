/*
 * Mirrors a JS-side state graph as Compose state: each of the eleven sub-observables lives in its
 * own mutableStateOf slot, so composables that read a slot recompose when it is replaced. A Graph
 * is bridged to its JS object either directly from a given V8ValueObject or through
 * CoreRuntime.construct_observable, and bind then points every slot at the matching "$"-prefixed
 * child. Writes to platform, party and extractors are first sent to that child's JS "update"
 * method unless the state is locked, then stored locally. The other writable properties change
 * only the local slot, and voice can change only through bind.
 */
package tv.dorromex.state

import tv.dorromex.runtime.util.json
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError




/**
 * Every public property reads its private slot, so a Compose reader subscribes to that slot and
 * not to the Graph object.
 */
class Graph : ObservableState {

    /**
     * Each slot starts with a placeholder built from null, so a read before bind gets that
     * placeholder rather than null; bind later replaces it.
     */
    private var _platform by mutableStateOf<RuntimePlatform>(RuntimePlatform(null))
    private var _settings by mutableStateOf<SettingsState>(SettingsState(null))
    private var _application by mutableStateOf<AppState>(AppState(null))
    private var _party by mutableStateOf<PartyState>(PartyState(null))
    private var _extractors by mutableStateOf<ExtractorState>(ExtractorState(null))
    private var _voice by mutableStateOf<VoiceState>(VoiceState(null))
    private var _player by mutableStateOf<SyncedPlayer>(SyncedPlayer(null))
    private var _alert by mutableStateOf<AlertState>(AlertState(null))
    private var _navigation by mutableStateOf<NavigationViewModel>(NavigationViewModel(null))
    private var _sounds by mutableStateOf<Sounds>(Sounds(null))
    private var _ab by mutableStateOf<ABTesting>(ABTesting(null))

    /**
     * Wraps a JS graph object that already exists by handing it straight to bridge.
     */
    constructor(data: V8ValueObject?) : super() {
        bridge(data)
    }

    /**
     * Asks the runtime to build the JS observable registered under this class's simple name,
     * "Graph" here, and bridges this instance to whatever V8 value the callback receives.
     */
    constructor() : super() {
        CoreRuntime.construct_observable(this::class.java.simpleName) {
            v8Value -> bridge(v8Value)
        }
    }

    /** Each slot follows the sub-observable that the JS graph holds under its "$" key. */
    override fun bind(value: V8ValueObject) {
        // Each lambda runs with the new child wrapper as its receiver, so this is that wrapper;
        // assigning it replaces the slot and notifies Compose readers.
        bind<RuntimePlatform>("\$platform") { _platform = this }
        bind<SettingsState>("\$settings") { _settings = this }
        bind<AppState>("\$application") { _application = this }
        bind<PartyState>("\$party") { _party = this }
        bind<ExtractorState>("\$extractors") { _extractors = this }
        bind<VoiceState>("\$voice") { _voice = this }
        bind<SyncedPlayer>("\$player") { _player = this }
        bind<AlertState>("\$alert") { _alert = this }
        bind<NavigationViewModel>("\$navigation") { _navigation = this }
        bind<Sounds>("\$sounds") { _sounds = this }
        bind<ABTesting>("\$ab") { _ab = this }
    }

    // Unless the state is locked, the new value is pushed to the JS side before it is stored locally
    var platform: RuntimePlatform
        get() = _platform
        set(newValue) {
            // locked.get() must yield a non-null flag here, or the !! throws before anything is
            // pushed or stored.
            if (!locked.get()!!) {
                // The cast throws ClassCastException if the JS graph holds no object under
                // "$platform".
                val binding = js.get<V8Value>("\$platform") as V8ValueObject
                val runtime = binding.v8Runtime
                // An observable value is passed as its own JS object; any other type is encoded
                // with kotlinx Json and rebuilt by the global JSON.parse, so a value encoding to
                // {"a":1} arrives as a fresh JS object whose a is 1.
                val argument: V8Value = if (RuntimePlatform::class.java.superclass == ObservableState::class.java) {
                    (newValue as ObservableState).js
                } else {
                    runtime.globalObject.get<V8ValueObject>("JSON")
                        .use { it.invoke<V8Value>("parse", Json.encodeToString(newValue)) }
                }
                // The result of update is closed at once because nothing reads it.
                try {
                    binding.invoke<V8Value>("update", argument).close()
                } finally {
                    // Only a JSON.parse result is owned here; an observable's js handle still
                    // belongs to newValue, and closing it would cut that value off from its JS
                    // object.
                    if (RuntimePlatform::class.java.superclass != ObservableState::class.java) argument.close()
                    binding.close()
                }
            }
            // Reached after a successful push or straight away when locked; if update throws, the
            // exception propagates and the old slot value stays.
            _platform = newValue
        }
    /**
     * Unlike platform, party and extractors, these setters change only the local slot and send
     * nothing to JS.
     */
    var settings: SettingsState
        get() = _settings
        set(value) { _settings = value }
    var application: AppState
        get() = _application
        set(value) { _application = value }
    /**
     * Read-only here; writes go through setParty, which also sends the value to JS.
     */
    val party: PartyState
        get() = _party
    var player: SyncedPlayer
        get() = _player
        set(value) { _player = value }
    var alert: AlertState
        get() = _alert
        set(value) { _alert = value }
    var navigation: NavigationViewModel
        get() = _navigation
        set(value) { _navigation = value }
    var sounds: Sounds
        get() = _sounds
        set(value) { _sounds = value }
    var ab: ABTesting
        get() = _ab
        set(value) { _ab = value }


    // Unless the state is locked, the new value is first pushed to the JS-side "update" call.
    fun setParty(v: PartyState) {
        if (!locked.get()!!) {
            // Same lookup as for platform: a missing "$party" object makes the cast throw.
            val party = js.get<V8Value>("\$party") as V8ValueObject
            // The one-element array keeps the converted argument reachable after the call, so it
            // can be closed afterwards.
            val args = arrayOfNulls<V8Value>(1)
            val updated: V8Value = party.invoke("update", *(args.apply {
                this[0] =
                    party.v8Runtime.run {
                    val partyClass: KClass<*> = PartyState::class
                    // The first matching branch picks the conversion; a PartyState that extends
                    // ObservableState is sent as its js object, and a class matching none of the
                    // listed types is sent as JSON.parse of its Json encoding.
                    when {
                        PartyState::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js as V8Value
                        partyClass == Unit::class -> createV8ValueUndefined()
                        partyClass == V8Value::class -> v as V8Value
                        partyClass == V8ValueObject::class -> v as V8ValueObject
                        partyClass == String::class -> createV8ValueString(v as String)
                        partyClass == Boolean::class -> createV8ValueBoolean(v as Boolean)
                        partyClass == Int::class -> createV8ValueInteger(v as Int)
                        partyClass == Double::class -> createV8ValueDouble(v as Double)
                        partyClass == Float::class -> createV8ValueDouble((v as Float).toDouble())
                        else -> (globalObject.get<V8Value>("JSON") as V8ValueObject)
                            .use { it.invoke<V8Value>(
                                "parse",
                                Json.encodeToString(Json.serializersModule.serializer<PartyState>(), v)
                            )!! }
                    }
                }
            }))
            // The update result is handled as Unit, which the second branch matches, so no value
            // is read from it.
            val unitClass: KClass<*> = Unit::class
            when (unitClass) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    if (updated.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    }
                    if (Unit::class.java.superclass == ObservableState::class.java) {
                        val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(updated as V8ValueObject)
                        println("Created instance $instance")
                        instance
                    } else when (unitClass) {
                        String::class -> updated.asString()
                        Boolean::class -> updated.asBoolean()
                        Int::class -> updated.asInt()
                        Double::class -> updated.asDouble()
                        Float::class -> (updated as V8ValueDouble).value.toFloat()
                        ByteArray::class ->
                            ((updated as? V8ValueString)?.value?.toByteArray()) ?:
                            (updated as? V8ValueArrayBuffer)?.toBytes() ?:
                            (updated as? V8ValueTypedArray)?.toBytes()
                        V8ValueObject::class -> updated as V8ValueObject
                        V8Value::class -> updated
                        AppError::class -> AppError((updated as? V8ValueObject)?.getString("message") ?: updated.toString())
                        else -> {
                            val text = (updated as V8ValueObject).toJsonString()!!
                            val json = tv.dorromex.runtime.util.json
                            json.decodeFromString(json.serializersModule.serializer<Unit>(), text)
                        }
                    }
                }
            }
            // An exception from update propagates before this point, so neither these closes nor
            // the store into _party happen in that case.
            updated.close()
            // An observable argument is its own js handle, still owned by the PartyState, so it
            // stays open; only a JSON.parse result is closed.
            if (PartyState::class.java.superclass != ObservableState::class.java) args[0]?.close()
            // The child handle is released last, after the result and the argument it produced.
            party.close()
        }
        // Stored after a successful push, or directly when locked; readers of party recompose from
        // here.
        _party = v

    }

    /**
     * Uses the same push-then-store steps as setParty, applied to the "$extractors" child through
     * a property setter instead of a function.
     */
    var extractors: ExtractorState
        get() = _extractors
        set(v) {
            // Unless the state is locked, the new value is first pushed to the JS-side "update" call.
            if (!locked.get()!!) {
                // Throws ClassCastException if the JS graph holds no object under "$extractors".
                val extractorsJs = js.get<V8Value>("\$extractors") as V8ValueObject
                val args = arrayOfNulls<V8Value>(1)
                val updated: V8Value = extractorsJs.invoke("update", *(args.apply {
                    this[0] =
                        extractorsJs.v8Runtime.run {
                        val extractorClass: KClass<*> = ExtractorState::class
                        when {
                            // An ExtractorState that extends ObservableState is sent as its own js
                            // object; otherwise the value falls through to the JSON.parse branch.
                            ExtractorState::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js as V8Value
                            extractorClass == Unit::class -> createV8ValueUndefined()
                            extractorClass == V8Value::class -> v as V8Value
                            extractorClass == V8ValueObject::class -> v as V8ValueObject
                            extractorClass == String::class -> createV8ValueString(v as String)
                            extractorClass == Boolean::class -> createV8ValueBoolean(v as Boolean)
                            extractorClass == Int::class -> createV8ValueInteger(v as Int)
                            extractorClass == Double::class -> createV8ValueDouble(v as Double)
                            extractorClass == Float::class -> createV8ValueDouble((v as Float).toDouble())
                            else -> (globalObject.get<V8Value>("JSON") as V8ValueObject)
                                .use { it.invoke<V8Value>(
                                    "parse",
                                    Json.encodeToString(Json.serializersModule.serializer<ExtractorState>(), v)
                                )!! }
                        }
                    }
                }))
                // As in setParty, the update result is handled as Unit, so no value is read from
                // it.
                val unitClass: KClass<*> = Unit::class
                when (unitClass) {
                    Any::class -> Unit
                    Unit::class -> Unit
                    else -> {
                        if (updated.isNullOrUndefined) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        if (Unit::class.java.superclass == ObservableState::class.java) {
                            val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            instance.bridge(updated as V8ValueObject)
                            println("Created instance $instance")
                            instance
                        } else when (unitClass) {
                            String::class -> updated.asString()
                            Boolean::class -> updated.asBoolean()
                            Int::class -> updated.asInt()
                            Double::class -> updated.asDouble()
                            Float::class -> (updated as V8ValueDouble).value.toFloat()
                            ByteArray::class ->
                                ((updated as? V8ValueString)?.value?.toByteArray()) ?:
                                (updated as? V8ValueArrayBuffer)?.toBytes() ?:
                                (updated as? V8ValueTypedArray)?.toBytes()
                            V8ValueObject::class -> updated as V8ValueObject
                            V8Value::class -> updated
                            AppError::class -> AppError((updated as? V8ValueObject)?.getString("message") ?: updated.toString())
                            else -> {
                                val text = (updated as V8ValueObject).toJsonString()!!
                                val json = tv.dorromex.runtime.util.json
                                json.decodeFromString(json.serializersModule.serializer<Unit>(), text)
                            }
                        }
                    }
                }
                // The result is closed here; if update threw, control never reaches this line and
                // _extractors keeps its old value.
                updated.close()
                // The argument is closed only when it was built by JSON.parse here, never when it
                // is the new value's own js handle.
                if (ExtractorState::class.java.superclass != ObservableState::class.java) args[0]?.close()
                extractorsJs.close()
            }
            // Stored after a successful push, or at once when locked.
            _extractors = v
        
        }

    /**
     * No setter: voice changes only when bind replaces its slot with the child found under
     * "$voice".
     */
    val voice: VoiceState
        get() = _voice
}
