/*
 * Exposes a JS-callable test function that copies a JS boolean into voiceState.connecting.
 * observableState.locked is set during the call and cleared afterwards. Failures are logged
 * through the shared message object.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class VoiceStateBindInlined2(private val observableState: ObservableState, private val voiceState: VoiceState) : IJavetAnonymous {
  @V8Function(name = "test")
  public fun test(param: V8Value) {
    observableState.locked.set(true);
    try {
      if (param.isNullOrUndefined()) {
        // Rejecting null here sends it to the catch, leaving connecting unchanged.
        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean");
      }
      val connecting: Boolean = param.asBoolean();
      voiceState.connecting = connecting;
    } catch (error: Exception) {
        CoreRuntime.log.error(error, VoiceStateBindInlined2Error);
      
    }
    observableState.locked.set(false);
  }
}
