/*
 * Mirrors a script-side chat object's two observable lists into Compose state and forwards user
 * actions to script functions through Javet's V8 bridge. Each property setter sends the new value
 * to the script's "$messages" or "$user_typing" object through its update function, unless the
 * inherited locked flag is set. bind registers sink callbacks so that changes made on the script
 * side come in through those same setters with locked set to true, which keeps them from being
 * sent back. Two private converters translate values in each direction and fall back to JSON for
 * other types.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

open class ChatViewModel: ObservableState {
    private var _messages by mutableStateOf(arrayOf<Chat>())
    private var _user_typing by mutableStateOf(arrayOf<User>())

    var messages: Array<Chat>
        get() = _messages
        set(value) {
            // When locked is true the value came from the script's sink, so update is skipped. The
            // Compose state below is assigned in both cases.
            if (!locked.get()!!) {
                val target = js.get<V8Value>("\$messages") as V8ValueObject
                target.use { target.v8Runtime.toJsValue(value).use { a -> target.invoke<V8Value>("update", a).use { it.toKotlin<Unit>() } } }
            }
            _messages = value
        }
    var user_typing: Array<User>
        get() = _user_typing
        set(value) {
            if (!locked.get()!!) {
                val target = js.get<V8Value>("\$user_typing") as V8ValueObject
                target.use { target.v8Runtime.toJsValue(value).use { a -> target.invoke<V8Value>("update", a).use { it.toKotlin<Unit>() } } }
            }
            _user_typing = value
        }

    /**
     * toKotlin calls this with null and then bridges the new instance itself.
     */
    constructor(value: V8ValueObject?): super() {
        bridge(value)
    }

    constructor(): super() {
        // CoreRuntime builds the script object named after the runtime class's simple name, so a
        // subclass would ask for its own name. The result is bridged in the callback.
        CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
    }

    fun typing() {
        (js as V8ValueObject).invoke<V8Value>("typing", *emptyArray<V8Value>()).toKotlin<Unit>()
    }

    /**
     * The text is converted to a JS string before chat is invoked.
     */
    fun chat(text: String) {
        val target = js as V8ValueObject
        target.invoke<V8Value>("chat", target.v8Runtime.toJsValue(text)).toKotlin<Unit>()
    }

    fun on_exit() {
        (js as V8ValueObject).invoke<V8Value>("on_exit", *emptyArray<V8Value>()).toKotlin<Unit>()
    }

    fun on_invite() {
        (js as V8ValueObject).invoke<V8Value>("on_invite", *emptyArray<V8Value>()).toKotlin<Unit>()
    }

    override fun bind(value: V8ValueObject) {
        // Receives updates of $messages pushed from the script side
        val messagesSink = object {
            // The annotation lets holder.bind expose test as a callable JS function.
            @V8Function
            fun test(next: V8Value) {
                // The flag stays true during the assignment so the setter does not call update.
                // The finally block clears it even if conversion throws.
                locked.set(true)
                try {
                    messages = next.toKotlin()
                } finally {
                    locked.set(false)
                }
            }
        }
        // The empty object only hosts the bound sink. Its test function is cloned out and passed
        // to the script's sink.
        val messagesHolder = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        messagesHolder.bind(messagesSink)
        val messagesTarget = js.get<V8ValueObject>("\$messages")!!
        val messagesCallback: V8ValueObject? = messagesHolder.get<V8ValueObject>("test").toClone()
        messagesTarget.invoke<V8Value>("sink", messagesTarget.v8Runtime.toJsValue(messagesCallback)).toKotlin<Unit>()

        // Receives updates of $user_typing pushed from the script side
        val userTypingSink = object {
            @V8Function
            fun test(next: V8Value) {
                locked.set(true)
                try {
                    user_typing = next.toKotlin()
                } finally {
                    locked.set(false)
                }
            }
        }
        val userTypingHolder = js.v8Runtime.createV8ValueObject().toClone<V8ValueObject>()
        userTypingHolder.bind(userTypingSink)
        val userTypingTarget = js.get<V8ValueObject>("\$user_typing")!!
        val userTypingCallback: V8ValueObject? = userTypingHolder.get<V8ValueObject>("test").toClone()
        userTypingTarget.invoke<V8Value>("sink", userTypingTarget.v8Runtime.toJsValue(userTypingCallback)).toKotlin<Unit>()
    }
}

/** Converts a Kotlin value into a JavaScript value of this runtime. */
private inline fun <reified T : Any> V8Runtime.toJsValue(value: T?): V8Value {
    if (value == null) return createV8ValueNull()
    // The superclass is compared exactly, so only direct subclasses of ObservableState match. They
    // pass along their existing script object instead of a copy.
    if (T::class.java.superclass == ObservableState::class.java) return (value as ObservableState).js
    return when (T::class) {
        Unit::class -> createV8ValueUndefined()
        V8Value::class -> value as V8Value
        V8ValueObject::class -> value as V8ValueObject
        String::class -> createV8ValueString(value as String)
        Boolean::class -> createV8ValueBoolean(value as Boolean)
        Int::class -> createV8ValueInteger(value as Int)
        Double::class -> createV8ValueDouble(value as Double)
        Float::class -> createV8ValueDouble((value as Float).toDouble())
        // Anything else goes through its serializer and JSON.parse
        else -> globalObject.get<V8ValueObject>("JSON").use { it.invoke<V8Value>("parse", Json.encodeToString<T>(value))!! }
    }
}

/** Converts a JavaScript value returned by the runtime into a Kotlin value. */
private inline fun <reified T : Any> V8Value.toKotlin(): T {
    when (T::class) {
        // For Any and Unit the value is never read, which suits calls whose result is ignored.
        Any::class, Unit::class -> return Unit as T
    }
    if (isNullOrUndefined) return null as T
    if (T::class.java.superclass == ObservableState::class.java) {
        val state = T::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
        state.bridge(this as V8ValueObject)
        println("Created instance $state")
        return state as T
    }
    return when (T::class) {
        String::class -> asString() as T
        Boolean::class -> asBoolean() as T
        Int::class -> asInt() as T
        Double::class -> asDouble() as T
        Float::class -> (this as V8ValueDouble).value.toFloat() as T
        // A string becomes its UTF-8 bytes. An ArrayBuffer or typed array gives its contents. Any
        // other value type yields null.
        ByteArray::class -> ((this as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
            ?: (this as? V8ValueArrayBuffer)?.toBytes()
            ?: (this as? V8ValueTypedArray)?.toBytes()) as T
        V8ValueObject::class -> (this as V8ValueObject) as T
        V8Value::class -> this as T
        // The message property is used when present, otherwise the value's string form.
        AppError::class -> AppError((this as? V8ValueObject)?.getString("message") ?: toString()) as T
        else -> {
            if (isNullOrUndefined) return null as T
            // The remaining types, such as Array<Chat> or Array<User> from the sinks, are
            // serialized to JSON in the runtime and decoded with the shared json instance.
            json.decodeFromString<T>((this as V8ValueObject).toJsonString()!!)
        }
    }
}
