/*
 * Receives a value from JavaScript through the V8 function "test", decodes it into an array of
 * Service and stores it on the shared ExtractorState. The shared state's locked flag is set for
 * the whole decode and cleared afterwards. The type switches compare the fixed class
 * Array<Service> with other classes, and none of them match. A non-null value therefore always
 * goes through the JSON branch.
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
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class ServicesBinding(
    private val state: ObservableState,
    private val extractor: ExtractorState
) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Set before decoding and cleared at the end, after the catch, so the flag is lowered both
        // on success and after a caught Exception.
        this.state.locked.set(true)
        try {
            val data: Array<Service> = when (Array<Service>::class) {
                Any::class -> Unit as Array<Service>
                Unit::class -> Unit as Array<Service>
                else -> if (value.isNullOrUndefined) {
                    // A JS null or undefined stops here, and the catch below logs it.
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.Service>")
                } else {
                    // An array's superclass is Object, not ObservableState, so this test is false
                    // and control goes to the class switch. Its final else serializes the V8
                    // object to JSON and decodes it with the shared json instance. A value that is
                    // not a V8ValueObject, such as a JS string, throws ClassCastException at that
                    // cast.
                    val result = if (Array<Service>::class.java.superclass == ObservableState::class.java) {
                        val instance = Array<Service>::class.java
                            .getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance as Array<Service>
                    } else when (Array<Service>::class) {
                        String::class -> value.asString() as Array<Service>
                        Boolean::class -> value.asBoolean() as Array<Service>
                        Int::class -> value.asInt() as Array<Service>
                        Double::class -> value.asDouble() as Array<Service>
                        Float::class -> (value as V8ValueDouble).value.toFloat() as Array<Service>
                        ByteArray::class -> (
                            (value as? V8ValueString)?.value
                                ?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()
                        ) as Array<Service>
                        V8ValueObject::class -> (value as V8ValueObject) as Array<Service>
                        V8Value::class -> value as Array<Service>
                        AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: "$value") as Array<Service>
                        else -> json.decodeFromString<Array<Service>>((value as V8ValueObject).toJsonString())
                    }
                    result
                }
            }
            // Reached only after a successful decode, so any failure leaves the previous services
            // array in place.
            this.extractor.services = data
        } catch (e: Exception) {
            // Every Exception from the null check, the cast or JSON parsing is logged with the
            // ServicesDecodeError message and is not rethrown to the JavaScript caller.
            CoreRuntime.log.error(e, ::ServicesDecodeError)
        }
        this.state.locked.set(false)
    }
}
