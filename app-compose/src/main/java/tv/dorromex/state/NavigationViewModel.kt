/*
 * Mirrors a JavaScript store object into Compose state: it holds nullable view-model references
 * and Boolean flags, each tied to a "$"-prefixed observable on the JS side. The bind method
 * registers a callback per key that writes the matching private mutableStateOf field, so values
 * arriving from the script reach Compose directly. The public setters go the other way: unless
 * locked is set, they convert the Kotlin value to a V8 value, call that observable's update, close
 * the handles they opened, and then assign the field. Some setters hand this work to the update
 * helper instead, is_chat_visible has no setter, and the functions at the end forward actions to
 * methods of the JS object.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.KClass
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.call
import com.caoccao.javet.exceptions.JavetException
import java.lang.reflect.InvocationTargetException
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.util.json





/**
 * Every backing field is Compose snapshot state, so a composable that reads a public getter
 * recomposes when either a binding callback or a setter assigns the field.
 */
open class NavigationViewModel : ObservableState {
    /**
     * Model fields hold null and flag fields hold false until a binding callback or a setter first
     * assigns them.
     */
    private var _showing_invite_view by mutableStateOf<InviteViewModel?>(null)
    private var _showing_link_view by mutableStateOf<InviteViewModel?>(null)
    private var _showing_settings_view by mutableStateOf<SettingsViewModel?>(null)
    private var _showing_report_issue_view by mutableStateOf<ReportIssueViewModel?>(null)
    private var _showing_player_settings_view by mutableStateOf(false)
    private var _showing_history by mutableStateOf<HistoryState?>(null)
    private var _showing_browse by mutableStateOf<BrowseViewModel?>(null)
    private var _showing_list by mutableStateOf<ListViewModel?>(null)
    private var _showing_login by mutableStateOf<LoginViewModel?>(null)
    private var _showing_required_action by mutableStateOf<RequiredActions?>(null)
    private var _is_chat_visible by mutableStateOf(false)
    private var _showing_is_update_required by mutableStateOf(false)
    private var _showing_is_update_suggested by mutableStateOf(false)
    private var _showing_subscription_dialog by mutableStateOf(false)
    private var _showing_customer_center by mutableStateOf(false)
    private var _showing_camera_denied_dialog by mutableStateOf(false)
    private var _showing_microphone_denied_dialog by mutableStateOf(false)

    /** Each field follows the JS store under its "$" key. */
    override fun bind(value: V8ValueObject) {
        // The type argument tells bind how to read the JS value, and the lambda gets the converted
        // value as its receiver. It writes the backing field directly and bypasses the public
        // setter, so a change that arrives from JS is not pushed back through update.
        bind<InviteViewModel?>("\$showing_invite_view") { _showing_invite_view = this }
        bind<InviteViewModel?>("\$showing_link_view") { _showing_link_view = this }
        bind<SettingsViewModel?>("\$showing_settings_view") { _showing_settings_view = this }
        bind<ReportIssueViewModel?>("\$showing_report_issue_view") { _showing_report_issue_view = this }
        // Flag keys are bound as non-null Boolean while model keys use nullable types, matching
        // the declared types of the backing fields.
        bind<Boolean>("\$showing_player_settings_view") { _showing_player_settings_view = this }
        bind<HistoryState?>("\$showing_history") { _showing_history = this }
        bind<BrowseViewModel?>("\$showing_browse") { _showing_browse = this }
        bind<ListViewModel?>("\$showing_list") { _showing_list = this }
        bind<LoginViewModel?>("\$showing_login") { _showing_login = this }
        bind<RequiredActions?>("\$showing_required_action") { _showing_required_action = this }
        // This is the only shown write to _is_chat_visible, because the public property has no
        // setter.
        bind<Boolean>("\$is_chat_visible") { _is_chat_visible = this }
        bind<Boolean>("\$showing_is_update_required") { _showing_is_update_required = this }
        bind<Boolean>("\$showing_is_update_suggested") { _showing_is_update_suggested = this }
        bind<Boolean>("\$showing_subscription_dialog") { _showing_subscription_dialog = this }
        bind<Boolean>("\$showing_customer_center") { _showing_customer_center = this }
        bind<Boolean>("\$showing_camera_denied_dialog") { _showing_camera_denied_dialog = this }
        bind<Boolean>("\$showing_microphone_denied_dialog") { _showing_microphone_denied_dialog = this }
    }


