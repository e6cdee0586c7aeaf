/*
 * Takes a value from JavaScript through the function Javet exposes as "test", converts it to a
 * Boolean and stores it in the extracting_video field of the shared ExtractorState. While the
 * value is decoded, the locked flag of the given ObservableState is set to true, and it is cleared
 * afterwards. A value that cannot be decoded is logged, and the field keeps its old value.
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
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class BooleanBindCallback(private val observable: ObservableState, private val extractorState:ExtractorState) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Raised before decoding and lowered at the end. This holds both when decoding succeeds
        // and when an Exception is caught.
        observable.locked.set(true)
        try {
// Decode the JS value according to the bound property's type
extractorState.extracting_video =  
when (Boolean::class) {
    // The subject is always Boolean::class, so neither this branch nor the Unit one can match, and
    // the else branch does the work.
    Any::class -> Unit
    Unit::class -> Unit
    else -> (
        if (value.isNullOrUndefined) null 
        else if (Boolean::class.java.superclass == ObservableState::class.java) (Boolean::class.java.getDeclaredConstructor(*arrayOf(V8ValueObject::class.java)).newInstance(null) as ObservableState).apply { bridge(value as V8ValueObject); println("Created instance " + this) } 
        else when(Boolean::class) {
            String::class -> value.asString() 
            // This branch is the one taken, so a JS true yields true. A null or undefined value
            // yields null above, and the cast to the non-null Boolean then throws.
            Boolean::class -> value.asBoolean() 
            Int::class -> value.asInt() 
            Double::class -> value.asDouble() 
            Float::class -> (value as V8ValueDouble).value.toFloat() 
            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()) ?: ((value as? V8ValueArrayBuffer)?.toBytes()) ?: ((value as? V8ValueTypedArray)?.toBytes()) 
            V8ValueObject::class -> (value as V8ValueObject) 
        V8Value::class ->  value
            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) 
            else -> if (value.isNullOrUndefined) null else tv.dorromex.runtime.util.json.decodeFromString(Boolean.serializer(),(value as V8ValueObject).toJsonString()) 
        }
    ) as Boolean
}
        } catch (e: Exception) {
            // Any conversion or cast failure ends up here, so the assignment to extracting_video
            // is skipped.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
        }
        observable.locked.set(false)
    }
}
