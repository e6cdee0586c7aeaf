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
}
