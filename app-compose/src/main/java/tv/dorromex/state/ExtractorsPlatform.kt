/*
 * Connects a JavaScript object to a Kotlin native object for the extractor platform, in both
 * directions. On registration, a native instance is built for the JS side, stored in the runtime's
 * table under a new numeric id, and reached from JS through one function per operation. Each
 * function wraps a small call class that reads JS arguments by position and converts the native
 * result back into a V8 value. From Kotlin, the native_ methods invoke those JS functions by name
 * on the bridged object. The generic get extension reads and converts one JS property into a
 * requested Kotlin type.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.full.primaryConstructor
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.util.json

/*
    Native state for ExtractorsPlatform
 */
open class ExtractorsPlatform: ObservableState {
    /**
     * Only register lives here, so the binding happens once per registration callback the runtime
     * makes, not per Kotlin instance.
     */
    companion object {

        // creates the native implementation and exposes its functions to JS
        fun register() {
            // The runtime calls this lambda with two objects: v8 receives the numeric id under
            // "self", and obj receives the functions.
            CoreRuntime.register("ExtractorsPlatform") { v8: V8ValueObject, obj: V8ValueObject ->
                val self: ObservableState = ExtractorsPlatformNative::class.primaryConstructor!!.call(v8)
                // The counter is increased before use, so ids start at 1. For example, with
                // nativesId at 0 the new instance is stored at 1 and "self" is set to 1. This code
                // only ever increases the counter and never reuses an id.
                CoreRuntime.nativesId = CoreRuntime.nativesId + 1
                CoreRuntime.natives[CoreRuntime.nativesId] = self
                v8.set("self", CoreRuntime.nativesId)

                // The cast lets each call object call the native's own methods, which the
                // ObservableState type does not expose.
                val _epn = self as ExtractorsPlatformNative
    
                // Every function uses the DirectCallNoThisAndResult callback type, so the call
                // object gets only the arguments, never the JS this, and whatever it returns
                // becomes the JS result.
                obj.set("useragent", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    UseragentCall(_epn)
                )))
    
                obj.set("video_codecs", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    VideoCodecsCall(_epn)
                )))
    
                obj.set("whitebox", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    WhiteboxCall(_epn)
                )))
    
                obj.set("tracking", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    TrackingCall(_epn)
                )))
    
                obj.set("request_cookies", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    RequestCookiesCall(_epn)
                )))
    
                obj.set("clear_cookies", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    ClearCookiesCall(_epn)
                )))
    
                obj.set("clear_localstorage", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    ClearLocalstorageCall(_epn)
                )))
    
                obj.set("write_cache", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    WriteCacheCall(_epn)
                )))
    
                obj.set("read_cache", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    ReadCacheCall(_epn)
                )))
    
                obj.set("rsa_key_public_der", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    RsaKeyPublicDerCall(_epn)
                )))
    
                // The JS name carries the padding suffix while the Kotlin class is named
                // RsaKeyPrivateDecryptCall, so search by either name when renaming.
                obj.set("rsa_key_private_decrypt_pkcs1_oaep_padding", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    RsaKeyPrivateDecryptCall(_epn)
                )))
    
                obj.set("create_drm_crypto_session", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    CreateDrmCryptoSessionCall(_epn)
                )))
    
                obj.set("system_property", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                    "fn",
                    JavetCallbackType.DirectCallNoThisAndResult,
                    SystemPropertyCall(_epn)
                )))

            }
        }
    }

    // wraps an existing JS object
    constructor(value: V8ValueObject?) {
        // Wraps a JS object that already exists; get passes null here and then calls bridge a
        // second time with the real object.
        this.bridge(value)
    }

    // lets the runtime create the JS object
    constructor() {
        // Uses the simple name of the runtime class, so a subclass instance asks the runtime for
        // an object under the subclass's name, not "ExtractorsPlatform".
        CoreRuntime.construct_observable(this.javaClass.simpleName, this::bridge)
    }

    fun getNative(): ExtractorsPlatformNative {
        // Looks up the id stored under "self" in the runtime's table. If the property is missing,
        // get returns null and the cast throws; an unknown id also fails at the cast below.
        val self = CoreRuntime.natives[(js.get<V8Value>("self") as V8ValueInteger).value]
        return self as ExtractorsPlatformNative
    }

    fun native_rsa_key_public_der(): String? {
        // Invokes the JS function of that name on the bridged object with no arguments, and maps a
        // JS null or undefined result to Kotlin null.
        val value: V8Value = (js as V8ValueObject).invoke("rsa_key_public_der", *emptyArray<V8Value>())
        return if (value.isNullOrUndefined()) null else value.asString()
    }
    fun native_rsa_key_private_decrypt_pkcs1_oaep_padding(data_b64: String): String? {
        val obj = js as V8ValueObject
        // The Base64 text is passed through as a JS string without being decoded here.
        val value: V8Value = obj.invoke("rsa_key_private_decrypt_pkcs1_oaep_padding",
            obj.v8Runtime.createV8ValueString(data_b64))
        return if (value.isNullOrUndefined()) null else value.asString()
    }
    fun native_create_drm_crypto_session(uuid: String, cipher_algo: String, mac_algo: String): V8Value {
        val obj = js as V8ValueObject
        val value: V8Value = obj.invoke("create_drm_crypto_session",
            obj.v8Runtime.createV8ValueString(uuid),
            obj.v8Runtime.createV8ValueString(cipher_algo),
            obj.v8Runtime.createV8ValueString(mac_algo))
        // Unlike the two String? methods above, a null or undefined result is turned into a
        // NullPointerException, which keeps the return type non-null.
        if (value.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        }
        return value
    }
    fun native_system_property(key: String): String {
        val obj = js as V8ValueObject
        val value: V8Value = obj.invoke("system_property", obj.v8Runtime.createV8ValueString(key))
        // A missing JS result throws, and so does a value whose asString gives null, checked on
        // the return line below.
        if (value.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.String")
        }
        return value.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.String")
    }

    // no bindings needed
    override fun bind(value: V8ValueObject) {
    
    }

    /**
     * These signatures match what the call classes invoke on ExtractorsPlatformNative. The cookie
     * and localstorage operations receive JS resolve and reject values and return nothing, so any
     * outcome must reach JS through those values.
     */
    interface Native {
        fun useragent(): String
        fun video_codecs(): V8Value
        fun whitebox(): V8Value
        fun tracking(event_name: String, data: V8Value)
        fun request_cookies(domain: String, resolve: V8Value, reject: V8Value)
        fun clear_cookies(domain: String, resolve: V8Value, reject: V8Value)
        fun clear_localstorage(domain: String, resolve: V8Value, reject: V8Value)
        fun write_cache(data: String)
        fun read_cache(): String
        fun rsa_key_public_der(): String
        fun rsa_key_private_decrypt_pkcs1_oaep_padding(data_b64: String): String
        fun create_drm_crypto_session(uuid: String, cipher_algo: String, mac_algo: String): V8Value
        fun system_property(key: String): String
    }


}