    /**
     * Wraps an existing JS object by handing it to bridge. The source is nullable and is passed
     * through unchanged.
     */
    constructor(source: V8ValueObject?) {
        bridge(source)
    }

    constructor() {
        // The runtime is asked for a new JS observable named after javaClass.simpleName. Because
        // the class is open, a subclass asks for its own name rather than NavigationViewModel. The
        // callback bridges whatever object comes back.
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    var showing_invite_view: InviteViewModel?
        get() = _showing_invite_view
        set(v) {
            // While unlocked, push the new value to the JS side before storing it locally
            if (!locked.get()!!) {
                // The key must hold a JS object. The cast throws if it is missing or is a
                // primitive, and nothing is pushed or stored in that case.
                val target = js.get<V8Value>("\$showing_invite_view") as V8ValueObject
                val v8Runtime = target.v8Runtime
                // Conversion order: null becomes JS null; a class whose direct superclass is
                // ObservableState passes its own js object; the listed Kotlin primitives map to V8
                // primitives; anything else goes through JSON. The superclass test checks one
                // level only, so a class two levels below ObservableState takes the JSON path.
                val argument: V8Value = if (v == null) {
                    v8Runtime.createV8ValueNull()
                } else if (InviteViewModel::class.java.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else {
                    val kClass: KClass<*> = InviteViewModel::class
                    // The branch is picked by the declared property type, not by the runtime
                    // value. For InviteViewModel, that means only the superclass test or the JSON
                    // fallback can apply.
                    when (kClass) {
                        Unit::class -> v8Runtime.createV8ValueUndefined()
                        V8Value::class -> v as V8Value
                        V8ValueObject::class -> v as V8ValueObject
                        String::class -> v8Runtime.createV8ValueString(v as String)
                        Boolean::class -> v8Runtime.createV8ValueBoolean(v as Boolean)
                        Int::class -> v8Runtime.createV8ValueInteger(v as Int)
                        Double::class -> v8Runtime.createV8ValueDouble(v as Double)
                        Float::class -> v8Runtime.createV8ValueDouble((v as Float).toDouble())
                        else -> {
                            // Other values cross over as JSON
                            val encoded = Json.encodeToString<InviteViewModel?>(v)
                            // Encoding with kotlinx.serialization and then calling JSON.parse
                            // inside V8 yields a plain JS object. The use call closes the handle
                            // to the global JSON object, and !! throws if parse gives back no
                            // value.
                            v8Runtime.globalObject.get<V8ValueObject>("JSON").use { it.invoke<V8Value>("parse", encoded)!! }
                        }
                    }
                }
                // The use call closes target whether update returns or throws. The value that
                // update returns is closed at once because nothing reads it.
                target.use { target.invoke<V8Value>("update", argument)?.close() }
                // Only the JS null created in this setter is released here. An ObservableState
                // argument's js handle is left open.
                if (v == null) argument.close()
            }
            // The field is assigned after the push, so if update throws, the local field keeps its
            // old value and Compose never sees the change.
            _showing_invite_view = v
        }



    var showing_link_view: InviteViewModel?
        get() = _showing_link_view
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class,
        )
        set(value) {
            // Pushes the new value to the script side unless the state is locked; the local value is stored either way.
            if (!locked.get()!!) {
                val v8Value = js.get("\$showing_link_view") as V8ValueObject
                // The also call captures whatever value was passed to update, so that after the
                // call it can be closed if it was the created null.
                var arg: V8Value? = null
                // The when is built inline as update's argument and follows the same conversion
                // order as showing_invite_view. The v8Value.use block closes the observable handle
                // and the result of update.
                v8Value.use { v8Value.invoke<V8Value>("update", when {
                    value == null -> v8Value.v8Runtime.createV8ValueNull()

                    InviteViewModel::class.java.superclass == ObservableState::class.java ->
                        (value as ObservableState).js

                    InviteViewModel::class == Unit::class -> v8Value.v8Runtime.createV8ValueUndefined()
                    InviteViewModel::class == V8Value::class -> value as V8Value
                    InviteViewModel::class == V8ValueObject::class -> value as V8ValueObject
                    InviteViewModel::class == String::class -> v8Value.v8Runtime.createV8ValueString(
                        value as String,
                    )
                    InviteViewModel::class == Boolean::class -> v8Value.v8Runtime.createV8ValueBoolean(
                        value as Boolean,
                    )
                    InviteViewModel::class == Int::class -> v8Value.v8Runtime.createV8ValueInteger(
                        value as Int,
                    )
                    InviteViewModel::class == Double::class -> v8Value.v8Runtime.createV8ValueDouble(
                        value as Double,
                    )
                    InviteViewModel::class == Float::class -> v8Value.v8Runtime.createV8ValueDouble(
                        (value as Float).toDouble(),
                    )

                    else -> {
                        (v8Value.v8Runtime.globalObject["JSON"] as V8ValueObject).use { it.invoke<V8Value>(
                            "parse",
                            Json.encodeToString<InviteViewModel?>(value),
                        )!! }
                    }
                }.also { arg = it })?.close() }
                // This runs only for a null value and releases the JS null made above.
                if (value == null) arg?.close()
            }
            // The local assignment happens even while locked, so a locked state changes Compose
            // state without telling the JS observable.
            _showing_link_view = value
        }

    /**
     * Follows the same push-then-store sequence as showing_link_view, with SettingsViewModel as
     * the declared type for the conversion and the JSON encoding.
     */
    var showing_settings_view: SettingsViewModel?
        get() = _showing_settings_view
        set(value) {
            // Pushes the new value to the script side unless the state is locked; the local value is stored either way.
            if (!locked.get()!!) {
                val v8Value = js.get("\$showing_settings_view") as V8ValueObject
                var arg: V8Value? = null
                v8Value.use { v8Value.invoke<V8Value>("update", when {
                    value == null -> v8Value.v8Runtime.createV8ValueNull()

                    SettingsViewModel::class.java.superclass == ObservableState::class.java ->
                        (value as ObservableState).js

                    SettingsViewModel::class == Unit::class -> v8Value.v8Runtime.createV8ValueUndefined()
                    SettingsViewModel::class == V8Value::class -> value as V8Value
                    SettingsViewModel::class == V8ValueObject::class -> value as V8ValueObject
                    SettingsViewModel::class == String::class -> v8Value.v8Runtime.createV8ValueString(
                        value as String,
                    )
                    SettingsViewModel::class == Boolean::class -> v8Value.v8Runtime.createV8ValueBoolean(
                        value as Boolean,
                    )
                    SettingsViewModel::class == Int::class -> v8Value.v8Runtime.createV8ValueInteger(
                        value as Int,
                    )
                    SettingsViewModel::class == Double::class -> v8Value.v8Runtime.createV8ValueDouble(
                        value as Double,
                    )
                    SettingsViewModel::class == Float::class -> v8Value.v8Runtime.createV8ValueDouble(
                        (value as Float).toDouble(),
                    )

                    else -> {
                        (v8Value.v8Runtime.globalObject["JSON"] as V8ValueObject).use { it.invoke<V8Value>(
                            "parse",
                            Json.encodeToString<SettingsViewModel?>(value),
                        )!! }
                    }
                }.also { arg = it })?.close() }
                // Only the created JS null is closed; other converted arguments are not released
                // here.
                if (value == null) arg?.close()
            }
            _showing_settings_view = value
        }


    // Unless the state is locked, passes the new value to the script-side
    // `$showing_history` state through its `update` function, then stores it locally.
    var showing_history: HistoryState?
        get() = _showing_history
        set(v) {
        if (!locked.get()!!) {
            // The "${'$'}" template yields a literal dollar sign, so the key has the same
            // "$showing_history" form as the escaped keys elsewhere.
            val target = js.get<V8Value>("${'$'}showing_history") as V8ValueObject
            var arg: V8Value? = null
            // Unlike the setters above, target is not wrapped in use. It is closed explicitly
            // after update and the handling of its result.
            target.invoke<V8Value>(
                "update",
                run {
                    val runtime = target.v8Runtime
                    // Same conversion order as the earlier setters, written as a subject-less when
                    // over the declared HistoryState type.
                    when {
                        v == null -> runtime.createV8ValueNull()
                        HistoryState::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js
                        HistoryState::class == Unit::class -> runtime.createV8ValueUndefined()
                        HistoryState::class == V8Value::class -> v as V8Value
                        HistoryState::class == V8ValueObject::class -> v as V8ValueObject
                        HistoryState::class == String::class -> runtime.createV8ValueString(v as String)
                        HistoryState::class == Boolean::class -> runtime.createV8ValueBoolean(v as Boolean)
                        HistoryState::class == Int::class -> runtime.createV8ValueInteger(v as Int)
                        HistoryState::class == Double::class -> runtime.createV8ValueDouble(v as Double)
                        HistoryState::class == Float::class -> runtime.createV8ValueDouble((v as Float).toDouble())
                        else -> (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).use { it.invoke<V8Value>(
                            "parse",
                            Json.encodeToString<HistoryState?>(v)
                        )!! }
                    }
                }.also { arg = it }
            ).use { value ->
                when (Unit::class) {
                    // The result of update is decoded as Unit. Since Unit::class matches this
                    // branch, the when yields Unit, and the enclosing use then just closes the
                    // result.
                    Any::class -> Unit
                    Unit::class -> Unit
                    else -> {
                        // For other target types, a JS null or undefined is rejected with a
                        // NullPointerException that carries Kotlin's cast message.
                        if (value.isNullOrUndefined) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        // A type whose direct superclass is ObservableState is created
                        // reflectively through its V8ValueObject constructor, called with null,
                        // and then bridged to the returned object.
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
                            // Bytes come from a JS string's characters, an ArrayBuffer or a typed
                            // array, whichever cast succeeds first.
                            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()) as Unit
                            V8ValueObject::class -> (value as V8ValueObject) as Unit
                            V8Value::class -> value as Unit
                            AppError::class -> {
                                // An error takes its text from the object's message property, or
                                // from the value's string form when the result is not an object.
                                val message = ((value as? V8ValueObject)?.getString("message") ?: value.toString())
                                AppError(message) as Unit
                            }
                            else -> {
                                if (value.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                } else {
                                    // Other types round-trip through JSON: the V8 object is
                                    // serialized to a string and decoded with the shared json
                                    // instance.
                                    val jsonString = (value as V8ValueObject).toJsonString()!!
                                    json.decodeFromString<Unit>(jsonString)
                                }
                            }
                        }
                    }
                }
            }
            // As in the other setters, only the null argument created above is closed.
            if (v == null) arg?.close()
            // This explicit close stands in for the use block of the earlier setters and runs once
            // update and the result handling complete without throwing.
            target.close()
        }
        // The assignment runs whether or not the state is locked, after any push has finished.
        _showing_history = v
    }


    // Unless the state is locked, passes the new value to the script-side
    // `$showing_browse` state through its `update` function, then stores it locally.
    var showing_browse: BrowseViewModel?
        get() = _showing_browse
        set(v) {
        if (!locked.get()!!) {
            // Same key form and sequence as showing_history, applied to the "$showing_browse"
            // observable with BrowseViewModel as the declared type.
            val target = js.get<V8Value>("${'$'}showing_browse") as V8ValueObject
            var arg: V8Value? = null
            target.invoke<V8Value>(
                "update",
                run {
                    val runtime = target.v8Runtime
                    when {
                        v == null -> runtime.createV8ValueNull()
                        BrowseViewModel::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js
                        BrowseViewModel::class == Unit::class -> runtime.createV8ValueUndefined()
                        BrowseViewModel::class == V8Value::class -> v as V8Value
                        BrowseViewModel::class == V8ValueObject::class -> v as V8ValueObject
                        BrowseViewModel::class == String::class -> runtime.createV8ValueString(v as String)
                        BrowseViewModel::class == Boolean::class -> runtime.createV8ValueBoolean(v as Boolean)
                        BrowseViewModel::class == Int::class -> runtime.createV8ValueInteger(v as Int)
                        BrowseViewModel::class == Double::class -> runtime.createV8ValueDouble(v as Double)
                        BrowseViewModel::class == Float::class -> runtime.createV8ValueDouble((v as Float).toDouble())
                        else -> (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).use { it.invoke<V8Value>(
                            "parse",
                            Json.encodeToString<BrowseViewModel?>(v)
                        )!! }
                    }
                }.also { arg = it }
            ).use { value ->
                when (Unit::class) {
                    // Here too the Unit branch is the one taken, so the result of update is just
                    // closed.
                    Any::class -> Unit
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
            if (v == null) arg?.close()
            // Closes the observable fetched at the top of this setter.
            target.close()
        }
        _showing_browse = v
    }

    /**
     * Boolean flags skip the conversion chain. The argument is always a fresh JS boolean, so the
     * inner use closes it together with the update result, and the outer use closes the
     * observable.
     */
    public var showing_subscription_dialog: Boolean
        get() = _showing_subscription_dialog
        set(v) {
            // Push the new value to the JS-side observable unless the state is locked
            if (!locked.get()!!) {
                val observable = js.get<V8Value>("\$showing_subscription_dialog") as V8ValueObject
                observable.use { observable.v8Runtime.createV8ValueBoolean(v).use { a -> observable.invoke<V8Value>("update", a)?.close() } }
            }
            _showing_subscription_dialog = v
        }

    /**
     * Same sequence as showing_subscription_dialog, applied to its own key.
     */
    public var showing_customer_center: Boolean
        get() = _showing_customer_center
        set(v) {
            // Push the new value to the JS-side observable unless the state is locked
            if (!locked.get()!!) {
                val observable = js.get<V8Value>("\$showing_customer_center") as V8ValueObject
                observable.use { observable.v8Runtime.createV8ValueBoolean(v).use { a -> observable.invoke<V8Value>("update", a)?.close() } }
            }
            _showing_customer_center = v
        }


	var showing_camera_denied_dialog: Boolean
		get() = _showing_camera_denied_dialog
		set(v) {
			// Mirror the new value into the JS-side state unless updates are locked.
			if (!locked.get()!!) {
				val state = js.get<V8Value>("\$showing_camera_denied_dialog") as V8ValueObject
				// The nested use blocks close the boolean argument first and then the observable,
				// since the inner block finishes first.
				state.use { state.v8Runtime.createV8ValueBoolean(v).use { a -> state.invoke<V8Value>("update", a)?.close() } }
			}
			_showing_camera_denied_dialog = v
		}

	var showing_microphone_denied_dialog: Boolean
		get() = _showing_microphone_denied_dialog
		set(v) {
			// Mirror the new value into the JS-side state unless updates are locked.
			if (!locked.get()!!) {
				val state = js.get<V8Value>("\$showing_microphone_denied_dialog") as V8ValueObject
				// Same closing order as the camera flag: the argument first, then the observable
				// handle.
				state.use { state.v8Runtime.createV8ValueBoolean(v).use { a -> state.invoke<V8Value>("update", a)?.close() } }
			}
			_showing_microphone_denied_dialog = v
		}

    /**
     * The setters from here pass the key and the new value to update and store whatever it returns
     * in the backing field.
     */
    var showing_report_issue_view: ReportIssueViewModel?
        get() = _showing_report_issue_view
        set(v) { _showing_report_issue_view = update("\$showing_report_issue_view", v) }
    /**
     * The value returned by update, rather than v itself, becomes the local state, so a flag read
     * back here reflects what that helper produced.
     */
    var showing_player_settings_view: Boolean
        get() = _showing_player_settings_view
        set(v) { _showing_player_settings_view = update("\$showing_player_settings_view", v) }
    var showing_list: ListViewModel?
        get() = _showing_list
        set(v) { _showing_list = update("\$showing_list", v) }
    var showing_login: LoginViewModel?
        get() = _showing_login
        set(v) { _showing_login = update("\$showing_login", v) }
    var showing_required_action: RequiredActions?
        get() = _showing_required_action
        set(v) { _showing_required_action = update("\$showing_required_action", v) }
    /**
     * Read-only: only the binding at "$is_chat_visible" assigns the field, and set_chat_visible is
     * the way to ask the JS side for a change.
     */
    val is_chat_visible: Boolean
        get() = _is_chat_visible
    var showing_is_update_required: Boolean
        get() = _showing_is_update_required
        set(v) { _showing_is_update_required = update("\$showing_is_update_required", v) }
    var showing_is_update_suggested: Boolean
        get() = _showing_is_update_suggested
        set(v) { _showing_is_update_suggested = update("\$showing_is_update_suggested", v) }

    /** Opens a party or video link (deep links, the join dialog). */
    fun join(url: String) = js.call<Unit, String>("join", url)
    /**
     * Passes the id as the single argument to the JS join_party_id method and returns the call's
     * result.
     */
    fun join_party_id(id: String) = js.call<Unit, String>("join_party_id", id)
    /**
     * Visibility is changed through the JS method rather than a local setter, so is_chat_visible
     * reflects it only after the binding assigns the field.
     */
    fun set_chat_visible(visible: Boolean) = js.call<Unit, Boolean>("set_chat_visible", visible)
    /**
     * Forwards the URL to the JS extract method as its single argument and returns the call's
     * result.
     */
    fun extract(url: String) = js.call<Unit, String>("extract", url)
}
