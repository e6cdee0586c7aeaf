package tv.dorromex.runtime

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.serializer
import tv.dorromex.runtime.util.json

fun Func(fn: (V8Runtime, List<V8Value>) -> V8Value): V8Value = CoreRuntime.runtime!!.createV8ValueFunction(
    JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,  object : IJavetDirectCallable.NoThisAndResult<Exception>() {
        override fun call(vararg values: V8Value): V8Value = fn(CoreRuntime.runtime!!, values.toList())
    })
)

inline fun <reified T> V8Value.decode(clazz: Class<T> = Any::class.java as Class<T>): T? = when(T::class) {
    // T is checked before the value, so Any and Unit always yield Unit and the JS value is never
    // read, even when it is null.
    Any::class -> Unit as T
    Unit::class -> Unit as T
    else -> when {
        isNullOrUndefined -> null
        // Only direct subclasses of ObservableState match; they are built with a null object, then
        // bridged to this one.
        clazz.superclass == ObservableState::class.java -> clazz
            .getDeclaredConstructor(V8ValueObject::class.java)
            .newInstance(null)
            .also { (it as ObservableState).bridge(this as V8ValueObject) }
            .also { println("Created instance $it") } as T
        T::class == String::class -> asString() as T
        T::class == Boolean::class -> asBoolean() as T
        T::class == Int::class -> asInt() as T
        T::class == Double::class -> asDouble() as T
        // Float needs a V8ValueDouble; any other value throws ClassCastException.
        T::class == Float::class -> (this as V8ValueDouble).value.toFloat() as T
        // Strings become their UTF-8 bytes; buffers and typed arrays give their raw contents.
        T::class == ByteArray::class -> ((this as? V8ValueString)?.value?.toByteArray()
            ?: (this as? V8ValueArrayBuffer)?.toBytes()
            ?: (this as? V8ValueTypedArray)?.toBytes()) as T
        T::class == V8ValueObject::class -> this as T
        T::class == V8Value::class -> this as T
        // Uses the object's message property, falling back to the value's string form.
        T::class == AppError::class -> AppError(
            (if (this is V8ValueObject) getString("message") else null)
                    ?: toString()
        ) as T
        else -> if (isNullOrUndefined) null
        else json.decodeFromString(json.serializersModule.serializer<T>(), (this as V8ValueObject).toJsonString()!!)
    }
}
