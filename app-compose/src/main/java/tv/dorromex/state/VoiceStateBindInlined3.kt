/*
 * Exposes a JS-callable test function that sets voiceState.error from the JS argument, wrapped in
 * the same locked set-and-clear as the other bindings. Null or undefined clears the error.
 * Otherwise the argument is either bridged into a reflectively created state object or wrapped as
 * a new AppError.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class VoiceStateBindInlined3(private val observableState: ObservableState, private val voiceState: VoiceState) : IJavetAnonymous {
  @V8Function(name = "test")
  public fun test(param: V8Value) {
    observableState.locked.set(true);
    try {
      val error: AppError? = if (param.isNullOrUndefined()) {
        null
      } else if (AppError::class.java.superclass == ObservableState::class.java) {
        // Bridged state types are created empty and then bound to the JS object
        val state = AppError::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState;
        state.bridge(param as V8ValueObject);
        println("Created instance $state");
        state as AppError
      } else {
        // An object supplies its "message" property; a missing one, or a non-object value, falls
        // back to the argument's toString() text.
        AppError((param as? V8ValueObject)?.getString("message") ?: param.toString())
      };
      voiceState.error = error;
    } catch (error: Exception) {
        CoreRuntime.log.error(error, VoiceStateBindInlined3Error);
      
    }
    observableState.locked.set(false);
  }
}
