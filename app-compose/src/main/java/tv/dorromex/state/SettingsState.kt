/*
 * Mirrors a script-side settings store into Compose state, so UI that reads these properties
 * recomposes when the values change. Each setting has a mutableStateOf backing field that bind
 * fills from the JS observable under its "$"-prefixed key. The public setters write the other way:
 * they forward the new value to that store's update function, then store it locally. A state is
 * wired to its JS object through bridge, using either an object passed to the constructor or one
 * that CoreRuntime builds for this class name. The inherited locked flag decides whether a setter
 * reaches JS at all.
 */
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
   * Starts true, unlike the other flags, until the store sends a value.
   */
  private var _show_avatars by mutableStateOf(true)

    /** Each field follows the JS store under its "$" key. */
    override fun bind(value: V8ValueObject) {
        // Each lambda's receiver is the incoming JS value, and it is written to the backing field
        // instead of the public property, so a value arriving from JS is not sent back to JS.
        bind<Boolean>("\$development") { _development = this }
        bind<Boolean>("\$development_account") { _development_account = this }
        bind<Boolean>("\$development_test_data") { _development_test_data = this }
        bind<Boolean>("\$development_disable_ads") { _development_disable_ads = this }
        bind<Boolean>("\$development_disable_interstitial_ads") { _development_disable_interstitial_ads = this }
        bind<Boolean>("\$development_disable_av1") { _development_disable_av1 = this }
        bind<Boolean>("\$development_force_av1") { _development_force_av1 = this }
        bind<Boolean>("\$local_extractors") { _local_extractors = this }
        bind<Boolean>("\$local_api") { _local_api = this }
        bind<Double>("\$api") { _api = this }
        bind<Double>("\$extractors") { _extractors = this }
        bind<Boolean>("\$autojoin") { _autojoin = this }
        bind<Double>("\$volume") { _volume = this }
        bind<Boolean>("\$save_data") { _save_data = this }
        bind<Boolean>("\$show_avatars") { _show_avatars = this }
    }


  // endregion Property Storage

  // region Properties

  var development: Boolean
    get() = _development
    set(v) {
      // Unless the state is locked, push the new value to the JS observable first.
      if (!locked.get()!!) {
        // The cast assumes the store entry is an object; use releases the handle after the call,
        // and the invoke result is closed at once because it is not needed.
        val update = js.get<V8Value>("\$development") as V8ValueObject
        update.use { update.v8Runtime.createV8ValueBoolean(v).use { a -> val result: V8Value = update.invoke("update", a); result.close() } }
      }
      // The local field is set even when locked, so Compose readers see the change either way.
      _development = v
    }

  /**
   * The inherited update helper handles the JS side, and whatever it returns becomes the stored
   * value.
   */
  var development_account: Boolean
    get() = _development_account
    set(v) { _development_account = update("\$development_account", v) }

  var development_test_data: Boolean
    get() = _development_test_data
    set(v) { _development_test_data = update("\$development_test_data", v) }
  var development_disable_ads: Boolean
    get() = _development_disable_ads
    set(v) { _development_disable_ads = update("\$development_disable_ads", v) }
  var development_disable_interstitial_ads: Boolean
    get() = _development_disable_interstitial_ads
    set(v) { _development_disable_interstitial_ads = update("\$development_disable_interstitial_ads", v) }
  var development_disable_av1: Boolean
    get() = _development_disable_av1
    set(v) { _development_disable_av1 = update("\$development_disable_av1", v) }
  var development_force_av1: Boolean
    get() = _development_force_av1
    set(v) { _development_force_av1 = update("\$development_force_av1", v) }
  var local_extractors: Boolean
    get() = _local_extractors
    set(v) { _local_extractors = update("\$local_extractors", v) }
  var local_api: Boolean
    get() = _local_api
    set(v) { _local_api = update("\$local_api", v) }
  var volume: Double
    get() = _volume
    set(v) { _volume = update("\$volume", v) }
  var save_data: Boolean
    get() = _save_data
    set(v) { _save_data = update("\$save_data", v) }
  var show_avatars: Boolean
    get() = _show_avatars
    set(v) { _show_avatars = update("\$show_avatars", v) }

  // endregion Properties

  // region Initializers

  constructor(v: V8ValueObject?) : super() {
    // The given object, which may be null, goes straight to bridge.
    bridge(v)
  }

  constructor() : super() {
    // The runtime class's simple name is used, so a subclass requests its own observable; bridging
    // happens inside the callback with the object it receives.
    CoreRuntime.construct_observable(this::class.java.simpleName) {
      bridge(it)
    }
  }

  // endregion Initializers

  var api: Double
    get() { return _api }
    set(d) {
      // Forward the value to the script-side store unless the state is locked
      if (!locked.get()!!) {
        val store = js.get<V8Value>("\$api") as V8ValueObject
        // invoke may yield null here, so the result is closed only through a safe call.
        store.use { store.v8Runtime.createV8ValueDouble(d).use { a -> store.invoke<V8Value>("update", a)?.close() } }
      }
      _api = d
    }
  var extractors: Double
    get() { return _extractors }
    set(d) {
      // Forward the value to the script-side store unless the state is locked
      if (!locked.get()!!) {
        val store = js.get<V8Value>("\$extractors") as V8ValueObject
        store.use { store.v8Runtime.createV8ValueDouble(d).use { a -> store.invoke<V8Value>("update", a)?.close() } }
      }
      _extractors = d
    }
  /**
   * There is no setter, so this value changes only through the $autojoin binding.
   */
  val autojoin: Boolean
    get() { return _autojoin }

}
