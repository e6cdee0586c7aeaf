/*
 * Takes a value passed in from JavaScript in a Javet V8 runtime, converts it to InviteViewModel,
 * and writes it to the model's showing_invite_view field. The script calls the exposed function
 * test. The shared state's locked flag stays set while a chain of class checks picks the
 * conversion and the result is assigned. Any Exception thrown during that work is logged with
 * InviteStateDecodeMessage, and the field keeps its previous value.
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
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

class InviteStateBinding(private val state: ObservableState, private val model: NavigationViewModel) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The flag stays set from here until after the try block, so it covers both the conversion
        // and the write to the model.
        state.locked.set(true)
        try {
            // Converts the JS value according to the target state type
            @Suppress("UNCHECKED_CAST")
            model.showing_invite_view = when (InviteViewModel::class) {
            Any::class -> {
                Unit
            }
            Unit::class -> {
                Unit
            }
            else -> {
                if (value.isNullOrUndefined()) {
                    null
                } else {
                    if (InviteViewModel::class.java.superclass == ObservableState::class.java) {
                        // The constructor that takes a V8ValueObject is called with null, and
                        // bridge then attaches the live JS object. A non-object value fails the
                        // cast on that line.
                        val instance = InviteViewModel::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState;

                        instance.bridge(value as V8ValueObject)

                        println("Created instance " + instance)

                        instance
                    } else {
                        when(InviteViewModel::class) {
                        String::class -> {
                            value.asString()
                        }
                        Boolean::class -> {
                            value.asBoolean()
                        }
                        Int::class -> {
                            value.asInt()
                        }
                        Double::class -> {
                            value.asDouble()
                        }
                        Float::class -> {
                            (value as V8ValueDouble).value.toFloat()
                        }
                        ByteArray::class -> {
                            // Tries three sources in order. A JS string becomes its UTF-8 bytes,
                            // so "hi" gives 104 and 105. Next comes an ArrayBuffer, then a typed
                            // array. The trailing value yields null if none of them matched.
                            val value:Any? /* kotlin.ByteArray? */ = run {
                                run {
                                    run { 
                                        run {
                                            (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8) 
                                        } ?: run {
                                            (value as? V8ValueArrayBuffer)?.toBytes()
                                        } ?: run {
                                            (value as? V8ValueTypedArray)?.toBytes()
                                        } 
                                    }
                                }
                            };value;
                        }
                        V8ValueObject::class -> {
                            value as V8ValueObject
                        }
                        V8Value::class -> {
                            value
                        }
                        AppError::class -> {
                            // An object {message: "x"} yields AppError("x"). An object without a
                            // string message, or any non-object, falls back to the value's
                            // toString text.
                            AppError((value as? V8ValueObject).let {
                                if (it == null) {
                                    value.toString()
                                } else {
                                    it.getString("message") ?: value.toString();
                                }
                            })
                        }
                        else -> {
                            
                            if (value.isNullOrUndefined())
                                null
                            else {
                                // A primitive such as a number fails this cast and is logged. An
                                // object is serialized to JSON and decoded with the module's
                                // serializer, whose nullable wrapper accepts JSON null.
                                value as V8ValueObject
                                val string = value.toJsonString()
                                
                                json.decodeFromString(json.serializersModule.serializer<InviteViewModel>().nullable, string)
                            }
                        }
                    }
                    
                    }
                }
            }
            } as InviteViewModel?
        } catch(error:Exception) {
            CoreRuntime.log.error(error, InviteStateDecodeMessage)
        }
        // Reached after success or after a caught Exception, and clears the flag set at the start.
        state.locked.set(false)
    }
}
