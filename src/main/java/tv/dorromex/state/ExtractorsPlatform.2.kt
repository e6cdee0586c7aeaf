package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

public actual inline fun <reified T> V8Value.get(key: String): T? {
    val objValue = this.v8Runtime.v8Internal.objectGet(
        this as V8ValueObject,
        this.v8Runtime.createV8ValueString(key)
    )
    // Any and Unit are checked before the null test, so they return Unit even when the property is
    // missing.
    if (T::class == Any::class) return Unit as T
    if (T::class == Unit::class) return Unit as T
    if (objValue.isNullOrUndefined) return null
    // Only types whose direct superclass is ObservableState match; deeper subclasses fall through
    // to JSON decoding.
    val status = if(T::class.java.superclass == ObservableState::class.java) {
        val constructor = T::class.java.getDeclaredConstructor(V8ValueObject::class.java)
        val state = constructor.newInstance(null) as ObservableState
        state.bridge(objValue as V8ValueObject)
        println("Created instance $state")
        state as T
    } else when(T::class) {
        String::class -> objValue.asString() as T
        Boolean::class -> objValue.asBoolean() as T
        Int::class -> objValue.asInt() as T
        Double::class -> objValue.asDouble() as T
        Float::class -> (objValue as V8ValueDouble).value.toFloat() as T
        // Strings give their UTF-8 bytes, ArrayBuffers and typed arrays their raw contents; other
        // values give null.
        ByteArray::class -> ((objValue as? V8ValueString)?.value?.toByteArray() ?: (objValue as? V8ValueArrayBuffer)?.toBytes() ?: (objValue as? V8ValueTypedArray)?.toBytes()) as T
        V8ValueObject::class -> objValue as T
        V8Value::class -> objValue as T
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

    return status
}
