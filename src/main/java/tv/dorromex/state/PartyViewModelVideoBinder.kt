/*
 * Exposes a JavaScript-callable function that converts a V8 value into a Video and stores it on
 * the view model. The test method, registered with Javet under the name "test", locks the shared
 * observable state. It then picks a conversion by comparing Video's class with known kinds,
 * assigns the result to model.video and unlocks the state. Decode exceptions are logged with
 * DecodeErrorMessage rather than passed back to the script.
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
import tv.dorromex.runtime.util.json

class PartyViewModelVideoBinder(private val state: ObservableState, private val model: PartyViewModel) : IJavetAnonymous {

    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock covers both the conversion and the assignment, and it is released after the try
        // block whether decoding succeeded or an exception was logged.
        state.locked.set(true)
        try {
            // Converts the JS value into the bound property's type
            val data: Video? = when (Video::class) {
                Any::class, Unit::class -> Unit
                else -> if (value.isNullOrUndefined) null else when {
                    // ObservableState subclasses are built through their V8ValueObject constructor
                    // with a null argument, then bridged to the live JS object.
                    Video::class.java.superclass == ObservableState::class.java -> {
                        val new =
                            Video::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        new.bridge(value as V8ValueObject)
                        println("Created instance $new")
                        new
                    }

                    Video::class == String::class -> value.asString()
                    Video::class == Boolean::class -> value.asBoolean()
                    Video::class == Int::class -> value.asInt()
                    Video::class == Double::class -> value.asDouble()
                    Video::class == Float::class -> (value as V8ValueDouble).value.toFloat()
                    // Byte arrays accept a string's bytes, an ArrayBuffer or a typed array, tried
                    // in that order; any other value yields null.
                    Video::class == ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()

                    Video::class == V8ValueObject::class -> value as V8ValueObject
                    Video::class == V8Value::class -> value
                    Video::class == AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                    else -> {
                        // Any other type goes through the object's JSON text and the nullable
                        // serializer, so a JSON null decodes to null.
                        json.decodeFromString(Video.serializer().nullable, (value as V8ValueObject).toJsonString())
                    }
                }
            } as Video?
            model.video = data
        } catch (error: Exception) {
            CoreRuntime.log.error(error, DecodeErrorMessage)
        }
        state.locked.set(false)
    }

}
