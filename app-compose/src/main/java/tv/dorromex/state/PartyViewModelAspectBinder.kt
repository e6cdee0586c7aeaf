/*
 * Takes a value passed in from JavaScript, converts it to a Double and stores it in the
 * PartyViewModel's aspect property. The one entry point raises the shared ObservableState lock,
 * converts the V8Value, assigns the result and then lowers the lock. This lets code that watches
 * the lock tell that an update from script is under way. A failed conversion is logged instead of
 * being thrown back into the script engine.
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
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class PartyViewModelAspectBinder(private val state: ObservableState, private val model: PartyViewModel): IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock is raised before decoding and cleared only after the assignment or the logged
        // failure, so the whole update happens while the lock is set.
        state.locked.set(true)

        try {
            // The selector is always Double::class, so among the type-keyed branches only the
            // Double one matches; the null or undefined test ahead of them still runs first.
            model.aspect = when (Double::class as KClass<*>) {
                Unit::class, Any::class -> Unit as Double
                else -> when {
                    value.isNullOrUndefined() -> null as Double
                    Double::class.javaObjectType.superclass == ObservableState::class.java -> (Double::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState)
                        .apply { bridge(value as V8ValueObject) }
                        .apply { println("Created instance ${this}") } as Double

                    else -> when (Double::class as KClass<*>) {
                        String::class -> value.asString() as Double
                        Boolean::class -> value.asBoolean() as Double
                        Int::class -> value.asInt() as Double
                        // Any defined input reaches this branch; for example, a script number 1.5
                        // is stored as 1.5 through asDouble.
                        Double::class -> value.asDouble()
                        Float::class -> (value as V8ValueDouble).value.toFloat() as Double

                        ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()) as Double

                        V8ValueObject::class -> value as V8ValueObject as Double
                        V8Value::class -> value as Double
                        AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as Double
                        else -> when {
                            value.isNullOrUndefined() -> null as Double
                            else -> (value as V8ValueObject).let {
                                json.decodeFromString(json.serializersModule.serializer<Double>(), (value as V8ValueObject).toJsonString())
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // An exception from any conversion step ends up here, and model.aspect keeps its
            // previous value because the assignment never completes.
            CoreRuntime.log.error(exception) { "Unable to decode state value ${Double::class}" }
        }

        state.locked.set(false)
    }
}
