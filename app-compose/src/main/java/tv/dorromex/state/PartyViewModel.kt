package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.call
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.util.json



/**
 * Each backing field is Compose state, so composables reading it recompose when it changes. Only
 * joined has a public setter.
 */
open class PartyViewModel : ObservableState {

    var joined: Boolean
        get() = _joined
        set(v) {
            // Push the new value to the script-side state unless it is locked
            if (!locked.get()!!) {
                // The update runs before _joined is assigned, so if the cast or the script call
                // throws, the Kotlin value stays unchanged.
                val value: V8Value = js.get("\$joined")
                val obj = value as V8ValueObject
                val runtime: V8Runtime = obj.v8Runtime
                obj.use { runtime.createV8ValueBoolean(v).use { a -> val result: V8Value = obj.invoke("update", a); result.close() } }
            }
            _joined = v
        }

    val active: Boolean
        get() = _active

    val playing: Boolean
        get() = _playing

    val party_leader: String?
        get() = _party_leader

    val users: Array<PartyUser>
        get() = _users

    val voice_connecting: Boolean
        get() = _voice_connecting

    val voice_enabled: Boolean
        get() = _voice_enabled





    /**
     * Binds to an existing script object instead of asking the runtime to create one.
     */
    constructor(js: V8ValueObject?) {
        bridge(js)
    }

