/*
 * Takes a value from JavaScript through the Javet-exposed "test" function, decodes it as a
 * nullable Player and assigns it to the player field of the shared ExtractorState. The locked flag
 * of the given ObservableState is held true while decoding runs and is then set back to false. If
 * decoding throws an Exception, it is logged and the player field is left as it was.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.builtins.nullable
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class PlayerBindCallback(private val observable: ObservableState, private val extractorState:ExtractorState) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        observable.locked.set(true)
        try {
// Decode the JS value according to the bound property's type
extractorState.player =  
when (Player::class) {
    // The subject is fixed as Player::class, so this branch and the next never match. For JS null
    // or undefined, the else branch gives null, which the nullable target accepts.
    Any::class -> Unit
    Unit::class -> Unit
    else -> (
        if (value.isNullOrUndefined) null 
        else if (Player::class.java.superclass == ObservableState::class.java) (Player::class.java.getDeclaredConstructor(*arrayOf(V8ValueObject::class.java)).newInstance(null) as ObservableState).apply { bridge(value as V8ValueObject); println("Created instance " + this) } 
        else when(Player::class) {
            String::class -> value.asString() 
            Boolean::class -> value.asBoolean() 
            Int::class -> value.asInt() 
            Double::class -> value.asDouble() 
            Float::class -> (value as V8ValueDouble).value.toFloat() 
            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()) ?: ((value as? V8ValueArrayBuffer)?.toBytes()) ?: ((value as? V8ValueTypedArray)?.toBytes()) 
            V8ValueObject::class -> (value as V8ValueObject) 
        V8Value::class ->  value
            // Player is handled by the last branch when it is none of these classes. That branch
            // casts the value to V8ValueObject, converts it to JSON and decodes it with the
            // nullable Player serializer.
            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) 
            else -> if (value.isNullOrUndefined) null else tv.dorromex.runtime.util.json.decodeFromString(Player.serializer().nullable,(value as V8ValueObject).toJsonString()) 
        }
    ) as Player?
}
        } catch (e: Exception) {
            CoreRuntime.log.error(e) { "Unable to decode state value ${Player::class}" }
        }
        // Reached after success and after a caught Exception, which releases the flag raised at
        // the start.
        observable.locked.set(false)
    }
}
