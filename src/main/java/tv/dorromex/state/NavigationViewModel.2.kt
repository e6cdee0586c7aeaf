package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.ObservableState
import java.lang.reflect.InvocationTargetException

/**
 * Each property keeps a local copy and mirrors writes into a same-named "$"-prefixed script object
 * through its "update" method. Reads never touch the script side.
 */
open class NavigationViewModel : ObservableState() {
    var showing_link_view: InviteViewModel?
        get() = _showing_link_view
        /**
         * Declared so that Java callers see the checked exceptions the script call can raise.
         */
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
                // The dollar sign is escaped so Kotlin reads it as a literal character, not a
                // template. A missing or non-object entry fails this cast.
                val v8Value = js.get("\$showing_link_view") as V8ValueObject
                // The script update runs before the local field is set, so if it throws, the
                // getter still returns the previous value.
                v8Value.invoke<V8Value>("update", when {
                    // null is sent to the script as null, not undefined.
                    value == null -> v8Value.v8Runtime.createV8ValueNull()

                    // These branches test the declared type, not the runtime value. Only a direct
                    // subclass of ObservableState passes its live js object; a deeper subclass
                    // falls through to JSON.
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
                        (v8Value.v8Runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>(
                            "parse",
                            Json.encodeToString<InviteViewModel?>(value),
                        )!!
                    }
                })
            }
            _showing_link_view = value
        }

    var showing_settings_view: SettingsViewModel?
        get() = _showing_settings_view
        set(value) {
            // Pushes the new value to the script side unless the state is locked; the local value is stored either way.
            if (!locked.get()!!) {
                val v8Value = js.get("\$showing_settings_view") as V8ValueObject
                v8Value.invoke<V8Value>("update", when {
                    value == null -> v8Value.v8Runtime.createV8ValueNull()

                    // Same declared-type rule as the property above.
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
                        (v8Value.v8Runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>(
                            "parse",
                            Json.encodeToString<SettingsViewModel?>(value),
                        )!!
                    }
                })
            }
            _showing_settings_view = value
        }
}