/**
 * Each call class keeps the native instance it was given at registration and reads its arguments
 * by position. Passing fewer arguments than expected throws an index error. Those that read none take
 * the null array Javet hands over for a call without arguments.
 */
private class UseragentCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    /**
     * Wraps the Kotlin string in a new JS string owned by the global runtime, not by the caller's
     * runtime.
     */
    override fun call(v8Values: Array<out V8Value?>?): V8Value {
        return CoreRuntime.runtime!!.createV8ValueString(_epn.useragent())
    }
}

private class VideoCodecsCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(v8Values: Array<out V8Value?>?): V8Value {
        // The native's V8Value goes back to JS unchanged, with no conversion.
        return _epn.video_codecs()
    }
}

private class WhiteboxCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(v8Values: Array<out V8Value?>?): V8Value {
        return _epn.whitebox()
    }
}

private class TrackingCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg v8Values: V8Value): V8Value {
        // The first argument is read as a string and the second is handed over as a raw V8 value;
        // a fresh undefined is returned, so JS sees no result.
        _epn.tracking(v8Values[0].asString(), v8Values[1])
        return CoreRuntime.runtime!!.createV8ValueUndefined()
    }
}

private class RequestCookiesCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg v8Values: V8Value): V8Value {
        // Domain, then resolve, then reject, in that order; swapping the positions in JS would
        // pass the wrong values to the native.
        _epn.request_cookies(v8Values[0].asString(), v8Values[1], v8Values[2])
        return CoreRuntime.runtime!!.createV8ValueUndefined()
    }
}

private class ClearCookiesCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg v8Values: V8Value): V8Value {
        _epn.clear_cookies(v8Values[0].asString(), v8Values[1], v8Values[2])
        return CoreRuntime.runtime!!.createV8ValueUndefined()
    }
}

private class ClearLocalstorageCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg v8Values: V8Value): V8Value {
        _epn.clear_localstorage(v8Values[0].asString(), v8Values[1], v8Values[2])
        return CoreRuntime.runtime!!.createV8ValueUndefined()
    }
}

