/*
 * Writes string values arriving from JS into the owner's party property under the owner's locked
 * flag, so they are not echoed back.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import tv.dorromex.runtime.CoreRuntime

class PartyTestBinding(private val owner: WebSocketState) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(raw: V8Value) {
        owner.locked.set(true)
        try {
            // Null or undefined maps to a null party instead of an error.
            val value = if(raw.isNullOrUndefined) null else raw.asString()
            owner.party = value
        } catch(e: Exception) {
            CoreRuntime.log.error(e) { "Unable to decode state value ${String::class}"}
        }
        owner.locked.set(false)
    }
}
