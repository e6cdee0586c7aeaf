/*
 * Mirrors a JavaScript observable named "$short_id" into Compose state, in both directions. The
 * setter pushes Kotlin-side changes to JS through "update", and bind registers a "test" callback
 * through "sink" so that JS changes flow back into short_id. The locked flag is set during that
 * callback so the value is not echoed back to JS.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class LinkViewModel : ObservableState {
  /**
   * Compose state, so composables reading short_id recompose when either side changes it.
   */
  private var _short_id by mutableStateOf("")

  var short_id: String
    get() = _short_id
    set(v) {
      // While locked, the change came from JS and must not be pushed back.
      if (!locked.get()!!) {
        val shortId = js.get<V8ValueObject>("\$short_id")
        shortId.use { shortId.v8Runtime.createV8ValueString(v).use { a -> shortId.invoke<V8Value>("update", a)?.close() } }
      }
      _short_id = v
    }

  constructor(value: V8ValueObject?) {
    bridge(value)
  }

  constructor() {
    // With no JS object given, the runtime builds one keyed by this class's simple name and
    // bridges it.
    CoreRuntime.construct_observable(javaClass.simpleName) {
      bridge(it)
    }
  }

  override fun bind(value: V8ValueObject) {
    val handler = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
    handler.bind(object : IJavetAnonymous {
      @Suppress("unused")
      @V8Function(name = "test")
      fun test(value: V8Value) {
        locked.set(true)
        try {
          // Null or undefined input is logged as an error, and short_id keeps its old value.
          if (value.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.String")
          }
          short_id = value.asString()
        } catch (e: Exception) {
          CoreRuntime.log.error(e) { "Unable to decode state value ${String::class}" }
        }
        // Because Exception is caught above, this unlock also runs after a decoding failure.
        locked.set(false)
      }
    })
    val shortId = js.get<V8ValueObject>("\$short_id")
    // If cloning the callback yields null, JS null is passed to "sink" instead.
    shortId.invoke<V8Value>(
      "sink",
      handler.get<V8ValueObject>("test").toClone<V8Value>() ?: shortId.v8Runtime.createV8ValueNull()
    )
  }

}