    constructor() {
        // javaClass is the runtime class, so a subclass is constructed under its own simple name.
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    var voice_error: Boolean
        get() = _voice_error
        set(v) {
            // While locked, only the local value changes and the JS "$voice_error" object gets no
            // update.
            if (locked.get()) { _voice_error = v; return }
            var f = js.get<V8Value>("\$voice_error") as V8ValueObject
            f.use { f.v8Runtime.createV8ValueBoolean(v).use { a -> f.invoke<V8Value>("update", a)?.close() } }
            _voice_error = v
        }
    var video: Video?
        get() = _video
        set(v) {
            if (locked.get()) { _video = v; return }
            var f = js.get<V8Value>("\$video") as V8ValueObject
            val runtime = f.v8Runtime
            // State objects are handed over as their JS counterpart, anything else goes through JSON
            val value: V8Value = if (v == null) {
                runtime.createV8ValueNull()
            } else if (Video::class.java.superclass == ObservableState::class.java) {
                (v as ObservableState).js
            } else {
                val json = Json.encodeToString(Video.serializer().nullable, v)
                // The encoded string goes through the runtime's own JSON.parse, so JS receives a
                // plain object rather than a string.
                runtime.globalObject.get<V8ValueObject>("JSON").use { it.invoke<V8Value>("parse", json) }
            }
            // JS is updated before the local setter, so if invoke throws, the local value stays
            // unchanged.
            f.use { it.invoke<V8Value>("update", value)?.close() }
            value.close()
            _video = v
        }
    // Pushes the value to the JS-side "$controls" state unless the state is locked, then stores it locally
    var controls: Boolean
        get() = _controls
        set(v) {
        // The !! throws a NullPointerException if locked holds null, before anything is stored.
        if (!locked.get()!!) {
            val value: V8Value = js.get("\$controls")
            // Throws ClassCastException if the JS binding is not an object.
            val controlsState = value as V8ValueObject
            controlsState.use { controlsState.v8Runtime.createV8ValueBoolean(v).use { a -> controlsState.invoke<V8Value>("update", a)?.close() } }
        }
        // Runs even when locked, so the JS state can fall behind the local value.
        _controls = v
    }

    var aspect: Double
        get() = _aspect
        // Pushes the value to the JS-side "$aspect" state unless the state is locked, then stores it locally
        set(v) {
            if (!locked.get()!!) {
                val value: V8Value = js.get("\$aspect")
                val aspectState = value as V8ValueObject
                aspectState.use { aspectState.v8Runtime.createV8ValueDouble(v).use { a -> aspectState.invoke<V8Value>("update", a)?.close() } }
            }
            _aspect = v
        }

/**
 * Compose-observable mirror of a script-side party object. Every private field is written only by
 * the callbacks set up in bind, so values change only when the script calls them.
 */

    /**
     * Starts false, like every other flag, so readers see not joined before the script
     * has pushed anything.
     */
    private var `_joined`: Boolean by mutableStateOf(false)

    private var `_active`: Boolean by mutableStateOf(false)

    private var `_playing`: Boolean by mutableStateOf(false)

    private var `_party_leader`: String? by mutableStateOf(null)

    /**
     * Starts as an empty array rather than null, so readers can iterate before the first push.
     */
    private var `_users`: Array<PartyUser> by mutableStateOf(emptyArray())

    private var `_voice_connecting`: Boolean by mutableStateOf(false)

    private var `_voice_enabled`: Boolean by mutableStateOf(false)

    private var `_voice_error`: Boolean by mutableStateOf(false)

    private var `_video`: Video? by mutableStateOf(null)

    private var `_controls`: Boolean by mutableStateOf(false)

    /**
     * Stays 0.0 until the script first sets it. Readers that divide by it must allow for zero.
     */
    private var `_aspect`: Double by mutableStateOf(0.0)

    // For every state property, binds a `test` callback that writes into the local state
    // and hands that callback to the script-side `sink` of the matching `$name` object.
    override fun bind(value: V8ValueObject) {
        // Javet exposes this method to the script. Each call replaces `_joined`. Under the default
        // structural equality of mutableStateOf, an equal Boolean counts as no change and causes
        // no recomposition.
        val binder_0 = object {
            @V8Function
            fun test(joined: Boolean) {
                this@PartyViewModel.`_joined` = joined
            }
        }
        // A fresh script object carries the callback. bind attaches the @V8Function methods of
        // binder_0 to it as callable properties.
        val bound_0 = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound_0.bind(binder_0)
        // The backslash keeps Kotlin from reading this as a string template, so the key looked up
        // is the literal "$joined". If the script object lacks it, the !! throws here and no
        // property is bound.
        val self_joined_0 = js.get<V8ValueObject>("\$joined")!!
        // The key "test" must match the name of the @V8Function method above, because bind
        // registers the method under its own name. Renaming one without the other makes this
        // lookup come back empty.
        val value__joined_0: V8ValueObject? = bound_0.get<V8ValueObject>("test").toClone()
        // An empty lookup is passed to sink as JS null instead of skipping the call, so the script
        // still receives exactly one sink call for each property.
        val sink_joined_0: V8Value = if (value__joined_0 == null) {
            self_joined_0.v8Runtime.createV8ValueNull()
        } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
            (value__joined_0 as ObservableState).js
        } else {
            // The type key is V8ValueObject, so the callback object is handed to sink unchanged
            // and none of the primitive or JSON conversions below it are applied.
            when (V8ValueObject::class as KClass<*>) {
                Unit::class -> self_joined_0.v8Runtime.createV8ValueUndefined()
                V8Value::class -> value__joined_0
                V8ValueObject::class -> value__joined_0
                String::class -> self_joined_0.v8Runtime.createV8ValueString(value__joined_0 as String)
                Boolean::class -> self_joined_0.v8Runtime.createV8ValueBoolean(value__joined_0 as Boolean)
                Int::class -> self_joined_0.v8Runtime.createV8ValueInteger(value__joined_0 as Int)
                Double::class -> self_joined_0.v8Runtime.createV8ValueDouble(value__joined_0 as Double)
                Float::class -> self_joined_0.v8Runtime
                    .createV8ValueDouble((value__joined_0 as Float).toDouble())
                else -> {
                    val jsonStr = Json.encodeToString(value__joined_0)
                    // Encodes the value as JSON and lets the script's own JSON.parse rebuild it.
                    // The !! throws if parse yields nothing.
                    self_joined_0.v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        jsonStr,
                    )!!
                }
            }
        }
        // Hands the callback to the script. An exception raised in sink propagates out of bind,
        // and the properties after this one are then never bound.
        val sinkResult_0 = self_joined_0.invoke<V8Value>("sink", sink_joined_0)
        // The expected result type is Unit, so whatever sink returns, including null or undefined,
        // is discarded without a check. Only an exception from sink changes the outcome of bind.
        when (Unit::class as KClass<*>) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (sinkResult_0.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    // Builds the instance through a constructor taking a V8ValueObject, passing
                    // null, and then attaches it with bridge.
                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                    (instance as ObservableState).bridge(sinkResult_0 as V8ValueObject)
                    println("Created instance ${instance}")
                    instance as Unit
                } else {
                    when (Unit::class as KClass<*>) {
                        String::class -> sinkResult_0.asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> sinkResult_0.asBoolean()
                        Int::class -> sinkResult_0.asInt()
                        Double::class -> sinkResult_0.asDouble()
                        Float::class -> (sinkResult_0 as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            // Accepts a string, an ArrayBuffer or a typed array, tried in that
                            // order. Anything else ends in the NullPointerException below.
                            val bytes = (sinkResult_0 as? V8ValueString)?.value?.toByteArray()
                                ?: (sinkResult_0 as? V8ValueArrayBuffer)?.toBytes()
                                ?: (sinkResult_0 as? V8ValueTypedArray)?.toBytes()
                            bytes ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }

                        V8ValueObject::class -> sinkResult_0 as V8ValueObject
                        V8Value::class -> sinkResult_0
                        AppError::class -> {
                            // Uses the "message" property when the result is an object that has
                            // one. Otherwise the result's string form becomes the message.
                            val message = (sinkResult_0 as? V8ValueObject)?.getString("message")
                                ?: sinkResult_0.toString()
                            AppError(message)
                        }

                        else -> {
                            if (sinkResult_0.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val jsonString = (sinkResult_0 as V8ValueObject).toJsonString()
                            json.decodeFromString<Unit>(jsonString!!)
                        }
                    }
                }
            }
        }

        // Same pattern as joined. `_active` starts false and stays false until the script calls
        // this callback.
        val binder_1 = object {
            @V8Function
            fun test(active: Boolean) {
                this@PartyViewModel.`_active` = active
            }
        }
        // A separate carrier object for each property keeps each "test" key bound to exactly one
        // field.
        val bound_1 = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound_1.bind(binder_1)
        // Read only after the joined sink has returned. If anything failed for joined, this key is
        // never looked up.
        val self_active_1 = js.get<V8ValueObject>("\$active")!!
        val value__active_1: V8ValueObject? = bound_1.get<V8ValueObject>("test").toClone()
        val sink_active_1: V8Value = if (value__active_1 == null) {
            self_active_1.v8Runtime.createV8ValueNull()
        } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
            (value__active_1 as ObservableState).js
        } else {
            when (V8ValueObject::class as KClass<*>) {
                Unit::class -> self_active_1.v8Runtime.createV8ValueUndefined()
                V8Value::class -> value__active_1
                V8ValueObject::class -> value__active_1
                String::class -> self_active_1.v8Runtime.createV8ValueString(value__active_1 as String)
                Boolean::class -> self_active_1.v8Runtime.createV8ValueBoolean(value__active_1 as Boolean)
                Int::class -> self_active_1.v8Runtime.createV8ValueInteger(value__active_1 as Int)
                Double::class -> self_active_1.v8Runtime.createV8ValueDouble(value__active_1 as Double)
                Float::class -> self_active_1.v8Runtime
                    .createV8ValueDouble((value__active_1 as Float).toDouble())
                else -> {
                    val jsonStr = Json.encodeToString(value__active_1)
                    self_active_1.v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        jsonStr,
                    )!!
                }
            }
        }
        // Called only after the joined and active lookups succeeded. A throw here leaves playing
        // and every later property unbound.
        val sinkResult_1 = self_active_1.invoke<V8Value>("sink", sink_active_1)
        when (Unit::class as KClass<*>) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (sinkResult_1.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                    (instance as ObservableState).bridge(sinkResult_1 as V8ValueObject)
                    println("Created instance ${instance}")
                    instance as Unit
                } else {
                    when (Unit::class as KClass<*>) {
                        String::class -> sinkResult_1.asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> sinkResult_1.asBoolean()
                        Int::class -> sinkResult_1.asInt()
                        Double::class -> sinkResult_1.asDouble()
                        Float::class -> (sinkResult_1 as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            val bytes = (sinkResult_1 as? V8ValueString)?.value?.toByteArray()
                                ?: (sinkResult_1 as? V8ValueArrayBuffer)?.toBytes()
                                ?: (sinkResult_1 as? V8ValueTypedArray)?.toBytes()
                            bytes ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }

                        V8ValueObject::class -> sinkResult_1 as V8ValueObject
                        V8Value::class -> sinkResult_1
                        AppError::class -> {
                            val message = (sinkResult_1 as? V8ValueObject)?.getString("message")
                                ?: sinkResult_1.toString()
                            AppError(message)
                        }

                        else -> {
                            if (sinkResult_1.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val jsonString = (sinkResult_1 as V8ValueObject).toJsonString()
                            json.decodeFromString<Unit>(jsonString!!)
                        }
                    }
                }
            }
        }

        // Same pattern as joined. `_playing` starts false.
        val binder_2 = object {
            @V8Function
            fun test(playing: Boolean) {
                this@PartyViewModel.`_playing` = playing
            }
        }
        val bound_2 = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound_2.bind(binder_2)
        // The key is the literal "$playing". A missing key throws and ends bind at this point.
        val self_playing_2 = js.get<V8ValueObject>("\$playing")!!
        val value__playing_2: V8ValueObject? = bound_2.get<V8ValueObject>("test").toClone()
        val sink_playing_2: V8Value = if (value__playing_2 == null) {
            self_playing_2.v8Runtime.createV8ValueNull()
        } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
            (value__playing_2 as ObservableState).js
        } else {
            when (V8ValueObject::class as KClass<*>) {
                Unit::class -> self_playing_2.v8Runtime.createV8ValueUndefined()
                V8Value::class -> value__playing_2
                V8ValueObject::class -> value__playing_2
                String::class -> self_playing_2.v8Runtime.createV8ValueString(value__playing_2 as String)
                Boolean::class -> self_playing_2.v8Runtime.createV8ValueBoolean(value__playing_2 as Boolean)
                Int::class -> self_playing_2.v8Runtime.createV8ValueInteger(value__playing_2 as Int)
                Double::class -> self_playing_2.v8Runtime.createV8ValueDouble(value__playing_2 as Double)
                Float::class -> self_playing_2.v8Runtime
                    .createV8ValueDouble((value__playing_2 as Float).toDouble())
                else -> {
                    val jsonStr = Json.encodeToString(value__playing_2)
                    self_playing_2.v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        jsonStr,
                    )!!
                }
            }
        }
        val sinkResult_2 = self_playing_2.invoke<V8Value>("sink", sink_playing_2)
        when (Unit::class as KClass<*>) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (sinkResult_2.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                    (instance as ObservableState).bridge(sinkResult_2 as V8ValueObject)
                    println("Created instance ${instance}")
                    instance as Unit
                } else {
                    when (Unit::class as KClass<*>) {
                        String::class -> sinkResult_2.asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> sinkResult_2.asBoolean()
                        Int::class -> sinkResult_2.asInt()
                        Double::class -> sinkResult_2.asDouble()
                        Float::class -> (sinkResult_2 as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            val bytes = (sinkResult_2 as? V8ValueString)?.value?.toByteArray()
                                ?: (sinkResult_2 as? V8ValueArrayBuffer)?.toBytes()
                                ?: (sinkResult_2 as? V8ValueTypedArray)?.toBytes()
                            bytes ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }

                        V8ValueObject::class -> sinkResult_2 as V8ValueObject
                        V8Value::class -> sinkResult_2
                        AppError::class -> {
                            val message = (sinkResult_2 as? V8ValueObject)?.getString("message")
                                ?: sinkResult_2.toString()
                            AppError(message)
                        }

                        else -> {
                            if (sinkResult_2.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val jsonString = (sinkResult_2 as V8ValueObject).toJsonString()
                            json.decodeFromString<Unit>(jsonString!!)
                        }
                    }
                }
            }
        }

        // Takes a nullable String, so the script can clear the leader by passing null.
        // `_party_leader` stays null until the first call.
        val binder_3 = object {
            @V8Function
            fun test(partyLeader: String?) {
                this@PartyViewModel.`_party_leader` = partyLeader
            }
        }
        val bound_3 = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound_3.bind(binder_3)
        // The key is the literal "$party_leader", including the underscore. It must match the name
        // used on the script side exactly.
        val self_party_leader_3 = js.get<V8ValueObject>("\$party_leader")!!
        val value__party_leader_3: V8ValueObject? = bound_3.get<V8ValueObject>("test").toClone()
        // JS null is passed here only when the callback lookup is empty. It is not the leader
        // value, which travels through test.
        val sink_party_leader_3: V8Value = if (value__party_leader_3 == null) {
            self_party_leader_3.v8Runtime.createV8ValueNull()
        } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
            (value__party_leader_3 as ObservableState).js
        } else {
            when (V8ValueObject::class as KClass<*>) {
                Unit::class -> self_party_leader_3.v8Runtime.createV8ValueUndefined()
                V8Value::class -> value__party_leader_3
                V8ValueObject::class -> value__party_leader_3
                String::class -> self_party_leader_3.v8Runtime.createV8ValueString(value__party_leader_3 as String)
                Boolean::class -> self_party_leader_3.v8Runtime.createV8ValueBoolean(value__party_leader_3 as Boolean)
                Int::class -> self_party_leader_3.v8Runtime.createV8ValueInteger(value__party_leader_3 as Int)
                Double::class -> self_party_leader_3.v8Runtime.createV8ValueDouble(value__party_leader_3 as Double)
                Float::class -> self_party_leader_3.v8Runtime
                    .createV8ValueDouble((value__party_leader_3 as Float).toDouble())
                else -> {
                    val jsonStr = Json.encodeToString(value__party_leader_3)
                    self_party_leader_3.v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        jsonStr,
                    )!!
                }
            }
        }
        val sinkResult_3 = self_party_leader_3.invoke<V8Value>("sink", sink_party_leader_3)
        when (Unit::class as KClass<*>) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (sinkResult_3.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                    (instance as ObservableState).bridge(sinkResult_3 as V8ValueObject)
                    println("Created instance ${instance}")
                    instance as Unit
                } else {
                    when (Unit::class as KClass<*>) {
                        String::class -> sinkResult_3.asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> sinkResult_3.asBoolean()
                        Int::class -> sinkResult_3.asInt()
                        Double::class -> sinkResult_3.asDouble()
                        Float::class -> (sinkResult_3 as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            val bytes = (sinkResult_3 as? V8ValueString)?.value?.toByteArray()
                                ?: (sinkResult_3 as? V8ValueArrayBuffer)?.toBytes()
                                ?: (sinkResult_3 as? V8ValueTypedArray)?.toBytes()
                            bytes ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }

                        V8ValueObject::class -> sinkResult_3 as V8ValueObject
                        V8Value::class -> sinkResult_3
                        AppError::class -> {
                            val message = (sinkResult_3 as? V8ValueObject)?.getString("message")
                                ?: sinkResult_3.toString()
                            AppError(message)
                        }

                        else -> {
                            if (sinkResult_3.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val jsonString = (sinkResult_3 as V8ValueObject).toJsonString()
                            json.decodeFromString<Unit>(jsonString!!)
                        }
                    }
                }
            }
        }

        // The array is replaced as a whole. Arrays compare by reference, so any new array counts
        // as a change even if it holds the same users. Edits made in place to the current array
        // are not observed.
        val binder_4 = object {
            @V8Function
            fun test(users: V8Value) {
                // Stores the array the script call produced as the new list. PartyUser elements go
                // to readers as given, including an empty array.
                this@PartyViewModel.`_users` = json.decodeFromString<Array<PartyUser>>((users as V8ValueObject).toJsonString())
            }
        }
        val bound_4 = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound_4.bind(binder_4)
        // The key is the literal "$users". If it is missing, the flags bound before it keep
        // working but users and the later properties are never bound.
        val self_users_4 = js.get<V8ValueObject>("\$users")!!
        val value__users_4: V8ValueObject? = bound_4.get<V8ValueObject>("test").toClone()
        val sink_users_4: V8Value = if (value__users_4 == null) {
            self_users_4.v8Runtime.createV8ValueNull()
        } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
            (value__users_4 as ObservableState).js
        } else {
            when (V8ValueObject::class as KClass<*>) {
                Unit::class -> self_users_4.v8Runtime.createV8ValueUndefined()
                V8Value::class -> value__users_4
                V8ValueObject::class -> value__users_4
                String::class -> self_users_4.v8Runtime.createV8ValueString(value__users_4 as String)
                Boolean::class -> self_users_4.v8Runtime.createV8ValueBoolean(value__users_4 as Boolean)
                Int::class -> self_users_4.v8Runtime.createV8ValueInteger(value__users_4 as Int)
                Double::class -> self_users_4.v8Runtime.createV8ValueDouble(value__users_4 as Double)
                Float::class -> self_users_4.v8Runtime
                    .createV8ValueDouble((value__users_4 as Float).toDouble())
                else -> {
                    val jsonStr = Json.encodeToString(value__users_4)
                    self_users_4.v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        jsonStr,
                    )!!
                }
            }
        }
        // Any value returned by sink is ignored, as for the earlier properties.
        val sinkResult_4 = self_users_4.invoke<V8Value>("sink", sink_users_4)
        when (Unit::class as KClass<*>) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (sinkResult_4.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                    (instance as ObservableState).bridge(sinkResult_4 as V8ValueObject)
                    println("Created instance ${instance}")
                    instance as Unit
                } else {
                    when (Unit::class as KClass<*>) {
                        String::class -> sinkResult_4.asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> sinkResult_4.asBoolean()
                        Int::class -> sinkResult_4.asInt()
                        Double::class -> sinkResult_4.asDouble()
                        Float::class -> (sinkResult_4 as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            val bytes = (sinkResult_4 as? V8ValueString)?.value?.toByteArray()
                                ?: (sinkResult_4 as? V8ValueArrayBuffer)?.toBytes()
                                ?: (sinkResult_4 as? V8ValueTypedArray)?.toBytes()
                            bytes ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }

                        V8ValueObject::class -> sinkResult_4 as V8ValueObject
                        V8Value::class -> sinkResult_4
                        AppError::class -> {
                            val message = (sinkResult_4 as? V8ValueObject)?.getString("message")
                                ?: sinkResult_4.toString()
                            AppError(message)
                        }

                        else -> {
                            if (sinkResult_4.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val jsonString = (sinkResult_4 as V8ValueObject).toJsonString()
                            json.decodeFromString<Unit>(jsonString!!)
                        }
                    }
                }
            }
        }

        // The three voice flags are separate fields set by separate callbacks. Nothing here keeps
        // them consistent, so for example connecting and error can both be true at once.
        val binder_5 = object {
            @V8Function
            fun test(voiceConnecting: Boolean) {
                this@PartyViewModel.`_voice_connecting` = voiceConnecting
            }
        }
        val bound_5 = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound_5.bind(binder_5)
        // The key is the literal "$voice_connecting". A missing key stops bind before
        // voice_enabled and voice_error are bound.
        val self_voice_connecting_5 = js.get<V8ValueObject>("\$voice_connecting")!!
        val value__voice_connecting_5: V8ValueObject? = bound_5.get<V8ValueObject>("test").toClone()
        val sink_voice_connecting_5: V8Value = if (value__voice_connecting_5 == null) {
            self_voice_connecting_5.v8Runtime.createV8ValueNull()
        } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
            (value__voice_connecting_5 as ObservableState).js
        } else {
            when (V8ValueObject::class as KClass<*>) {
                Unit::class -> self_voice_connecting_5.v8Runtime.createV8ValueUndefined()
                V8Value::class -> value__voice_connecting_5
                V8ValueObject::class -> value__voice_connecting_5
                String::class -> self_voice_connecting_5.v8Runtime.createV8ValueString(value__voice_connecting_5 as String)
                Boolean::class -> self_voice_connecting_5.v8Runtime.createV8ValueBoolean(value__voice_connecting_5 as Boolean)
                Int::class -> self_voice_connecting_5.v8Runtime.createV8ValueInteger(value__voice_connecting_5 as Int)
                Double::class -> self_voice_connecting_5.v8Runtime
                    .createV8ValueDouble(value__voice_connecting_5 as Double)
                Float::class -> self_voice_connecting_5.v8Runtime
                    .createV8ValueDouble((value__voice_connecting_5 as Float).toDouble())
                else -> {
                    val jsonStr = Json.encodeToString(value__voice_connecting_5)
                    self_voice_connecting_5.v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        jsonStr,
                    )!!
                }
            }
        }
        val sinkResult_5 = self_voice_connecting_5.invoke<V8Value>("sink", sink_voice_connecting_5)
        when (Unit::class as KClass<*>) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (sinkResult_5.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                    (instance as ObservableState).bridge(sinkResult_5 as V8ValueObject)
                    println("Created instance ${instance}")
                    instance as Unit
                } else {
                    when (Unit::class as KClass<*>) {
                        String::class -> sinkResult_5.asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> sinkResult_5.asBoolean()
                        Int::class -> sinkResult_5.asInt()
                        Double::class -> sinkResult_5.asDouble()
                        Float::class -> (sinkResult_5 as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            val bytes = (sinkResult_5 as? V8ValueString)?.value?.toByteArray()
                                ?: (sinkResult_5 as? V8ValueArrayBuffer)?.toBytes()
                                ?: (sinkResult_5 as? V8ValueTypedArray)?.toBytes()
                            bytes ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }

                        V8ValueObject::class -> sinkResult_5 as V8ValueObject
                        V8Value::class -> sinkResult_5
                        AppError::class -> {
                            val message = (sinkResult_5 as? V8ValueObject)?.getString("message")
                                ?: sinkResult_5.toString()
                            AppError(message)
                        }

                        else -> {
                            if (sinkResult_5.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val jsonString = (sinkResult_5 as V8ValueObject).toJsonString()
                            json.decodeFromString<Unit>(jsonString!!)
                        }
                    }
                }
            }
        }

        // Same pattern as joined. `_voice_enabled` starts false and is independent of
        // voice_connecting.
        val binder_6 = object {
            @V8Function
            fun test(voiceEnabled: Boolean) {
                this@PartyViewModel.`_voice_enabled` = voiceEnabled
            }
        }
        val bound_6 = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound_6.bind(binder_6)
        val self_voice_enabled_6 = js.get<V8ValueObject>("\$voice_enabled")!!
        val value__voice_enabled_6: V8ValueObject? = bound_6.get<V8ValueObject>("test").toClone()
        val sink_voice_enabled_6: V8Value = if (value__voice_enabled_6 == null) {
            self_voice_enabled_6.v8Runtime.createV8ValueNull()
        } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
            (value__voice_enabled_6 as ObservableState).js
        } else {
            when (V8ValueObject::class as KClass<*>) {
                Unit::class -> self_voice_enabled_6.v8Runtime.createV8ValueUndefined()
                V8Value::class -> value__voice_enabled_6
                V8ValueObject::class -> value__voice_enabled_6
                String::class -> self_voice_enabled_6.v8Runtime.createV8ValueString(value__voice_enabled_6 as String)
                Boolean::class -> self_voice_enabled_6.v8Runtime.createV8ValueBoolean(value__voice_enabled_6 as Boolean)
                Int::class -> self_voice_enabled_6.v8Runtime.createV8ValueInteger(value__voice_enabled_6 as Int)
                Double::class -> self_voice_enabled_6.v8Runtime
                    .createV8ValueDouble(value__voice_enabled_6 as Double)
                Float::class -> self_voice_enabled_6.v8Runtime
                    .createV8ValueDouble((value__voice_enabled_6 as Float).toDouble())
                else -> {
                    val jsonStr = Json.encodeToString(value__voice_enabled_6)
                    self_voice_enabled_6.v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        jsonStr,
                    )!!
                }
            }
        }
        val sinkResult_6 = self_voice_enabled_6.invoke<V8Value>("sink", sink_voice_enabled_6)
        when (Unit::class as KClass<*>) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (sinkResult_6.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                    (instance as ObservableState).bridge(sinkResult_6 as V8ValueObject)
                    println("Created instance ${instance}")
                    instance as Unit
                } else {
                    when (Unit::class as KClass<*>) {
                        String::class -> sinkResult_6.asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> sinkResult_6.asBoolean()
                        Int::class -> sinkResult_6.asInt()
                        Double::class -> sinkResult_6.asDouble()
                        Float::class -> (sinkResult_6 as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            val bytes = (sinkResult_6 as? V8ValueString)?.value?.toByteArray()
                                ?: (sinkResult_6 as? V8ValueArrayBuffer)?.toBytes()
                                ?: (sinkResult_6 as? V8ValueTypedArray)?.toBytes()
                            bytes ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }

                        V8ValueObject::class -> sinkResult_6 as V8ValueObject
                        V8Value::class -> sinkResult_6
                        AppError::class -> {
                            val message = (sinkResult_6 as? V8ValueObject)?.getString("message")
                                ?: sinkResult_6.toString()
                            AppError(message)
                        }

                        else -> {
                            if (sinkResult_6.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val jsonString = (sinkResult_6 as V8ValueObject).toJsonString()
                            json.decodeFromString<Unit>(jsonString!!)
                        }
                    }
                }
            }
        }

        // Same pattern as joined. `_voice_error` starts false and is cleared only when the script
        // passes false.
        val binder_7 = object {
            @V8Function
            fun test(voiceError: Boolean) {
                this@PartyViewModel.`_voice_error` = voiceError
            }
        }
        val bound_7 = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound_7.bind(binder_7)
        // The key is the literal "$voice_error". It is looked up only after both other voice sinks
        // have returned.
        val self_voice_error_7 = js.get<V8ValueObject>("\$voice_error")!!
        val value__voice_error_7: V8ValueObject? = bound_7.get<V8ValueObject>("test").toClone()
        val sink_voice_error_7: V8Value = if (value__voice_error_7 == null) {
            self_voice_error_7.v8Runtime.createV8ValueNull()
        } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
            (value__voice_error_7 as ObservableState).js
        } else {
            when (V8ValueObject::class as KClass<*>) {
                Unit::class -> self_voice_error_7.v8Runtime.createV8ValueUndefined()
                V8Value::class -> value__voice_error_7
                V8ValueObject::class -> value__voice_error_7
                String::class -> self_voice_error_7.v8Runtime.createV8ValueString(value__voice_error_7 as String)
                Boolean::class -> self_voice_error_7.v8Runtime.createV8ValueBoolean(value__voice_error_7 as Boolean)
                Int::class -> self_voice_error_7.v8Runtime.createV8ValueInteger(value__voice_error_7 as Int)
                Double::class -> self_voice_error_7.v8Runtime.createV8ValueDouble(value__voice_error_7 as Double)
                Float::class -> self_voice_error_7.v8Runtime
                    .createV8ValueDouble((value__voice_error_7 as Float).toDouble())
                else -> {
                    val jsonStr = Json.encodeToString(value__voice_error_7)
                    self_voice_error_7.v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        jsonStr,
                    )!!
                }
            }
        }
        val sinkResult_7 = self_voice_error_7.invoke<V8Value>("sink", sink_voice_error_7)
        when (Unit::class as KClass<*>) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (sinkResult_7.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                    (instance as ObservableState).bridge(sinkResult_7 as V8ValueObject)
                    println("Created instance ${instance}")
                    instance as Unit
                } else {
                    when (Unit::class as KClass<*>) {
                        String::class -> sinkResult_7.asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> sinkResult_7.asBoolean()
                        Int::class -> sinkResult_7.asInt()
                        Double::class -> sinkResult_7.asDouble()
                        Float::class -> (sinkResult_7 as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            val bytes = (sinkResult_7 as? V8ValueString)?.value?.toByteArray()
                                ?: (sinkResult_7 as? V8ValueArrayBuffer)?.toBytes()
                                ?: (sinkResult_7 as? V8ValueTypedArray)?.toBytes()
                            bytes ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }

                        V8ValueObject::class -> sinkResult_7 as V8ValueObject
                        V8Value::class -> sinkResult_7
                        AppError::class -> {
                            val message = (sinkResult_7 as? V8ValueObject)?.getString("message")
                                ?: sinkResult_7.toString()
                            AppError(message)
                        }

                        else -> {
                            if (sinkResult_7.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val jsonString = (sinkResult_7 as V8ValueObject).toJsonString()
                            json.decodeFromString<Unit>(jsonString!!)
                        }
                    }
                }
            }
        }

        // Nullable, so a null from the script clears the current video. `_video` starts null and
        // readers must handle that before the first call.
        val binder_8 = object {
            @V8Function
            fun test(video: V8Value) {
                this@PartyViewModel.`_video` = if (video.isNullOrUndefined) null else json.decodeFromString<Video>((video as V8ValueObject).toJsonString())
            }
        }
        val bound_8 = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound_8.bind(binder_8)
        // The key is the literal "$video". It is bound after the voice properties, so a failure
        // among them leaves video unbound.
        val self_video_8 = js.get<V8ValueObject>("\$video")!!
        val value__video_8: V8ValueObject? = bound_8.get<V8ValueObject>("test").toClone()
        val sink_video_8: V8Value = if (value__video_8 == null) {
            self_video_8.v8Runtime.createV8ValueNull()
        } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
            (value__video_8 as ObservableState).js
        } else {
            when (V8ValueObject::class as KClass<*>) {
                Unit::class -> self_video_8.v8Runtime.createV8ValueUndefined()
                V8Value::class -> value__video_8
                V8ValueObject::class -> value__video_8
                String::class -> self_video_8.v8Runtime.createV8ValueString(value__video_8 as String)
                Boolean::class -> self_video_8.v8Runtime.createV8ValueBoolean(value__video_8 as Boolean)
                Int::class -> self_video_8.v8Runtime.createV8ValueInteger(value__video_8 as Int)
                Double::class -> self_video_8.v8Runtime.createV8ValueDouble(value__video_8 as Double)
                Float::class -> self_video_8.v8Runtime.createV8ValueDouble((value__video_8 as Float).toDouble())
                else -> {
                    val jsonStr = Json.encodeToString(value__video_8)
                    self_video_8.v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        jsonStr,
                    )!!
                }
            }
        }
        val sinkResult_8 = self_video_8.invoke<V8Value>("sink", sink_video_8)
        when (Unit::class as KClass<*>) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (sinkResult_8.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                    (instance as ObservableState).bridge(sinkResult_8 as V8ValueObject)
                    println("Created instance ${instance}")
                    instance as Unit
                } else {
                    when (Unit::class as KClass<*>) {
                        String::class -> sinkResult_8.asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> sinkResult_8.asBoolean()
                        Int::class -> sinkResult_8.asInt()
                        Double::class -> sinkResult_8.asDouble()
                        Float::class -> (sinkResult_8 as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            val bytes = (sinkResult_8 as? V8ValueString)?.value?.toByteArray()
                                ?: (sinkResult_8 as? V8ValueArrayBuffer)?.toBytes()
                                ?: (sinkResult_8 as? V8ValueTypedArray)?.toBytes()
                            bytes ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }

                        V8ValueObject::class -> sinkResult_8 as V8ValueObject
                        V8Value::class -> sinkResult_8
                        AppError::class -> {
                            val message = (sinkResult_8 as? V8ValueObject)?.getString("message")
                                ?: sinkResult_8.toString()
                            AppError(message)
                        }

                        else -> {
                            if (sinkResult_8.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val jsonString = (sinkResult_8 as V8ValueObject).toJsonString()
                            json.decodeFromString<Unit>(jsonString!!)
                        }
                    }
                }
            }
        }

        // Same pattern as joined. `_controls` starts false until the script sets it.
        val binder_9 = object {
            @V8Function
            fun test(controls: Boolean) {
                this@PartyViewModel.`_controls` = controls
            }
        }
        val bound_9 = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound_9.bind(binder_9)
        // The key is the literal "$controls". It must exist on the script object or bind throws
        // here.
        val self_controls_9 = js.get<V8ValueObject>("\$controls")!!
        val value__controls_9: V8ValueObject? = bound_9.get<V8ValueObject>("test").toClone()
        val sink_controls_9: V8Value = if (value__controls_9 == null) {
            self_controls_9.v8Runtime.createV8ValueNull()
        } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
            (value__controls_9 as ObservableState).js
        } else {
            when (V8ValueObject::class as KClass<*>) {
                Unit::class -> self_controls_9.v8Runtime.createV8ValueUndefined()
                V8Value::class -> value__controls_9
                V8ValueObject::class -> value__controls_9
                String::class -> self_controls_9.v8Runtime.createV8ValueString(value__controls_9 as String)
                Boolean::class -> self_controls_9.v8Runtime.createV8ValueBoolean(value__controls_9 as Boolean)
                Int::class -> self_controls_9.v8Runtime.createV8ValueInteger(value__controls_9 as Int)
                Double::class -> self_controls_9.v8Runtime.createV8ValueDouble(value__controls_9 as Double)
                Float::class -> self_controls_9.v8Runtime
                    .createV8ValueDouble((value__controls_9 as Float).toDouble())
                else -> {
                    val jsonStr = Json.encodeToString(value__controls_9)
                    self_controls_9.v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        jsonStr,
                    )!!
                }
            }
        }
        val sinkResult_9 = self_controls_9.invoke<V8Value>("sink", sink_controls_9)
        when (Unit::class as KClass<*>) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (sinkResult_9.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                    (instance as ObservableState).bridge(sinkResult_9 as V8ValueObject)
                    println("Created instance ${instance}")
                    instance as Unit
                } else {
                    when (Unit::class as KClass<*>) {
                        String::class -> sinkResult_9.asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> sinkResult_9.asBoolean()
                        Int::class -> sinkResult_9.asInt()
                        Double::class -> sinkResult_9.asDouble()
                        Float::class -> (sinkResult_9 as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            val bytes = (sinkResult_9 as? V8ValueString)?.value?.toByteArray()
                                ?: (sinkResult_9 as? V8ValueArrayBuffer)?.toBytes()
                                ?: (sinkResult_9 as? V8ValueTypedArray)?.toBytes()
                            bytes ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }

                        V8ValueObject::class -> sinkResult_9 as V8ValueObject
                        V8Value::class -> sinkResult_9
                        AppError::class -> {
                            val message = (sinkResult_9 as? V8ValueObject)?.getString("message")
                                ?: sinkResult_9.toString()
                            AppError(message)
                        }

                        else -> {
                            if (sinkResult_9.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val jsonString = (sinkResult_9 as V8ValueObject).toJsonString()
                            json.decodeFromString<Unit>(jsonString!!)
                        }
                    }
                }
            }
        }

        // The value is stored as sent, with no range check. 0.0, which is also the starting value,
        // and negative numbers reach readers unchanged.
        val binder_10 = object {
            @V8Function
            fun test(aspect: Double) {
                this@PartyViewModel.`_aspect` = aspect
            }
        }
        val bound_10 = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        bound_10.bind(binder_10)
        // The key is the literal "$aspect". It is looked up last, so this lookup runs only if
        // every earlier binding succeeded.
        val self_aspect_10 = js.get<V8ValueObject>("\$aspect")!!
        val value__aspect_10: V8ValueObject? = bound_10.get<V8ValueObject>("test").toClone()
        val sink_aspect_10: V8Value = if (value__aspect_10 == null) {
            self_aspect_10.v8Runtime.createV8ValueNull()
        } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
            (value__aspect_10 as ObservableState).js
        } else {
            when (V8ValueObject::class as KClass<*>) {
                Unit::class -> self_aspect_10.v8Runtime.createV8ValueUndefined()
                V8Value::class -> value__aspect_10
                V8ValueObject::class -> value__aspect_10
                String::class -> self_aspect_10.v8Runtime.createV8ValueString(value__aspect_10 as String)
                Boolean::class -> self_aspect_10.v8Runtime.createV8ValueBoolean(value__aspect_10 as Boolean)
                Int::class -> self_aspect_10.v8Runtime.createV8ValueInteger(value__aspect_10 as Int)
                Double::class -> self_aspect_10.v8Runtime.createV8ValueDouble(value__aspect_10 as Double)
                Float::class -> self_aspect_10.v8Runtime.createV8ValueDouble((value__aspect_10 as Float).toDouble())
                else -> {
                    val jsonStr = Json.encodeToString(value__aspect_10)
                    self_aspect_10.v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>(
                        "parse",
                        jsonStr,
                    )!!
                }
            }
        }
        // This is the last sink call. If it returns without throwing, all eleven properties are
        // bound.
        val sinkResult_10 = self_aspect_10.invoke<V8Value>("sink", sink_aspect_10)
        when (Unit::class as KClass<*>) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (sinkResult_10.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                    (instance as ObservableState).bridge(sinkResult_10 as V8ValueObject)
                    println("Created instance ${instance}")
                    instance as Unit
                } else {
                    when (Unit::class as KClass<*>) {
                        String::class -> sinkResult_10.asString()
                            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        Boolean::class -> sinkResult_10.asBoolean()
                        Int::class -> sinkResult_10.asInt()
                        Double::class -> sinkResult_10.asDouble()
                        Float::class -> (sinkResult_10 as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            val bytes = (sinkResult_10 as? V8ValueString)?.value?.toByteArray()
                                ?: (sinkResult_10 as? V8ValueArrayBuffer)?.toBytes()
                                ?: (sinkResult_10 as? V8ValueTypedArray)?.toBytes()
                            bytes ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }

                        V8ValueObject::class -> sinkResult_10 as V8ValueObject
                        V8Value::class -> sinkResult_10
                        AppError::class -> {
                            val message = (sinkResult_10 as? V8ValueObject)?.getString("message")
                                ?: sinkResult_10.toString()
                            AppError(message)
                        }

                        else -> {
                            if (sinkResult_10.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val jsonString = (sinkResult_10 as V8ValueObject).toJsonString()
                            json.decodeFromString<Unit>(jsonString!!)
                        }
                    }
                }
            }
        }
    }

    /**
     * Casts e to the reified T and throws it. The return type is Nothing, so callers can use it in
     * expression position. If e is not a T, the cast fails with a ClassCastException instead of e.
     */
    private inline fun <reified T : Throwable> rethrow(e: Throwable): Nothing {
        throw e as T
    }

    /** Starts a party (null) or joins the one a link names; hangs up; opens the party settings. */
    fun join(url: String?) = js.call<Unit, String?>("join", url)
    fun hangup() = js.call<Unit>("hangup")
    fun open_settings() = js.call<Unit>("open_settings")
}
