/*
 * Exposes a script-callable "test" function that turns an incoming V8 value into a ListViewModel
 * and passes it to the model's setList. The target class picks the conversion: null or undefined
 * becomes null, an ObservableState subclass is built and bridged to the live JS object, primitives
 * and byte data are read directly, and anything else is decoded from the object's JSON text. The
 * shared state's lock flag is raised for the whole conversion and lowered afterwards.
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

class ListViewModelListBinder(private val state: ObservableState, private val model: ListViewModel) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The lock stays set through decoding and setList; any caught Exception is only logged, so
        // the flag is still cleared at the end.
        state.locked.set(true)
        try {
            @Suppress("IMPLICIT_CAST_TO_ANY")
            val listModel = when (ListViewModel::class) {
                // Unit-like targets carry no data, so the incoming value is ignored.
                Any::class, Unit::class -> { Unit }
                else -> {
                    if (value.isNullOrUndefined) {
                        null
                    } else {
                        // Bridged state types are built with a null V8ValueObject argument and
                        // then attached to the live object rather than filled from a copy.
                        if (ListViewModel::class.java.superclass == ObservableState::class.java) {
                            (ListViewModel::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState)
                                .also {
                                    it.bridge(value as V8ValueObject)
                                    println("Created instance $it")
                                }
                        } else {
                            when (ListViewModel::class) {
                                String::class -> value.asString()
                                Boolean::class -> value.asBoolean()
                                Int::class -> value.asInt()
                                Double::class -> value.asDouble()
                                Float::class -> (value as V8ValueDouble).value.toFloat()
                                // Bytes come from a string, an ArrayBuffer or a typed array, tried
                                // in that order; any other value yields null.
                                ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (value as? V8ValueTypedArray)?.toBytes()
                                V8ValueObject::class -> value as V8ValueObject
                                V8Value::class -> value
                                AppError::class -> {
                                    AppError(
                                        (value as? V8ValueObject)?.getString("message") ?: value.toString(),
                                    )
                                }
                                else -> {
                                    if (value.isNullOrUndefined) {
                                        null
                                    } else {
                                        // The object is serialized to JSON and decoded with the
                                        // shared json configuration; a value that is not a
                                        // V8ValueObject fails the cast and is logged below.
                                        json.decodeFromString<ListViewModel?>((value as V8ValueObject).toJsonString())
                                    }
                                }
                            }

                        }
                    }
                }
            } as ListViewModel?

            model.setList(listModel)
        } catch (ex: Exception) {
            // On failure setList is not called, so the model keeps its previous list.
            CoreRuntime.log.error(ex) { "Unable to decode state value ${ListViewModel::class}" }
        }
        state.locked.set(false)
    }
}
