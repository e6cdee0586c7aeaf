package tv.dorromex.state

import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.getJson

open class PartyState: ObservableState() {
  var user: User?
    get() = get_user()
    set(v) {
      // The script side is updated first, so if that update throws, the local value stays
      // unchanged.
      updateBridged("\$user", v)
      set_user(v)
    }

  var id: String?
    get() = get_id()
    set(v) {
      updateBridged("\$id", v)
      set_id(v)
    }

  val short_id: String
    get() = get_short_id()

  // Pushes the new value to the script-side bridged property unless the state is locked.
  private inline fun <reified T : Any> updateBridged(name: String, value: T?) {
    // While locked, only the local value changes and the script side is not told.
    if (!locked.get()!!) {
      val bridged = js.get<V8Value>(name) as V8ValueObject
      val result = bridged.invoke<V8Value>("update", toV8Value<T>(bridged.v8Runtime, value))
      fromV8Value<Unit>(result)
    }
  }

  // Converts a Kotlin value into its script representation; unknown types go through JSON.
  private inline fun <reified T : Any> toV8Value(runtime: V8Runtime, value: T?): V8Value {
    if (value == null) {
      return runtime.createV8ValueNull()
    }
    // Only direct subclasses of ObservableState match; their existing script object is passed as
    // is.
    if (T::class.java.superclass == ObservableState::class.java) {
      return (value as ObservableState).js
    }
    val type: KClass<*> = T::class
    // Unlisted types become JSON text that the runtime's JSON.parse turns into a plain script
    // value.
    return when (type) {
      Unit::class -> runtime.createV8ValueUndefined()
      V8Value::class -> value as V8Value
      V8ValueObject::class -> value as V8ValueObject
      String::class -> runtime.createV8ValueString(value as String)
      Boolean::class -> runtime.createV8ValueBoolean(value as Boolean)
      Int::class -> runtime.createV8ValueInteger(value as Int)
      Double::class -> runtime.createV8ValueDouble(value as Double)
      Float::class -> runtime.createV8ValueDouble((value as Float).toDouble())
      else -> runtime.globalObject.get<V8ValueObject>("JSON")
        .invoke<V8Value>("parse", Json.encodeToString<T?>(value))
    }
  }

  // Converts a script value back into a Kotlin value of the requested type.
  private inline fun <reified T : Any> fromV8Value(value: V8Value): T {
    val type: KClass<*> = T::class
    // Any and Unit discard the result and return Unit, which is how updateBridged ignores what
    // update returns.
    if (type == Any::class || type == Unit::class) {
      return Unit as T
    }
    // Null or undefined yields null whatever T is.
    if (value.isNullOrUndefined) {
      return null as T
    }
    if (T::class.java.superclass == ObservableState::class.java) {
      // The constructor gets null, and the instance is bridged to the given object afterwards.
      val instance = T::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
      instance.bridge(value as V8ValueObject)
      println("Created instance $instance")
      return instance as T
    }
    return when (type) {
      String::class -> value.asString() as T
      Boolean::class -> value.asBoolean() as T
      Int::class -> value.asInt() as T
      Double::class -> value.asDouble() as T
      Float::class -> (value as V8ValueDouble).value.toFloat() as T
      // Strings become UTF-8 bytes, and array buffers and typed arrays give their contents.
      // Anything else yields null.
      ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
        ?: (value as? V8ValueArrayBuffer)?.toBytes()
        ?: (value as? V8ValueTypedArray)?.toBytes()) as T
      V8ValueObject::class -> value as V8ValueObject as T
      V8Value::class -> value as T
      AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as T
      else -> {
        if (value.isNullOrUndefined) {
          return null as T
        }
        getJson().decodeFromString<T>((value as V8ValueObject).toJsonString())
      }
    }
  }
}
