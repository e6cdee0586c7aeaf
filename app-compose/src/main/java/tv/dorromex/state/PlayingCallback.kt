/*
 * Receives a JavaScript value through Javet, turns it into a Boolean and stores it in the view
 * model's playing property. While this runs, the shared ObservableState locked flag is set to
 * true, and it is set back to false at the end. The checks in the decoding chain all compare
 * Boolean against fixed types, so a present value always ends in the Boolean branch. A null or
 * undefined value, or a failed conversion, is logged and leaves playing unchanged.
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
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// Receives the "playing" value from JS, decodes it and stores it in the view model
class PlayingCallback(
    private val observableState: ObservableState,
    private val model: ApplicationViewModel
) : IJavetAnonymous {

    /**
     * JavaScript calls this under the name test, not playing, and passes the new state as its
     * single argument.
     */
    @V8Function(name = "test")
    fun test(value: V8Value): Unit {
        // The catch below handles any Exception, so the unlock at the end still runs when decoding
        // fails.
        this.observableState.locked.set(true)
        try {
            // The target type is fixed as Boolean, so this branch and the Unit branch never match.
            val v: Any = if (Boolean::class == Any::class) {
                Unit
            } else if (Boolean::class == Unit::class) {
                 Unit
            } else if (value.isNullOrUndefined()) {
                // A JS null or undefined ends here, and the catch turns it into a log entry
                // without changing the model.
                throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            } else if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                val constructor = Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java)
                val instanceObject = constructor.newInstance(null) as ObservableState
                instanceObject.bridge(value as V8ValueObject)
                println("Created instance ${instanceObject}")
                instanceObject
            } else if (Boolean::class == String::class) {
                value.asString()
            } else if (Boolean::class == Boolean::class) {
                // Every present value is decoded here, so JS true gives true, and no branch after
                // this one is reached.
                value.asBoolean()
            } else if (Boolean::class == Int::class) {
                value.asInt()
            } else if (Boolean::class == Double::class) {
                value.asDouble()
            } else if (Boolean::class == Float::class) {
                (value as V8ValueDouble).value.toFloat()
            } else if (Boolean::class == ByteArray::class) {
                (value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()
                    ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            } else if (Boolean::class == V8ValueObject::class) {
                (value as V8ValueObject)
            } else if (Boolean::class == V8Value::class) {
                value
            } else if (Boolean::class == AppError::class) {
                val valueObject = if(value is V8ValueObject) value else null
                AppError(valueObject?.getString("message") ?: value.toString())
            } else {
                json.decodeFromString<Boolean>(serializer<Boolean>(), (value as V8ValueObject).toJsonString())
            }
            // The only branch that yields a value for this type yields a Boolean, so this cast
            // holds.
            this.model.playing = v as Boolean;
        } catch (e: Exception) {
            // The error is only logged and is not passed back to the JavaScript caller.
            CoreRuntime.log.error(e) { "Unable to decode state value ${Boolean::class}" }
        }
        this.observableState.locked.set(false)
    }
}
