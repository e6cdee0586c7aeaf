/*
 * Takes a value from JavaScript through the Javet-exposed "test" function, decodes it as a
 * nullable Extractable and stores it in the extractable field of the shared ExtractorState. The
 * locked flag of the given ObservableState stays true while the value is decoded and is cleared
 * afterwards. Because the target type is nullable, a JS null or undefined is stored as null rather
 * than rejected.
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

class ExtractableBindCallback(private val observable: ObservableState, private val extractorState:ExtractorState) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        observable.locked.set(true)
        try {
// Decode the JS value according to the bound property's type
extractorState.extractable =  
when (Extractable::class) {
    // Only the else branch can match here. In it, null or undefined becomes null, and a direct
    // subclass of ObservableState is built with a null argument and bridged to the JS object. Any
    // other type falls through to the inner when.
    Any::class -> Unit
    Unit::class -> Unit
    else -> (
        if (value.isNullOrUndefined) null 
        else if (Extractable::class.java.superclass == ObservableState::class.java) (Extractable::class.java.getDeclaredConstructor(*arrayOf(V8ValueObject::class.java)).newInstance(null) as ObservableState).apply { bridge(value as V8ValueObject); println("Created instance " + this) } 
        else when(Extractable::class) {
            String::class -> value.asString() 
            Boolean::class -> value.asBoolean() 
            Int::class -> value.asInt() 
            Double::class -> value.asDouble() 
            Float::class -> (value as V8ValueDouble).value.toFloat() 
            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()) ?: ((value as? V8ValueArrayBuffer)?.toBytes()) ?: ((value as? V8ValueTypedArray)?.toBytes()) 
            V8ValueObject::class -> (value as V8ValueObject) 
        V8Value::class ->  value
            // For a type outside the listed classes, the value must be a V8ValueObject. It is
            // written out as JSON and parsed with the nullable Extractable serializer, and a value
            // that is not an object fails the cast.
            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) 
            else -> if (value.isNullOrUndefined) null else tv.dorromex.runtime.util.json.decodeFromString(Extractable.serializer().nullable,(value as V8ValueObject).toJsonString()) 
        }
    ) as Extractable?
} as Extractable?
        } catch (e: Exception) {
            // The assignment never ran, so extractable keeps its earlier value.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Extractable::class}" }
        }
        observable.locked.set(false)
    }
}
