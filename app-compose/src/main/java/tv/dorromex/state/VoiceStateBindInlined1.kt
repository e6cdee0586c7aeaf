/*
 * Exposes a JS-callable test function that replaces voiceState.users with a map decoded from the
 * JS argument. While it runs, observableState.locked is set; it is cleared once the work ends,
 * whether decoding succeeded or an Exception was logged.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class VoiceStateBindInlined1(private val observableState: ObservableState, private val voiceState: VoiceState) : IJavetAnonymous {
  @V8Function(name = "test")
  public fun test(param: V8Value) {
    observableState.locked.set(true);
    try {
      if (param.isNullOrUndefined()) {
        // Null or undefined input is caught below and logged, so users keeps its previous map.
        throw NullPointerException("null cannot be cast to non-null type kotlin.collections.Map<kotlin.String, tv.dorromex.state.VoiceUser>");
      }
      // The object becomes a JSON string and is then decoded, so each top-level key maps to a
      // VoiceUser; a non-object argument fails the cast and is logged.
      val users: Map<String, VoiceUser> = json.decodeFromString<Map<String, VoiceUser>>((param as V8ValueObject).toJsonString()!!);
      voiceState.users = users;
    } catch (error: Exception) {
        CoreRuntime.log.error(error, {
          "Unable to decode state value ${Map::class}"
        });
      
    }
    observableState.locked.set(false);
  }
}
