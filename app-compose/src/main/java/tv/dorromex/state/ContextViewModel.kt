/*
 * Keeps an array of Option values in Compose state and mirrors it with a JavaScript object held in
 * js. Writes from Kotlin are encoded to JSON, parsed by the V8 JSON.parse and passed to
 * $options.update. Changes from JS arrive through a test callback that bind hands to
 * $options.sink. That callback decodes the JSON and assigns options with locked set, so the setter
 * does not send the value back. open passes one Option to the JS open function.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

open class ContextViewModel : ObservableState {
  private var _options : Array<Option> by mutableStateOf(arrayOf())
  var options: Array<Option>
    get() = _options
    set(value) {
      // Changes that come from the JS side are not pushed back to it
      if (!locked.get()!!) {
        val jsonString = Json.encodeToString(value)
        (js.get("\$options") as V8ValueObject).run {
          var parsed: V8Value? = null
          invoke<V8Value>(
            "update",
            v8Runtime.globalObject.run {
              (get("JSON") as V8ValueObject).use { it.invoke<V8Value>("parse", jsonString) }
            }.also { parsed = it }
          )?.close()
          parsed?.close()
          close()
        }
      }
      // Runs whether or not JS was updated, so Compose readers see every new array.
      _options = value
    }

  fun open(option: Option): V8Value {
    val result = js.invoke<V8Value>(
      "open",
      js.v8Runtime.globalObject.run {
        (get("JSON") as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString(option))
      }
    )
    // A null or undefined JS result is thrown as a NullPointerException with a cast-style message
    // instead of being returned.
    if (result.isNullOrUndefined()) {
      throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
    }
    return result
  }

  internal constructor(js: V8ValueObject?) : super() {
    bridge(js)
  }

  override fun bind(value: V8ValueObject) {
    val self = this
    val target = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()

    target.bind(object : IJavetAnonymous {
      @V8Function(name = "test")
      fun test(value: V8Value) {
        self.locked.set(true)
        try {
          if (value.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.Option>")
          }
          options = json.decodeFromString<Array<Option>>(
            (value as V8ValueObject).toJsonString()
          )
        } catch (e: Exception) {
          CoreRuntime.log.error(e) {
            "Unable to decode state value ${Array<Option>::class}"
          }
        }
        // Reached after a failed decode too, which is logged and leaves options unchanged.
        self.locked.set(false)
      }
    })

    (js.get("\$options") as V8ValueObject).run {
      invoke<V8Value>(
        "sink",
        target.get<V8ValueObject>("test").toClone<V8ValueObject>() ?: v8Runtime.createV8ValueNull()
      )
    }

  }

  constructor() : super() {
    CoreRuntime.construct_observable(this::class.java.simpleName) {
      bridge(it)
    }
  }
}
