/*
 * Settles a JavaScript promise in a V8 runtime with a DRM signature: the signing lambda runs
 * through withDrm, the promise resolves with the Base64 signature or null, and any exception
 * rejects it instead.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValuePromise
import tv.dorromex.runtime.CoreRuntime

internal suspend fun DrmCryptoSession.signPromise(
    runtime: V8Runtime,
    promise: V8ValuePromise,
    keyId: String,
    message: String,
) {
    try {
        this.withDrm(
            DrmCryptoSessionSignLambda(
                this,
                keyId,
                message,
            )
        ).let { result ->
            // A missing signature resolves to JS null, otherwise to a JS string
            val message: V8Value = if (result == null) {
                runtime.createV8ValueNull()
            } else {
                runtime.createV8ValueString(result)
            }
            promise.resolve(message)
            promise.close()
            message.close()
        }
    } catch (e: Exception) {
        CoreRuntime.log.error(e) { "Promise failed" }

        // Both paths close the promise handle once it is settled, and the success path also closes
        // the value it created.
        promise.reject(e)
        promise.close()
    }
}
