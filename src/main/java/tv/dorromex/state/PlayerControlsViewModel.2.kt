package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// Calls the matching JavaScript actions on the bridged object and converts the
// returned value to the return type of the function.
open class PlayerControlsViewModel(): ObservableState() {
    /**
     * Runs the JavaScript play_action on the bridged object. getJs() must hold a V8ValueObject, or
     * the cast throws ClassCastException before the call is made.
     */
    fun play_action(): V8Value {
    val _result = (getJs() as V8ValueObject).invoke<V8Value>("play_action")
    var _converted: Any? = Unit
    // The target type is fixed to V8Value, so the when below returns the JavaScript result
    // unchanged.
    val _returnTypeClass: kotlin.reflect.KClass<*> = V8Value::class
    if (_returnTypeClass != Any::class && _returnTypeClass != Unit::class) {
        // A null or undefined JavaScript result is rejected with NullPointerException before any
        // conversion, so callers never get a null V8Value.
        if (_result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        // Only direct subclasses of ObservableState match here. A class deeper in the hierarchy
        // falls through to the when.
        if (_returnTypeClass.java.superclass == ObservableState::class.java) {
            val constructor = _returnTypeClass.java.getDeclaredConstructor(V8ValueObject::class.java)
            // The state object is built without a JavaScript object and is bound to the result
            // only afterwards, through bridge.
            val _state = constructor.newInstance(null) as ObservableState
            _state.bridge(_result as V8ValueObject)
            println("Created instance $_state")
            _converted = _state
        } else {
            when (_returnTypeClass) {
                String::class -> _converted = run { _result.asString() }
                Boolean::class -> _converted = run { _result.asBoolean() }
                Int::class -> _converted = run { _result.asInt() }
                Double::class -> _converted = run { _result.asDouble() }
                // This needs a V8ValueDouble. A number that Javet returns as another value type
                // fails the cast.
                Float::class -> _converted = run { (_result as V8ValueDouble).value.toFloat() }
                // A string is turned into its UTF-8 bytes before the buffer types are tried. A
                // value that is none of the three gives null.
                ByteArray::class -> _converted = (_result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                    ?: (_result as? V8ValueArrayBuffer)?.toBytes()
                    ?: (_result as? V8ValueTypedArray)?.toBytes()
                V8ValueObject::class -> _converted = run { _result as V8ValueObject }
                V8Value::class -> _converted = run { _result }
                AppError::class -> {
                    // Uses the JavaScript error message when there is one
                    val msg = (_result as? V8ValueObject)?.getString("message") ?: _result.toString()
                    _converted = AppError(msg)
                }
                else -> {
                    // Any other type is converted to JSON text and decoded with the shared json
                    // instance.
                    val jsonStr = (_result as V8ValueObject).toJsonString()
                    _converted = json.decodeFromString<V8Value>(jsonStr)
                }
            }
        }
    }
    @Suppress("UNCHECKED_CAST")
    return _converted as V8Value
    }

    /**
     * Runs the JavaScript pause_action and converts the result in the same way as play_action.
     */
    fun pause_action(): V8Value {
    val _result = (getJs() as V8ValueObject).invoke<V8Value>("pause_action")
    var _converted: Any? = Unit
    val _returnTypeClass: kotlin.reflect.KClass<*> = V8Value::class
    if (_returnTypeClass != Any::class && _returnTypeClass != Unit::class) {
        // A null or undefined result throws NullPointerException here, so pause_action never
        // returns null.
        if (_result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        if (_returnTypeClass.java.superclass == ObservableState::class.java) {
            val constructor = _returnTypeClass.java.getDeclaredConstructor(V8ValueObject::class.java)
            val _state = constructor.newInstance(null) as ObservableState
            _state.bridge(_result as V8ValueObject)
            println("Created instance $_state")
            _converted = _state
        } else {
            when (_returnTypeClass) {
                String::class -> _converted = run { _result.asString() }
                Boolean::class -> _converted = run { _result.asBoolean() }
                Int::class -> _converted = run { _result.asInt() }
                Double::class -> _converted = run { _result.asDouble() }
                Float::class -> _converted = run { (_result as V8ValueDouble).value.toFloat() }
                ByteArray::class -> _converted = (_result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                    ?: (_result as? V8ValueArrayBuffer)?.toBytes()
                    ?: (_result as? V8ValueTypedArray)?.toBytes()
                V8ValueObject::class -> _converted = run { _result as V8ValueObject }
                V8Value::class -> _converted = run { _result }
                AppError::class -> {
                    // Uses the JavaScript error message when there is one
                    val msg = (_result as? V8ValueObject)?.getString("message") ?: _result.toString()
                    _converted = AppError(msg)
                }
                else -> {
                    val jsonStr = (_result as V8ValueObject).toJsonString()
                    _converted = json.decodeFromString<V8Value>(jsonStr)
                }
            }
        }
    }
    @Suppress("UNCHECKED_CAST")
    return _converted as V8Value
    }

    /**
     * Runs the JavaScript next_action and converts the result in the same way as play_action.
     */
    fun next_action(): V8Value {
    val _result = (getJs() as V8ValueObject).invoke<V8Value>("next_action")
    var _converted: Any? = Unit
    val _returnTypeClass: kotlin.reflect.KClass<*> = V8Value::class
    if (_returnTypeClass != Any::class && _returnTypeClass != Unit::class) {
        // A null or undefined result throws NullPointerException here, so next_action never
        // returns null.
        if (_result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        if (_returnTypeClass.java.superclass == ObservableState::class.java) {
            val constructor = _returnTypeClass.java.getDeclaredConstructor(V8ValueObject::class.java)
            val _state = constructor.newInstance(null) as ObservableState
            _state.bridge(_result as V8ValueObject)
            println("Created instance $_state")
            _converted = _state
        } else {
            when (_returnTypeClass) {
                String::class -> _converted = run { _result.asString() }
                Boolean::class -> _converted = run { _result.asBoolean() }
                Int::class -> _converted = run { _result.asInt() }
                Double::class -> _converted = run { _result.asDouble() }
                Float::class -> _converted = run { (_result as V8ValueDouble).value.toFloat() }
                ByteArray::class -> _converted = (_result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                    ?: (_result as? V8ValueArrayBuffer)?.toBytes()
                    ?: (_result as? V8ValueTypedArray)?.toBytes()
                V8ValueObject::class -> _converted = run { _result as V8ValueObject }
                V8Value::class -> _converted = run { _result }
                AppError::class -> {
                    // Uses the JavaScript error message when there is one
                    val msg = (_result as? V8ValueObject)?.getString("message") ?: _result.toString()
                    _converted = AppError(msg)
                }
                else -> {
                    val jsonStr = (_result as V8ValueObject).toJsonString()
                    _converted = json.decodeFromString<V8Value>(jsonStr)
                }
            }
        }
    }
    @Suppress("UNCHECKED_CAST")
    return _converted as V8Value
    }

}
