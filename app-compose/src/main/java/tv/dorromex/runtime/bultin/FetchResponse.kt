/*
 * Wraps a finished OkHttp response and its already-read body bytes as a JavaScript response
 * object. status, redirected, url and headers are properties, while text, json, bytes and
 * arrayBuffer are functions. The body readers all work from the stored buffer, so each can be
 * called more than once. The promise-returning readers are already resolved when they return.
 */
package tv.dorromex.runtime.bultin

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.annotations.V8Property
import com.caoccao.javet.enums.V8ValueReferenceType
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject

class FetchResponse(var context: V8Runtime, var response: okhttp3.Response, var buffer: ByteArray) {
    
    @V8Property
    fun status(): Int {
        return response.code
    }
    
    @V8Property
    fun redirected(): Boolean {
        return response.isRedirect
    }
    
    @V8Property
    fun url(): String {
        return response.request.url.toString()
    }
    
    @V8Property
    fun headers(): Map<String, String> {
        val headerMap = mutableMapOf<String, String>()
        // Lowercases names and joins repeated values with ", ". For example, two Set-Cookie values
        // a and b become "set-cookie": "a, b".
        response.headers.names().forEach { key ->
            val lowercaseKey = key.lowercase()
            val value = response.headers(key).joinToString()
            headerMap[lowercaseKey] = value
        }
        return headerMap
    }
    
    @V8Function
    fun text(): String {
        return buffer.decodeToString()
    }
    
    @V8Function
    fun json(): V8ValueObject {
        // JSON.parse runs synchronously before the promise is returned, so invalid JSON throws
        // from json() instead of producing a pending promise.
        return context.createV8ValuePromise()
            .apply {
                val jsonString = buffer.decodeToString()
                val obj = context.globalObject.get<V8ValueObject>("JSON").use { json ->
                    json.invoke<V8Value>("parse", jsonString)
                }
                
                obj.use { resolve(it) }
            }
    }
    
    @V8Function
    fun bytes(): V8ValueObject {
        // Copies the whole buffer into a new Uint8Array of the same length.
        val u8bytes = context.createV8ValueTypedArray(V8ValueReferenceType.Uint8Array, buffer.size)
        u8bytes.fromBytes(buffer)
        
        return context.createV8ValuePromise()
            .apply { resolve(u8bytes) }
    }
    
    @V8Function
    fun arrayBuffer(): V8ValueObject {
        val arrayBuffer = context.createV8ValueArrayBuffer(buffer.size)
        arrayBuffer.fromBytes(buffer)
        
        return context.createV8ValuePromise()
            .apply { resolve(arrayBuffer) }
    }
    
    // Logs when the garbage collector reclaims this response
    fun finalize() {
        println("FetchResponse: deinit")
    }
    
}
