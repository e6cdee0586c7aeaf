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

open class NavigationViewModel : ObservableState {
    private var _showing_invite_view by mutableStateOf<InviteViewModel?>(null)
    private var _showing_link_view by mutableStateOf<InviteViewModel?>(null)
    private var _showing_settings_view by mutableStateOf<SettingsViewModel?>(null)
    private var _showing_report_issue_view by mutableStateOf<ReportIssueViewModel?>(null)
    private var _showing_player_settings_view by mutableStateOf(false)
    private var _showing_history by mutableStateOf<HistoryViewModel?>(null)
    private var _showing_browse by mutableStateOf<BrowseViewModel?>(null)
    private var _showing_list by mutableStateOf<ListViewModel?>(null)
    private var _showing_login by mutableStateOf<LoginViewModel?>(null)
    private var _showing_required_action by mutableStateOf<PlatformRequiredAction?>(null)
    private var _is_chat_visible by mutableStateOf(false)
    private var _showing_is_update_required by mutableStateOf(false)
    private var _showing_is_update_suggested by mutableStateOf(false)
    private var _showing_subscription_dialog by mutableStateOf(false)
    private var _showing_customer_center by mutableStateOf(false)
    private var _showing_camera_denied_dialog by mutableStateOf(false)
    private var _showing_microphone_denied_dialog by mutableStateOf(false)

    constructor(source: V8ValueObject) {
        bridge(source)
    }

    constructor() {
        // The JS object is created by simple class name, so renaming this class changes what is
        // constructed.
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    var showing_invite_view: InviteViewModel?
        get() = _showing_invite_view
        set(v) {
            // While unlocked, push the new value to the JS side before storing it locally
            if (!locked.get()!!) {
                // The JS counterpart lives under a "$"-prefixed key; the backslash stops Kotlin
                // treating it as a template.
                val target = js.get<V8Value>("\$showing_invite_view") as V8ValueObject
                val v8Runtime = target.v8Runtime
                // Null becomes JS null, not undefined.
                val argument: V8Value = if (v == null) {
                    v8Runtime.createV8ValueNull()
                } else if (InviteViewModel::class.java.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else {
                    // The branch depends on the declared type InviteViewModel, not on the runtime
                    // class of v, so the same branch is taken for every value.
                    val kClass: KClass<*> = InviteViewModel::class
                    when (kClass) {
                        Unit::class -> v8Runtime.createV8ValueUndefined()
                        V8Value::class -> v as V8Value
                        V8ValueObject::class -> v as V8ValueObject
                        String::class -> v8Runtime.createV8ValueString(v as String)
                        Boolean::class -> v8Runtime.createV8ValueBoolean(v as Boolean)
                        Int::class -> v8Runtime.createV8ValueInteger(v as Int)
                        Double::class -> v8Runtime.createV8ValueDouble(v as Double)
                        // Float is widened because JS numbers are doubles.
                        Float::class -> v8Runtime.createV8ValueDouble((v as Float).toDouble())
                        else -> {
                            // Other values cross over as JSON
                            val encoded = Json.encodeToString<InviteViewModel?>(v)
                            v8Runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", encoded)!!
                        }
                    }
                }
                // If update throws, the assignment below is skipped and the local value stays
                // unchanged.
                target.invoke<V8Value>("update", argument)
            }
            // Stored even while locked, so a locked change stays on the Kotlin side only and is
            // not sent to JS.
            _showing_invite_view = v
        }

    /**
     * No setter here, so this property cannot be assigned.
     */
    val showing_link_view: InviteViewModel?
        get() = _showing_link_view
}
