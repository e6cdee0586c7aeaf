/*
 * Exposes a JavaScript-callable `test` function, bound through Javet's V8Function annotation, that
 * converts a V8 value into an array of RecentUser and passes it to RecentUserState. The shared
 * ObservableState lock flag is set true while the conversion runs and cleared afterwards. Decoding
 * goes through the object's JSON text and the shared json decoder. Any exception is logged and
 * setUsers is not called.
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

class RecentUserStateBindInlined(private val observableState: ObservableState, private val recentUserState: RecentUserState): IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        observableState.locked.set(true)
        try {
            // The target type is fixed, so none of the listed classes match and control always
            // reaches the else branch.
            val result: Array<RecentUser> = when (Array<RecentUser>::class) {
                ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes()
                String::class -> value.asString()
                Int::class -> value.asInt()
                Boolean::class -> value.asBoolean()
                Double::class -> value.asDouble()
                Float::class -> (value as V8ValueDouble).value.toFloat()
                V8ValueObject::class -> value as V8ValueObject
                V8Value::class -> value
                Unit::class -> Unit
                Any::class -> Unit
                AppError::class -> AppError(when (value) { is V8ValueObject -> value.getString("message") else -> null } ?: value.toString())
                else -> when {
                    // A JS null or undefined throws here; the catch below logs it and setUsers is
                    // skipped.
                    value.isNullOrUndefined() -> throw NullPointerException()
                    else -> when(Array<RecentUser>::class.java.superclass) {
                        // An array class's superclass is Object, not ObservableState, so the JSON
                        // decoding path below is the one taken.
                        ObservableState::class.java -> Array<RecentUser>::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null).also {
                            (it as ObservableState).bridge(value as V8ValueObject)
                            println("Created instance $it")
                        }
                        else -> (value as V8ValueObject).toJsonString().let { json.decodeFromString<Array<RecentUser>>(it) }
                    }
                }
            } as Array<RecentUser>
            recentUserState.setUsers(result)
        } catch (ex: Exception) {  CoreRuntime.log.error(ex) { "Unable to decode state value ${Array<RecentUser>::class}" } }
        // Runs after both success and a caught exception, so the flag is cleared in either case.
        observableState.locked.set(false)
    }
}
