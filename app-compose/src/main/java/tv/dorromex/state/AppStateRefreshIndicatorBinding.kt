/*
 * Takes one value passed in from JavaScript, converts it to a Kotlin Boolean and writes it into
 * AppState.refresh_indicator. The shared ObservableState's locked flag is set before the
 * conversion begins and cleared after the write or its failure. A value that cannot be converted
 * is caught and logged, and the field then keeps its earlier value.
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
import kotlin.reflect.KClass
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// Decodes a value pushed from JS and stores it in AppState.refresh_indicator while the state is locked.
class AppStateRefreshIndicatorBinding(private val observableState: ObservableState, private val appState: AppState) :
    IJavetAnonymous {
    /**
     * Javet exposes this method to scripts under the name "test", and the argument is whatever V8
     * value the script passes in.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        observableState.locked.set(true)
        try {
            // The target type is fixed here. The outer when on kClass therefore falls to its else
            // branch, and the inner one takes the Boolean case.
            val kClass: KClass<*> = Boolean::class
            val result: Boolean = when (kClass) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    // A JS null or undefined yields null at this point. The final cast to non-null
                    // Boolean then throws, the catch logs it, and refresh_indicator is left
                    // unchanged.
                    if (value.isNullOrUndefined)
                        null
                    else {
                        if(Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                            val generatedState = Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                            (generatedState as ObservableState).bridge(value as V8ValueObject)
                            println("Created instance $generatedState")
                            generatedState as Boolean
                        } else {
                            when (kClass) {
                                String::class -> value.asString()
                                // Javet's asBoolean gives the result, so a JS true is stored as
                                // true and a JS false as false.
                                Boolean::class -> value?.asBoolean()
                                Int::class -> value?.asInt()
                                Double::class -> value?.asDouble()
                                Float::class -> (value as V8ValueDouble)?.value?.toFloat()
                                ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (value as? V8ValueTypedArray)?.toBytes()
                                V8ValueObject::class -> value as V8ValueObject?
                                V8Value::class -> value
                                AppError::class -> AppError(
                                    (if (value is V8ValueObject) value else null)?.getString("message")
                                        ?: value.toString()
                                )
                                else -> if (value.isNullOrUndefined) null else json.decodeFromString(
                                    Boolean.serializer(),
                                    (value as V8ValueObject).toJsonString()
                                )
                            }
                        }
                    }
                }
            } as Boolean
            // This line is reached only when decoding succeeded, because any exception above jumps
            // straight to the catch.
            appState.refresh_indicator = result
        } catch (e: Exception) {
            // The error is logged and not rethrown, so the script's call returns normally even for
            // a bad value.
            CoreRuntime.log.error(e) {"Unable to decode state value ${Boolean::class}"}
        }
        // This sits after the try/catch, so the flag is cleared after both a successful write and
        // a logged failure.
        observableState.locked.set(false)
    }
}
