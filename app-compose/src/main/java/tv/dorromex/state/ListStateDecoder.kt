/*
 * Takes a value pushed from JavaScript through the bound "test" function and stores it as a List
 * in the model's extraction field, with null or undefined clearing it. If List's direct superclass
 * is ObservableState, the value is bridged into a reflectively created instance. Otherwise it
 * reaches the final branch, which converts the JavaScript object to JSON and decodes it with
 * List's nullable serializer. The locked flag brackets the work, and failures are logged without
 * changing the field.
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

/** Decodes a value pushed from JavaScript into [ListViewModel.extraction] while the state is locked. */
class ListStateDecoder(private val state: ObservableState, private val model: ListViewModel) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        state.locked.set(true)
        try {
            // The suppression covers branches that yield unrelated types. Since they are compared
            // against a fixed class, the trailing cast to List? is what actually enforces the
            // result type.
            @Suppress("IMPLICIT_CAST_TO_ANY") val result: List? = when (List::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> when {
                    value.isNullOrUndefined -> null
                    // When this holds, the instance is constructed with a null V8ValueObject and
                    // then bridged. The incoming value must be an object, or the cast throws.
                    List::class.java.superclass == ObservableState::class.java -> {
                        val instance =
                            List::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                        (instance as ObservableState).bridge(value as V8ValueObject)
                        println("Created instance $instance")
                        instance
                    }
                    else -> when (List::class) {
                        String::class -> value.asString()
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt()
                        Double::class -> value.asDouble()
                        Float::class -> (value as V8ValueDouble).value.toFloat()
                        ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                            ?: (value as? V8ValueArrayBuffer)?.toBytes()
                            ?: (value as? V8ValueTypedArray)?.toBytes()
                        V8ValueObject::class -> value as V8ValueObject
                        V8Value::class -> value
                        AppError::class -> {
                            val valueObj = value as? V8ValueObject
                            AppError(valueObj?.getString("message") ?: value.toString())
                        }
                        else -> if (value.isNullOrUndefined) null else {
                            // A primitive value such as a JavaScript number makes the cast throw,
                            // and a null JSON string fails the !! check. Both cases end in the
                            // catch below.
                            val string = (value as V8ValueObject).toJsonString()!!
                            json.decodeFromString(List.serializer().nullable, string)
                        }
                    }
                }
            } as List?
            model.extraction = result
        } catch (e: Exception) {
            // The log names the target class, and extraction keeps whatever value it held before.
            CoreRuntime.log.error(e) { "Unable to decode state value ${List::class}" }
        }
        // Reached after both success and a caught failure, so the lock never stays set after a
        // logged error.
        state.locked.set(false)
    }
}
