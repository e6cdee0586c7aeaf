/*
 * Writes boolean values arriving from JS into the owner's joined property, holding the owner's
 * locked flag meanwhile so the setter skips pushing the value back to JS.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import tv.dorromex.runtime.CoreRuntime

class JoinedTestBinding(private val owner: WebSocketState) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(raw: V8Value) {
        owner.locked.set(true)
        try {
            // Null or undefined is rejected and only logged, leaving joined unchanged.
            val value = if(raw.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean") else raw.asBoolean()
            owner.joined = value
        } catch(e: Exception) {
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}"}
        }
        owner.locked.set(false)
    }
}