private class WriteCacheCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg v8Values: V8Value): V8Value {
        // Only the first argument is used, and any extra arguments are ignored.
        _epn.write_cache(v8Values[0].asString())
        return CoreRuntime.runtime!!.createV8ValueUndefined()
    }
}

private class ReadCacheCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(v8Values: Array<out V8Value?>?): V8Value {
        // Whatever string the native returns goes back to JS as is.
        return CoreRuntime.runtime!!.createV8ValueString(_epn.read_cache())
    }
}

private class RsaKeyPublicDerCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(v8Values: Array<out V8Value?>?): V8Value {
        return CoreRuntime.runtime!!.createV8ValueString(_epn.rsa_key_public_der())
    }
}

private class RsaKeyPrivateDecryptCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg v8Values: V8Value): V8Value {
        // The decrypted result comes back to JS as a string, in whatever encoding the native
        // chose.
        return CoreRuntime.runtime!!.createV8ValueString(
            _epn.rsa_key_private_decrypt_pkcs1_oaep_padding(v8Values[0].asString()))
    }
}

private class CreateDrmCryptoSessionCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg v8Values: V8Value): V8Value {
        // All three arguments are read as strings, and the native's V8Value is returned directly.
        return _epn.create_drm_crypto_session(v8Values[0].asString(), v8Values[1].asString(), v8Values[2].asString())
    }
}

private class SystemPropertyCall(val _epn: ExtractorsPlatformNative): IJavetDirectCallable.NoThisAndResult<Exception> {
    override fun call(vararg v8Values: V8Value): V8Value {
        // Takes one key argument and returns a JS string.
        return CoreRuntime.runtime!!.createV8ValueString(_epn.system_property(v8Values[0].asString()))
    }
}

/**
 * Reads the property key and converts it to T. The target type decides the conversion, so callers
 * must spell out T, as in get<V8Value>("self").
 */
public inline fun <reified T> V8Value.get(key: String): T? {
    val objValue = this.v8Runtime.v8Internal.objectGet<V8Value>(
        this as V8ValueObject,
        this.v8Runtime.createV8ValueString(key)
    )
    // Any and Unit return Unit before the null check, even when the property is missing, so
    // get<Any> never yields null.
    if (T::class == Any::class) return Unit as T
    if (T::class == Unit::class) return Unit as T
    // For every other type, a missing property or a JS null gives Kotlin null.
    if (objValue.isNullOrUndefined) return null
    // Only a class whose direct superclass is ObservableState is built as a state. A subclass of
    // such a class falls through to the type cases below, and so to JSON decoding.
    val status = if(T::class.java.superclass == ObservableState::class.java) {
        val constructor = T::class.java.getDeclaredConstructor(V8ValueObject::class.java)
        // Needs a constructor that takes one V8ValueObject; it is called with null and then
        // bridged to the property's object.
        val state = constructor.newInstance(null) as ObservableState
        state.bridge(objValue as V8ValueObject)
        println("Created instance $state")
        state as T
    } else when(T::class) {
        // These cases use Javet's conversions, so a JS value of another type is coerced rather
        // than rejected.
        String::class -> objValue.asString() as T
        Boolean::class -> objValue.asBoolean() as T
        Int::class -> objValue.asInt() as T
        Double::class -> objValue.asDouble() as T
        // The value is narrowed from double, so 0.1 becomes the nearest float, 0.1f.
        Float::class -> objValue.asDouble().toFloat() as T
        // A JS string becomes its UTF-8 bytes, so "é" gives 2 bytes, while buffers and typed
        // arrays give their raw bytes. Any other value gives null.
        ByteArray::class -> ((objValue as? V8ValueString)?.value?.toByteArray() ?: (objValue as? V8ValueArrayBuffer)?.toBytes() ?: (objValue as? V8ValueTypedArray)?.toBytes()) as T
        V8ValueObject::class -> objValue as T
        V8Value::class -> objValue as T
        // Takes the "message" property of an object. Without one, for example with a plain string
        // value, it falls back to the value's toString.
        AppError::class -> {
            AppError(
                message = (objValue as? V8ValueObject)?.getString("message")
                    ?: objValue.toString()
            ) as T
        }
        else -> if (objValue.isNullOrUndefined) null else json.decodeFromString<T>(
            json.serializersModule.serializer(),
            (objValue as V8ValueObject).toJsonString()
        )
    }

    // For any other T, the object is turned into JSON text and decoded with the serializer for T,
    // so T must be serializable and the value must be an object.
    return status
}
