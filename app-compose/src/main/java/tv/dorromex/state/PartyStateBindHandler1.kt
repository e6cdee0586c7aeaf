/*
 * Receives a value from JavaScript through the function exposed as "test", converts it to a Kotlin
 * Boolean and stores it in the party state's joined field. The when chain is keyed on the constant
 * Boolean::class, so the only type-specific branch it reaches is the Boolean one, which calls
 * asBoolean. A null or undefined value is handled earlier. The observable state's locked flag is
 * set before the conversion and cleared after it. A conversion failure is logged and leaves joined
 * unchanged.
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

/**
 * Implementing IJavetAnonymous lets Javet bind the annotated method to a JavaScript object; state
 * supplies the lock flag and partyState receives the decoded value.
 */
class PartyStateBindHandler1(
    private val state: ObservableState,
    private val partyState: PartyState,
) : IJavetAnonymous {

    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Raised before decoding and lowered after it, so the flag is true for the whole
        // decode-and-assign step.
        state.locked.set(true)

        try {
            partyState.joined = when (Boolean::class) {
                // Any
                Any::class -> Unit as Boolean

                // Unit
                Unit::class -> Unit as Boolean

                else -> when {
                    // Casting null to the non-null Boolean throws, so a null or undefined argument
                    // ends in the catch block and joined keeps its previous value.
                    value.isNullOrUndefined -> null as Boolean

                    // ObservableState
                    Boolean::class.javaObjectType.superclass == ObservableState::class.java -> {
                        // java.lang.Boolean extends Object, not ObservableState, so this
                        // reflective-construction branch is not taken for this field.
                        val params = arrayOf<Class<*>>(V8ValueObject::class.java)

                        @Suppress("UNCHECKED_CAST")
                        val instance = (Boolean::class.javaObjectType
                            .getDeclaredConstructor(*params)
                            .newInstance(null) as ObservableState)

                        instance.bridge(value as V8ValueObject)
                        println("Created instance $instance")

                        instance as Boolean
                    }

                    else -> when (Boolean::class) {
                        // Simple primitives
                        String::class -> value.asString() as Boolean
                        // This branch matches the constant Boolean::class, so a JS true is stored
                        // as joined = true.
                        Boolean::class -> value.asBoolean() as Boolean
                        Int::class -> value.asInt() as Boolean
                        Double::class -> value.asDouble() as Boolean
                        Float::class -> (value as V8ValueDouble).value.toFloat() as Boolean

                        // Special primitive-like
                        ByteArray::class -> (
                                ((value as? V8ValueString)?.value?.toByteArray()
                                    ?: (value as? V8ValueArrayBuffer)?.toBytes())
                                    ?: (value as? V8ValueTypedArray)?.toBytes()) as Boolean

                        V8ValueObject::class -> (value as V8ValueObject) as Boolean
                        V8Value::class -> value as Boolean

                        // Errors take the JS "message" property, or the value's string form
                        AppError::class ->
                            AppError(
                                (value as? V8ValueObject)?.getString("message")
                                    ?: value.toString()
                            ) as Boolean

                        // Last fallback: decode the value's JSON form
                        else -> when {
                            value.isNullOrUndefined -> null as Boolean
                            else ->
                                (value as V8ValueObject).toJsonString()!!.let {
                                    json.decodeFromString<Boolean>(it)
                                }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            CoreRuntime.log.error(ex) { "Unable to decode state value ${Boolean::class}" }
        }

        // Runs after both a successful assignment and a logged exception, so the lock is cleared
        // in either case.
        state.locked.set(false)
    }

}
