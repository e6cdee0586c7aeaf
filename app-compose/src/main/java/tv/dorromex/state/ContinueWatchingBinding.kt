/*
 * Receives a value pushed from JavaScript, decodes it as an array of Video, and stores it in the
 * extractor's continue_watching field. The shared observable's locked flag is raised before the
 * write and lowered after it. Decoding runs a fixed cascade keyed on the target class: Unit for
 * Any or Unit, null for JS null or undefined, bridging for ObservableState subclasses, direct V8
 * conversion for primitive, byte, V8 or AppError targets, and JSON decoding for every other class.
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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Javet exposes the V8Function-annotated method of this IJavetAnonymous object to scripts under
 * the name test.
 */
public class ContinueWatchingBinding(
    private val observable: ObservableState,
    private val extractor: ExtractorState
): IJavetAnonymous {
    @V8Function(name = "test")
    public fun test(value: V8Value) {
        // The flag is cleared only after the try/catch, so a decode failure that throws an
        // Exception is logged and still releases the lock.
        observable.locked.set(true)
        try {

            // Array<Video> is neither Any nor Unit, so decoding continues in the nested when.
            extractor.continue_watching = when (Array<Video>::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> when {
                    value.isNullOrUndefined() -> null
                    // On the JVM an array class has Object as its superclass, so Array<Video>
                    // never takes this bridging branch.
                    Array<Video>::class.java.superclass == ObservableState::class.java -> {
                        (Array<Video>::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
                            bridge(value as V8ValueObject)
                            println("Created instance $this")
                        }
                    }
                    else -> when (Array<Video>::class) {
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
                                    // String.toByteArray encodes with UTF-8 by default.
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
                                // A JS error object supplies its message property; any other value
                                // falls back to its string form.
                                message = getString("message")
                            }

                            AppError(message ?: value.toString())
                        }
                        else -> {
                            if (value.isNullOrUndefined()) {
                                null
                            } else {
                                // Example: a JS array holding two video objects is turned into
                                // JSON text by toJsonString and decoded into an Array<Video> of
                                // length 2. A non-object value fails the cast and ends in the
                                // catch below.
                                json.decodeFromString(ArraySerializer(Video.serializer()), (value as V8ValueObject).toJsonString()!!)
                            }
                        }
                    }
                }
            } as Array<Video>

        } catch (e: Exception) {
            // When decoding or a cast throws, this only logs, and continue_watching keeps its
            // previous value because the assignment never runs.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Array<Video>::class}" }
        }
        observable.locked.set(false)
    }
}
