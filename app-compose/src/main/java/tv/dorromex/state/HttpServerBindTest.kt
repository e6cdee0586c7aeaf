/*
 * Exposes a JS function named test that sets the server address from a JavaScript value. The call
 * marks the shared state as locked, converts the argument to a nullable String, stores it in
 * server.address and then clears the lock. A null or undefined argument sets the address to null.
 * Any Exception during conversion or assignment is logged with HttpServerBindMessage and does not
 * reach the JS caller; if it is thrown before the assignment, the previous address stays
 * unchanged.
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
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Implements IJavetAnonymous so Javet can bind the annotated test method to a JS object. The state
 * supplies the lock flag around each update, and the server receives the converted address.
 */
class HttpServerBindTest(private val state: ObservableState, private val server: HttpServer) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // Set before conversion so anything watching state.locked sees the update as in progress
        // until the flag is cleared after the try/catch.
        state.locked.set(true)
        try {
            // Converts the JS value to a nullable String address
            val targetClass: KClass<*> = String::class
            val converted: String? = if (targetClass == Any::class) {
                Unit as String?
            } else if (targetClass == Unit::class) {
                Unit as String?
            } else if (!value.isNullOrUndefined()) {
                if (String::class.java.superclass == ObservableState::class.java) {
                    val created = String::class.java
                        .getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null) as ObservableState
                    created.bridge(value as V8ValueObject)
                    println("Created instance $created")
                    created as String?
                } else when (targetClass) {
                    String::class -> value.asString()
                    Boolean::class -> value.asBoolean() as String?
                    Int::class -> value.asInt() as String?
                    Double::class -> value.asDouble() as String?
                    Float::class -> (value as V8ValueDouble).value.toFloat() as String?
                    ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()) as String?
                    V8ValueObject::class -> value as V8ValueObject as String?
                    V8Value::class -> value as String?
                    AppError::class -> AppError(
                        (value as? V8ValueObject)?.getString("message") ?: value.toString()
                    ) as String?
                    else -> if (!value.isNullOrUndefined()) {
                        json.decodeFromString<String?>((value as V8ValueObject).toJsonString()!!)
                    } else {
                        null
                    }
                }
            } else {
                null
            }
            server.address = converted
        } catch (e: Exception) {
            // The failure stays inside Kotlin, so the JS caller gets no exception. The message
            // object is passed rather than a built string.
            CoreRuntime.log.error(e, HttpServerBindMessage)
        }
        // Runs after both the normal path and the catch, so a caught Exception never leaves the
        // lock set.
        state.locked.set(false)
    }
}
