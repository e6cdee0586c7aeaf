/*
 * Connects a JavaScript WebSocket object in a Javet V8 runtime to a Kotlin-side WebSocketNative
 * handler, in both directions. The companion's register installs a "WebSocket" hook with
 * CoreRuntime. That hook builds the handler from the JS value, stores it in CoreRuntime.natives
 * under a fresh integer id written to the value's "self" property, and adds connect, close and
 * send functions that forward to it. The native getter reverses that lookup through "self", while
 * the _on* methods call the same-named JS methods, converting values with k2j and j2k.
 */
package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray

import java.lang.reflect.InvocationTargetException

import kotlin.reflect.full.primaryConstructor
import kotlin.text.Charsets

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

open class WebSocket : ObservableState {
    interface Native {
        fun connect(address: String): Unit
        fun close(code: Double?, message: String?): Unit
        fun send(message: String): Unit
    }
    /**
     * Reads the integer in the JS "self" property and fetches that entry from CoreRuntime.natives;
     * an id with no entry throws NullPointerException, and a non-integer "self" fails the cast.
     */
    val native: WebSocketNative
        @Throws(JavetException::class)
        get() {
            val self = this.js.get<V8Value>("self") as V8ValueInteger
            val inst = CoreRuntime.natives.get(self.value) ?: throw NullPointerException("null cannot be cast to non-null type tv.dorromex.state.WebSocketNative");
            return inst as WebSocketNative;
        }
    /**
     * Bridges an existing JS object directly, with no new object constructed.
     */
    constructor(js: V8ValueObject?) {
        bridge(js)
    }
    /**
     * CoreRuntime constructs the object under the runtime class's simple name, so a subclass
     * passes its own name rather than "WebSocket", and the result is bridged.
     */
    constructor() {
        CoreRuntime.construct_observable(this::class.java.simpleName) { bridge(it) }
    }
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * The argument passes through k2j's V8Value branch unchanged, and the JS return value is
     * discarded because j2k<Unit> returns before inspecting it.
     */
    fun _onclose (value: V8Value)  {
        val obj = this.js as V8ValueObject
        j2k<Unit>(obj.invoke<V8Value>("_onclose", k2j(obj.v8Runtime, value)))
    }

    // Converts a Kotlin value into the matching JS value of the given runtime.
    private inline fun <reified U> k2j(runtime: V8Runtime, i: U): V8Value {
        // Branch order matters: the first test matches only types whose direct Java superclass is
        // ObservableState and returns their js object. Anything unmatched is encoded with kotlinx
        // JSON and reparsed by the runtime's JSON.parse, so listOf(1, 2) becomes the text [1,2]
        // and then a JS array.
        return when {
            U::class.java.superclass == ObservableState::class.java -> (i as ObservableState).js
            U::class == Unit::class -> runtime.createV8ValueUndefined()
            U::class == V8Value::class -> i as V8Value
            U::class == V8ValueObject::class -> i as V8ValueObject
            U::class == String::class -> runtime.createV8ValueString(i as String)
            U::class == Boolean::class -> runtime.createV8ValueBoolean(i as Boolean)
            U::class == Int::class        -> runtime.createV8ValueInteger(i as Int)
            U::class == Double::class     -> runtime.createV8ValueDouble(i as Double)
            U::class == Float::class      -> runtime.createV8ValueDouble((i as Float).toDouble())
            else-> (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject)
                .invoke<V8Value>("parse", Json.encodeToString(i))
        }
    }

