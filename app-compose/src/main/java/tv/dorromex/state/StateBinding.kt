/*
 * Exposes a JavaScript-callable function that installs the handler an HttpServer forwards requests
 * to, while marking the shared ObservableState as locked. test sets the lock, converts its
 * argument and assigns it to server.onrequest. It logs any conversion failure, then clears the
 * lock.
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

class StateBinding(private val state: ObservableState, private val server: HttpServer) : IJavetAnonymous {
    /**
     * The V8Function annotation makes this callable from JavaScript under the name test.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        state.locked.set(true)
        try {
            // The when takes the first matching branch. Each class test asks about V8Value itself,
            // so those before the V8Value == V8Value branch are false. A null or undefined
            // argument therefore clears onrequest, and any other value is assigned unchanged.
            server.onrequest = ((when {
                V8Value::class == Any::class -> Unit
                V8Value::class == Unit::class -> Unit
                value.isNullOrUndefined -> null
                V8Value::class.java.superclass == ObservableState::class.java -> {
                    val instance = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                    instance.bridge(value as V8ValueObject)
                    println("Created instance $instance")
                    instance
                }
                V8Value::class == String::class -> { value.asString() }
                V8Value::class == Boolean::class -> { value.asBoolean() }
                V8Value::class == Int::class -> { value.asInt() }
                V8Value::class == Double::class -> { value.asDouble() }
                V8Value::class == Float::class -> { (value as V8ValueDouble).value.toFloat() }
                V8Value::class == ByteArray::class -> { (value as? V8ValueString)?.value?.toByteArray() ?: (value as? V8ValueArrayBuffer)?.toBytes() ?: (value as? V8ValueTypedArray)?.toBytes() }
                V8Value::class == V8ValueObject::class -> { value as V8ValueObject }
                V8Value::class == V8Value::class -> { value }
                V8Value::class == AppError::class -> { AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) }
                !value.isNullOrUndefined -> {
                    json.decodeFromString(json.serializersModule.serializer<V8Value?>(), (value as V8ValueObject).toJsonString())
                }
                else -> null
            }) as V8Value?)
        }
        catch (err: Exception) {
            // A failure is logged and leaves onrequest as it was.
            CoreRuntime.log.error(err) { "Unable to decode state value ${V8Value::class}" }
        }
        // The lock is cleared after the catch, so it is released both when conversion succeeds and
        // when an Exception was logged.
        state.locked.set(false)
    }
}
