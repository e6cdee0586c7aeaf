/*
 * Receives a value from script code through a bound method named test, decodes it as a Boolean and
 * stores it in the player controls model's controls field. The shared state's locked flag is set
 * before decoding and cleared after it, so other readers of that flag can see an update in
 * progress. Decoding dispatches on the target class, and with Boolean as the target every non-null
 * input ends in asBoolean on the script value. Null or undefined input and any decode Exception
 * are logged with ControlsDecodeError and leave the model untouched.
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
 * Holds the shared state whose lock brackets each update and the model that receives the decoded
 * value.
 */
class ControlsBinder(
        val state: ObservableState,
        val model: PlayerControlsViewModel
) : IJavetAnonymous {
        /**
         * Javet exposes this method to script under the name test when this object is bound.
         */
        @V8Function(name = "test")
        public fun test(value: V8Value) {
                this.state.locked.set(true)
                try {
                        val decoded = run {
	                        when (Boolean::class) {
	        	                        Any::class -> Unit
	                                Unit::class -> Unit
	                                else -> {
	                                        // Null or undefined input throws here; the catch below
	                                        // logs it and the model keeps its previous value.
	                                        if (value.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
	                                        // java.lang.Boolean extends Object, not
	                                        // ObservableState, so this check fails and the typed
	                                        // when below is used.
	                                        if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
	                                                // state types are built reflectively and bridged to the script object
	                                                val instance = Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
	                                                instance.bridge(value as V8ValueObject)
	                                                println("Created instance $instance")
	                                                instance
	                                        } else when (Boolean::class) {
	                                                String::class -> value.asString()
	                                                Int::class -> value.asInt()
	                                                // The branch taken for this binder: the script value
	                                                // is read as a Boolean.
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
	                                                        json.decodeFromString(Boolean.serializer(), a0)
	                                                }
	                                        }
	                                }
	                        }!!
	                } as Boolean
	                // Only reached when decoding succeeded, so the model never receives a partial
	                // or default value.
	                this.model.controls = decoded
                } catch (err: Exception) {
                        CoreRuntime.log.error(err, ControlsDecodeError)
                }
                // Runs after the catch, so a decode failure caught as Exception still clears the
                // lock.
                this.state.locked.set(false)
        }
}
