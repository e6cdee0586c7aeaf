package tv.dorromex.runtime

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import tv.dorromex.runtime.util.json as utilJson

/**
 * Invokes [method] on this JS object with three arguments converted to V8 values
 * and converts the returned value to [R].
 */
inline fun <reified R : Any, reified A : Any, reified B : Any, reified C : Any>  V8Value.call(
  method: String,
  a: A?,
  b: B?,
  c: C?
): R? {
  // The receiver must be a JS object; any other V8Value fails this cast.
  val `object` = this as V8ValueObject
  val args = arrayOfNulls<V8Value>(3).apply {
    // Types not matched below go through kotlinx JSON and then JSON.parse in the runtime, so they
    // must be serializable.
    this[0] = when {
      a == null -> v8Runtime.createV8ValueNull()
      // Direct ObservableState subclasses pass their backing JS object instead of a serialized
      // copy.
      A::class.java.superclass == ObservableState::class.java -> (a as ObservableState).js as V8Value
      // Unit becomes JS undefined, unlike a Kotlin null, which becomes JS null.
      A::class == Unit::class -> v8Runtime.createV8ValueUndefined()
      A::class == V8Value::class -> a as V8Value
      A::class == V8ValueObject::class -> a as V8ValueObject
      A::class == String::class -> v8Runtime.createV8ValueString(a as String)
      A::class == Boolean::class -> v8Runtime.createV8ValueBoolean(a as Boolean)
      A::class == Int::class -> v8Runtime.createV8ValueInteger(a as Int)
      A::class == Double::class -> v8Runtime.createV8ValueDouble(a as Double)
      A::class == Float::class -> v8Runtime.createV8ValueDouble((a as Float).toDouble())
      else -> (v8Runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString(Json.serializersModule.serializer<A>(), a))
    } as V8Value
    this[1] = when {
      b == null -> v8Runtime.createV8ValueNull()
      B::class.java.superclass == ObservableState::class.java -> (b as ObservableState).js as V8Value
      B::class == Unit::class -> v8Runtime.createV8ValueUndefined()
      B::class == V8Value::class -> b as V8Value
      B::class == V8ValueObject::class -> b as V8ValueObject
      B::class == String::class -> v8Runtime.createV8ValueString(b as String)
      B::class == Boolean::class -> v8Runtime.createV8ValueBoolean(b as Boolean)
      B::class == Int::class -> v8Runtime.createV8ValueInteger(b as Int)
      B::class == Double::class -> v8Runtime.createV8ValueDouble(b as Double)
      B::class == Float::class -> v8Runtime.createV8ValueDouble((b as Float).toDouble())
      else -> (v8Runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString(Json.serializersModule.serializer<B>(), b))
    } as V8Value
    this[2] = when {
      c == null -> v8Runtime.createV8ValueNull()
      C::class.java.superclass == ObservableState::class.java -> (c as ObservableState).js as V8Value
      C::class == Unit::class -> v8Runtime.createV8ValueUndefined()
      C::class == V8Value::class -> c as V8Value
      C::class == V8ValueObject::class -> c as V8ValueObject
      C::class == String::class -> v8Runtime.createV8ValueString(c as String)
      C::class == Boolean::class -> v8Runtime.createV8ValueBoolean(c as Boolean)
      C::class == Int::class -> v8Runtime.createV8ValueInteger(c as Int)
      C::class == Double::class -> v8Runtime.createV8ValueDouble(c as Double)
      C::class == Float::class -> v8Runtime.createV8ValueDouble((c as Float).toDouble())
      else -> (v8Runtime.globalObject["JSON"] as V8ValueObject).invoke<V8Value>("parse", Json.encodeToString(Json.serializersModule.serializer<C>(), c))
    } as V8Value
  }
  val result = `object`.invoke<V8Value>(method, *args)
  return when {
    // Any and Unit both discard the JS result and return Unit, and this is checked before the null
    // test, so these callers never get null.
    R::class == Any::class -> Unit as R
    R::class == Unit::class -> Unit as R
    // Every other R maps a JS null or undefined result to null.
    result.isNullOrUndefined() -> null
    // Only direct subclasses of ObservableState match. They need a constructor taking a
    // V8ValueObject; it gets null here and bridge then binds the returned object.
    R::class.java.superclass == ObservableState::class.java -> (R::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
      this.bridge(result as V8ValueObject)
      println("Created instance $this")
    } as R
    R::class == String::class -> result.asString() as R
    R::class == Boolean::class -> result.asBoolean() as R
    R::class == Int::class -> result.asInt() as R
    R::class == Double::class -> result.asDouble() as R
    R::class == Float::class -> ((result as V8ValueDouble).value as Number).toDouble().toFloat() as R
    // Strings become UTF-8 bytes, and buffers and typed arrays are copied out. Any other JS type
    // gives null.
    R::class == ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray() ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()) as R?
    R::class == V8ValueObject::class -> result as R
    R::class == V8Value::class -> result as R
    // The error text is the object's message property, or the value's string form when that is
    // absent.
    R::class == AppError::class -> AppError(
      (result as? V8ValueObject)?.getString("message") ?: result.toString()
    ) as R

    else -> if (result.isNullOrUndefined()) null else utilJson.decodeFromString(
      utilJson.serializersModule.serializer<R>(),
      (result as V8ValueObject).toJsonString()
    )
  }
}
