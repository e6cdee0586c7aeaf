/*
 * Lets script code set the player controls model's show_play flag through a bound method named
 * test, decoding the incoming value as a Boolean. The shared state's locked flag brackets the
 * work: set true before decoding, cleared after the catch. For the Boolean target the type
 * dispatch falls past the Any, Unit and ObservableState checks and ends in asBoolean. Failures,
 * including null or undefined input, are logged with ShowPlayDecodeError, and show_play is then
 * not written.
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
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * The state's locked flag is set around each call; the model receives the decoded show_play value.
 */
public class ShowPlayBinder(
        val state: ObservableState,
        val model: PlayerControlsViewModel
) : IJavetAnonymous {
        /**
         * Script calls test with one argument, which arrives here as a V8Value.
         */
        @V8Function(name = "test")
        public fun test(value: V8Value) {
                // Raised before decoding so the flag is already set while the value is converted.
                this.state.locked.set(true)
                try {
                        val decoded = run {
                                when (Boolean::class) {
        	                        Any::class -> Unit
                                        Unit::class -> Unit
                                        else -> {
                                                // A missing value fails here with
                                                // NullPointerException rather than in asBoolean, and
                                                // is caught below.
                                                if (value.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                                                // Boolean's Java class extends Object, so the
                                                // reflective ObservableState construction is
                                                // skipped.
                                                if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                                                        // state types are built reflectively and bridged to the script object
                                                        val instance = Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                                                        instance.bridge(value as V8ValueObject)
                                                        println("Created instance $instance")
                                                        instance
                                                } else when (Boolean::class) {
                                                        String::class -> value.asString()
                                                        Int::class -> value.asInt()
                                                        // Matched branch: for example, script true yields
                                                        // Kotlin true, which is then assigned to show_play.
                                                        Boolean::class -> value.asBoolean()
                                                        Double::class -> value.asDouble()
                                                        Float::class -> (value as V8ValueDouble).value.toFloat()
                                                        ByteArray::class -> {
        	                                                        (value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()
        	                                                }
                                                        V8ValueObject::class -> value as V8ValueObject
                                                        V8Value::class -> value
                                                        AppError::class -> {
	        			                            val a1 = (value as? V8ValueObject)?.getString("message") ?: ("" + value)
	        			                            AppError(a1)
	        		                                }
                                                        else -> {
                                                        val a0 = ((value as V8ValueObject).toJsonString()) as String
                                                        // JSON decoding branch, reached only for targets not
                                                        // listed above.
                                                        json.decodeFromString(Boolean.serializer(), a0)
                                                    }
                                                }
                                        }
                              }!!
	                    } as Boolean
	                    // Reached only after a successful decode; on any caught exception
	                    // show_play keeps its prior value.
	                    this.model.show_play = decoded
                 } catch (err: Exception) {
                      // ShowPlayDecodeError supplies the message, and the exception itself is
                      // passed to the logger too.
                      CoreRuntime.log.error(err, ShowPlayDecodeError)
                 }
                 // Sits outside the try, so a caught Exception does not leave the lock set.
                 this.state.locked.set(false)
            }
}