    // Converts a JS result back into the requested Kotlin type.
    private inline fun <reified U> j2k(i: V8Value): U {
        if (U::class == Any::class) return Unit as U
        if (U::class == Unit::class) return Unit as U
        // Past the Unit check, null or undefined yields null whatever type was requested.
        if (i.isNullOrUndefined)
            return null as U
        val r: Any? = when {
            U::class.java.superclass == ObservableState::class.java -> {
                // Reflection needs a constructor taking one V8ValueObject; it gets null, and the
                // JS object is attached afterwards through bridge.
                val inst = U::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                inst.bridge(i as V8ValueObject)
                println("Created instance $inst");
                inst
            }
            U::class == String::class -> i.asString()
            U::class == Boolean::class -> i.asBoolean()
            U::class == Int::class -> i.asInt()
            U::class == Double::class -> i.asDouble()
            U::class == Float::class -> (i as V8ValueDouble).value.toFloat()
            // Strings are encoded as UTF-8, so "hé" gives 3 bytes; otherwise ArrayBuffer or
            // typed-array bytes are read, and any other value yields null.
            U::class == ByteArray::class -> (i as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (i as? V8ValueArrayBuffer)?.toBytes()
                ?: (i as? V8ValueTypedArray)?.toBytes()

            U::class == V8ValueObject::class -> i as V8ValueObject
            U::class == V8Value::class -> i
            // Prefers the object's message property and falls back to the value's string form.
            U::class == AppError::class -> AppError(
                (if (i is V8ValueObject) (i).getString("message") else null) ?: i.toString()
            )

            else -> run {
                if (i.isNullOrUndefined)
                    return null as U
                // Other types are decoded from the object's JSON text with the shared json
                // decoder.
                return json.decodeFromString<U>((i as V8ValueObject).toJsonString())
            }
        }; return r as U;
    }
    /**
     * The Kotlin string reaches JS through k2j's String branch.
     */
    fun _onerror (value: String)  {
        val obj = this.js as V8ValueObject
        j2k<Unit>(obj.invoke<V8Value>("_onerror", k2j(obj.v8Runtime, value)))
    }
    fun _onopen() {
        j2k<Unit>((this.js as V8ValueObject).invoke<V8Value>("_onopen", *emptyArray<V8Value>()))
    }
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun _onmessage (value: V8Value)  {
        val obj = this.js as V8ValueObject
        j2k<Unit>(obj.invoke<V8Value>("_onmessage", k2j(obj.v8Runtime, value)))
    }
    override fun bind(value: V8ValueObject) {}
    companion object {
        @Throws(JavetException::class)
        fun register() {
            // The hook's value is passed to WebSocketNative's primary constructor and tagged with
            // "self", while obj receives the three functions defined below.
            CoreRuntime.register("WebSocket") { value, obj->
                val inst = WebSocketNative::class.primaryConstructor!!.call(value) as ObservableState
                // The counter is bumped before use, so each registration gets an id one above the
                // previous one, and that id is both the natives key and the "self" value.
                CoreRuntime.nativesId = CoreRuntime.nativesId+1
                CoreRuntime.natives.put(CoreRuntime.nativesId, inst)
                value["self"] = CoreRuntime.nativesId
                val wsn = inst as WebSocketNative
                // DirectCallNoThisAndResult callbacks ignore the JS this, forward to the handler
                // held in wsn, and return undefined to JS.
                val connectContext = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
                    IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                        wsn.connect(args[0].asString())
                        CoreRuntime.runtime!!.createV8ValueUndefined()
                    })
                obj.set("connect", CoreRuntime.runtime!!.createV8ValueFunction(connectContext))
                val closeContext = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
                    IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                        val code = args.getOrNull(0)?.takeUnless { it.isNullOrUndefined }?.asDouble()
                        val message = args.getOrNull(1)?.takeUnless { it.isNullOrUndefined }?.asString()
                        wsn.close(code, message)
                        CoreRuntime.runtime!!.createV8ValueUndefined()
                    })
                obj.set("close", CoreRuntime.runtime!!.createV8ValueFunction(closeContext))
                val sendContext = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
                    IJavetDirectCallable.NoThisAndResult<Exception> { args ->
                        wsn.send(args[0].asString())
                        CoreRuntime.runtime!!.createV8ValueUndefined()
                    })
                obj.set("send", CoreRuntime.runtime!!.createV8ValueFunction(sendContext))
            }
        }
    }
}
