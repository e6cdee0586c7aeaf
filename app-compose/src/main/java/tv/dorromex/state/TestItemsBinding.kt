/*
 * Receives a value pushed from JavaScript, decodes it as a nullable array of ListItem, and stores
 * it in the extractor's test_items field. The shared observable's locked flag brackets the write.
 * The class-keyed cascade sends this target to the JSON branch. There a JS object is serialized to
 * JSON text and decoded with kotlinx.serialization. Null or undefined input instead clears the
 * field.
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
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.builtins.nullable
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Javet exposes the annotated method to scripts under the name test.
 */
public class TestItemsBinding(
    private val observable: ObservableState,
    private val extractor: ExtractorState
): IJavetAnonymous {
    @V8Function(name = "test")
    public fun test(value: V8Value) {
        // Released after the try/catch, so an Exception thrown during decoding still unlocks the
        // observable.
        observable.locked.set(true)
        try {

            // Array<ListItem> is neither Any nor Unit, so decoding continues in the nested when.
            extractor.test_items = when (Array<ListItem>::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> when {
                    // JS null or undefined gives null, which the nullable cast at the end accepts,
                    // so test_items becomes null.
                    value.isNullOrUndefined() -> null
                    // An array class's superclass is Object, so this bridging branch never applies
                    // to Array<ListItem>.
                    Array<ListItem>::class.java.superclass == ObservableState::class.java -> {
                        (Array<ListItem>::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
                            bridge(value as V8ValueObject)
                            println("Created instance $this")
                        }
                    }
                    else -> when (Array<ListItem>::class) {
                        String::class -> value.asString()
                        Boolean::class -> value.asBoolean()
                        Int::class -> value.asInt()
                        Double::class -> value.asDouble()
                        Float::class -> (value as V8ValueDouble).value.toFloat()
                        ByteArray::class -> {
                            var bytes: ByteArray? = null

                            // First match wins: JS string, then ArrayBuffer, then typed array
                            run {
                                value.let { it as? V8ValueString }?.value?.also {
                                    // Encoded with Kotlin's default UTF-8 charset.
                                    bytes = it.toByteArray()
                                    return@run
                                }
                                value.let { it as? V8ValueArrayBuffer }?.toBytes()?.also {
                                    bytes = it
                                    return@run
                                }
                                value.let { it as? V8ValueTypedArray }?.toBytes()?.also {
                                    bytes = it
                                    return@run
                                }
                            }

                            bytes
                        }
                        V8ValueObject::class -> value as V8ValueObject
                        V8Value::class -> value
                        AppError::class -> {
                            var message: String? = null

                            value.let { it as? V8ValueObject }?.apply {
                                // Uses the JS error's message when present, else the value's
                                // string form.
                                message = getString("message")
                            }

                            AppError(message ?: value.toString())
                        }
                        else -> {
                            if (value.isNullOrUndefined()) {
                                null
                            } else {
                                // Example: a JS array of three list-item objects becomes JSON text
                                // and decodes into an Array<ListItem> of size 3. A JSON null
                                // decodes to null through the nullable wrapper. A primitive value
                                // fails the V8ValueObject cast.
                                json.decodeFromString(ArraySerializer(ListItem.serializer()).nullable, (value as V8ValueObject).toJsonString()!!)
                            }
                        }
                    }
                }
            } as Array<ListItem>?

        } catch (e: Exception) {
            // Failures are only logged, and test_items keeps its prior value because the
            // assignment is skipped.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Array<ListItem>::class}" }
        }
        observable.locked.set(false)
    }
}
