/*
 * Takes a value passed in from JavaScript, converts it to a Boolean and stores it in the
 * PartyViewModel's playing property. The one entry point raises the shared ObservableState lock,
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

class PartyViewModelPlayingBinder(private val state: ObservableState, private val model: PartyViewModel): IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock is raised first and cleared only at the end, so the write to playing is made
        // while the lock is set.
        state.locked.set(true)

        try {
            // The selector is always Boolean::class, so among the type-keyed branches only the
            // Boolean one matches, once the null or undefined test has been passed.
            model.playing = when (Boolean::class as KClass<*>) {
                Unit::class, Any::class -> Unit as Boolean
                else -> when {
                    value.isNullOrUndefined() -> null as Boolean
                    Boolean::class.javaObjectType.superclass == ObservableState::class.java -> (Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState)
                        .apply { bridge(value as V8ValueObject) }
                        .apply { println("Created instance ${this}") } as Boolean

                    else -> when (Boolean::class as KClass<*>) {
                        String::class -> value.asString() as Boolean
                        // Every defined input ends here; for example, a script false is stored as
                        // false through asBoolean.
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt() as Boolean
                        Double::class -> value.asDouble() as Boolean
                        Float::class -> (value as V8ValueDouble).value.toFloat() as Boolean

                        ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()) as Boolean

                        V8ValueObject::class -> value as V8ValueObject as Boolean
                        V8Value::class -> value as Boolean
                        AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as Boolean
                        else -> when {
                            value.isNullOrUndefined() -> null as Boolean
                            else -> (value as V8ValueObject).let {
                                json.decodeFromString(json.serializersModule.serializer<Boolean>(), (value as V8ValueObject).toJsonString())
                            }
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            // Exceptions from conversion are caught and logged here, and model.playing keeps its
            // previous value because the assignment never completes.
            CoreRuntime.log.error(exception) { "Unable to decode state value ${Boolean::class}" }
        }

        // This is reached after both success and a caught exception, so the lock is always lowered
        // once decoding finishes.
        state.locked.set(false)
    }
}
