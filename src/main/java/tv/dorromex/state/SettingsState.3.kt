package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.ObservableState

open class SettingsState : ObservableState {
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
}
