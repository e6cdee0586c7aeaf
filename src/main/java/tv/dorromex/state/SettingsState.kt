package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

open class SettingsState : ObservableState {

  // region Property Storage

  private var _development by mutableStateOf(false)

  private var _development_account by mutableStateOf(false)

  private var _development_test_data by mutableStateOf(false)

  private var _development_disable_ads by mutableStateOf(false)

  private var _development_disable_interstitial_ads by mutableStateOf(false)

  private var _development_disable_av1 by mutableStateOf(false)

  private var _development_force_av1 by mutableStateOf(false)

  private var _local_extractors by mutableStateOf(false)

  private var _local_api by mutableStateOf(false)

  private var _api by mutableStateOf(0.0)

  private var _extractors by mutableStateOf(0.0)

  private var _autojoin by mutableStateOf(false)

  private var _volume by mutableStateOf(0.0)

  private var _save_data by mutableStateOf(false)

  /**
   * The only flag that starts true; every other flag starts false and numbers start at 0.0.
   */
  private var _show_avatars by mutableStateOf(true)

  // endregion Property Storage

  // region Properties

  var development: Boolean
    get() = _development
    set(v) {
      // Unless the state is locked, push the new value to the JS observable first.
      if (!locked.get()!!) {
        // The observable is looked up under "$development"; the cast throws ClassCastException if
        // that entry is not a V8 object.
        val update = js.get<V8Value>("\$development") as V8ValueObject
        val result: V8Value = update.invoke("update", update.v8Runtime.createV8ValueBoolean(v))
      }
      // The Compose-backed field is written even when locked, so local readers always see v.
      _development = v
    }

  val development_account: Boolean
    get() = _development_account

  // endregion Properties

  // region Initializers

  constructor(v: V8ValueObject?) : super() {
    bridge(v)
  }

  constructor() : super() {
    // Uses the runtime class's simple name, so a subclass constructs its observable under its own
    // name, not "SettingsState".
    CoreRuntime.construct_observable(this::class.java.simpleName) {
      bridge(it)
    }
  }

  // endregion Initializers

  var api: Double
    get() { return get_api() }
    set(d) {
      // Forward the value to the script-side store unless the state is locked
      if (!locked.get()!!) {
        // Throws ClassCastException when the script's "$api" binding is not an object.
        val store = js.get<V8Value>("\$api") as V8ValueObject
        store.invoke<V8Value>("update", store.v8Runtime.createV8ValueDouble(d))
      }
      // Runs after the script update, so an update that throws leaves the old value in place,
      // while a locked state still stores the value locally.
      set_api(d)
    }
  var extractors: Double
    get() { return get_extractors() }
    set(d) {
      // Forward the value to the script-side store unless the state is locked
      if (!locked.get()!!) {
        val store = js.get<V8Value>("\$extractors") as V8ValueObject
        store.invoke<V8Value>("update", store.v8Runtime.createV8ValueDouble(d))
      }
      set_extractors(d)
    }
  val autojoin: Boolean
    get() { return get_autojoin() }

// Observable backing state for the settings values.

    // properties

    private var _development by mutableStateOf(false)
    /**
     * Each field is Compose snapshot state, so a composable that reads it recomposes when it is
     * written. Every flag starts false.
     */
    private var _development_account by mutableStateOf(false)
    private var _development_test_data by mutableStateOf(false)
    private var _development_disable_ads by mutableStateOf(false)
    private var _development_disable_interstitial_ads by mutableStateOf(false)
    private var _development_disable_av1 by mutableStateOf(false)
    private var _development_force_av1 by mutableStateOf(false)
    private var _local_extractors by mutableStateOf(false)
    private var _local_api by mutableStateOf(false)
    /**
     * Unlike the flags around them, _api and _extractors hold Doubles starting at 0.0.
     */
    private var _api by mutableStateOf(0.0)
    private var _extractors by mutableStateOf(0.0)
    private var _autojoin by mutableStateOf(false)
    /**
     * Volume starts at 0.0, and nothing here limits its range.
     */
    private var _volume by mutableStateOf(0.0)
    private var _save_data by mutableStateOf(false)
    private var _show_avatars by mutableStateOf(false)
}
