/*
 * Mirrors a JS-side history object into Compose state: a list of ListItem videos and an optional
 * AppError, each held in a mutableStateOf field so composables that read them recompose when they
 * change. Kotlin writes go through the property setters, which forward the value to the JS
 * object's $videos or $error through its update function when the locked flag is false, and then
 * store it locally. Values coming from JS arrive through sink callbacks registered in bind, which
 * write the backing fields directly. open and refresh call the JS methods of the same name, with
 * toV8Arg converting arguments and small handlers processing results.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.exceptions.JavetException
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

open class HistoryState : ObservableState {
  /**
   * Backing field for videos. It starts as an empty array and is only ever replaced whole, by the
   * setter or by the JS sink.
   */
  private var _videos: Array<ListItem> by mutableStateOf<Array<ListItem>>(arrayOf())
  private var _error: AppError? by mutableStateOf<AppError?>(null)

  /**
   * Wraps an existing JS object by handing it straight to bridge; the parameter may be null.
   */
  constructor(js: V8ValueObject?) : super() {
    bridge(js)
  }

  constructor() : super() {
    // Asks CoreRuntime to construct the JS counterpart by the runtime class's simple name, so a
    // subclass passes its own name, along with a callback that bridges the object it supplies.
    CoreRuntime.construct_observable(javaClass.simpleName) { j -> bridge(j) }
  }

  var videos: Array<ListItem>
    get() = _videos
    set(items) {
      // The new list is pushed to JS only when the locked flag is false, but the local field is
      // updated either way. Example: with the flag false, setting two items JSON-encodes them,
      // turns them into a JS array through JSON.parse, calls $videos.update with it, and then
      // stores the array in _videos.
      if (!this.locked.get()!!) {
        val videosObject = this.js.get<V8Value>("\$videos") as V8ValueObject
        // Each use block closes its V8 handle afterwards: the $videos object, the converted
        // argument, and update's return value, which handleUpdateResult does not read.
        videosObject.use { toV8Arg(videosObject.v8Runtime, items).use { a -> videosObject.invoke<V8Value>("update", a).use { handleUpdateResult(it) } } }
      }
      _videos = items
    }

  var error: AppError?
    get() = _error
    set(e_) {
      // Same flow as videos, against $error; a null error reaches JS as null because toV8Arg
      // checks for null first.
      if (!this.locked.get()!!) {
        val errorObject = this.js.get<V8Value>("\$error") as V8ValueObject
        errorObject.use { toV8Arg(errorObject.v8Runtime, e_).use { a -> errorObject.invoke<V8Value>("update", a).use { handleUpdateResult(it) } } }
      }
      _error = e_
    }

  fun open(url: String?) {
    (js as V8ValueObject).let { j -> j.invoke<V8Value>("open", toV8Arg(j.v8Runtime, url)) }.let {
      handleOpenResult(it)
    }
  }

  @Throws(JavetException::class)
  fun refresh(): V8Value {
    // Throws ClassCastException if js is not an object; the invoke call itself may throw
    // JavetException.
    val j = js as V8ValueObject
    val res__: V8Value = j.invoke<V8Value>("refresh", *emptyArray<V8Value>())
    // With the target type fixed to V8Value, the chain skips the Any and Unit cases and throws
    // NullPointerException when JS returned null or undefined. Otherwise it reaches the V8Value
    // case below and returns the raw JS result unchanged.
    return when(V8Value::class) {
      Any::class -> Unit
      Unit::class -> Unit
      else -> when {
        res__ ==null || res__.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
        else -> when {
          V8Value::class.java.superclass == ObservableState::class.java -> (V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also { cls__: ObservableState ->
            cls__.bridge(res__ as V8ValueObject)
            println("Created instance $cls__")
          }
          else -> when(V8Value::class) {
            String::class -> res__.asString() ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
            Boolean::class -> res__.asBoolean()
            Int::class -> res__.asInt()
            Double::class -> res__.asDouble()
            Float::class -> (res__ as V8ValueDouble).value.toFloat()
            ByteArray::class -> (res__ as? V8ValueString)?.value?.toByteArray() ?: (res__ as? V8ValueArrayBuffer)?.toBytes() ?: (res__ as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
            V8ValueObject::class -> res__ as V8ValueObject
            V8Value::class -> res__
            AppError::class -> AppError((res__ as? V8ValueObject)?.getString("message") ?: res__.toString())
            else -> when {
              res__.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
              else -> (res__ as V8ValueObject).let { it.toJsonString() }.let { json.decodeFromString<V8Value>(it) }
            }
          }
        }
      }
    } as V8Value
  }

  override fun bind(j: V8ValueObject) {
    // Receives new values pushed from the JS side and mirrors them into local state
    val videosSink = object {
      @V8Function
      fun test(value: V8Value) {
        // Writes the backing field, not the videos property, so the value is not echoed back to JS
        // through update. The value must cast to V8ValueObject and its JSON must decode as an
        // array of ListItem, or this throws.
        _videos = json.decodeFromString<Array<ListItem>>((value as V8ValueObject).toJsonString())
      }
    }
    // The handle from createV8ValueObject is closed by use, so a clone is kept as the bind target;
    // videosTest is closed once its test function has been read.
    val videosTest = js.v8Runtime.createV8ValueObject().use { it.toClone<V8ValueObject>() }.also { it.bind(videosSink) }
    // Requires $videos to exist on the JS object, since the !! throws NullPointerException
    // otherwise; sink's return value goes to handleBindResult.
    handleBindResult((js.get<V8ValueObject>("\$videos")!! as V8Value).let { v8Object__ -> v8Object__ as V8ValueObject
    }.let { v8Object__ -> videosTest.use { t -> t.get<V8ValueObject>("test").use { f -> f.toClone<V8ValueObject>().use { c -> v8Object__.invoke<V8Value>("sink", toV8Arg(v8Object__.v8Runtime, c)) } } } })

    val errorSink = object {
      @V8Function
      fun test(value: V8Value) {
        // Null or undefined clears the error. Otherwise the message property of an object is used,
        // and toString is the fallback when the value is not an object or the message lookup
        // yields null.
        _error = if (value.isNullOrUndefined) null else AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
      }
    }
    val errorTest = js.v8Runtime.createV8ValueObject().use { it.toClone<V8ValueObject>() }.also { it.bind(errorSink) }
    // Same registration as for videos, against $error.
    handleBindResult((js.get<V8ValueObject>("\$error")!! as V8Value).let { v8Object__ -> v8Object__ as V8ValueObject
    }.let { v8Object__ -> errorTest.use { t -> t.get<V8ValueObject>("test").use { f -> f.toClone<V8ValueObject>().use { c -> v8Object__.invoke<V8Value>("sink", toV8Arg(v8Object__.v8Runtime, c)) } } } })
  }

  // Converts a Kotlin value into the matching JS value; anything else goes through JSON
  private inline fun <reified T : Any> toV8Arg(v8Runtime: V8Runtime, value: T?): V8Value =
    when {
      // Null is checked before any type dispatch, so it always becomes JS null.
      value == null -> v8Runtime.createV8ValueNull()
      // A direct ObservableState subclass is passed as its own JS object rather than converted.
      T::class.java.superclass == ObservableState::class.java -> (value as ObservableState).js as V8Value
      else -> when (T::class) {
        Unit::class -> v8Runtime.createV8ValueUndefined()
        V8Value::class -> value as V8Value
        V8ValueObject::class -> value as V8ValueObject
        String::class -> v8Runtime.createV8ValueString(value as String)
        Boolean::class -> v8Runtime.createV8ValueBoolean(value as Boolean)
        Int::class -> v8Runtime.createV8ValueInteger(value as Int)
        Double::class -> v8Runtime.createV8ValueDouble(value as Double)
        // Floats widen to double, so 1.5f becomes the JS number 1.5.
        Float::class -> v8Runtime.createV8ValueDouble((value as Float).toDouble())
        else -> v8Runtime.globalObject.get<V8ValueObject>("JSON").use { it.invoke<V8Value>("parse", Json.encodeToString<T>(value))!! }
      }
    }

  /**
   * Because the dispatch is on Unit::class, the second case matches and the method returns without
   * reading res__, even when it is null or undefined.
   */
  private fun handleUpdateResult(res__: V8Value) {
    when (Unit::class) {
      Any::class -> Unit
      Unit::class -> Unit
      else -> when {
        res__.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        else -> when {
          Unit::class.java.superclass == ObservableState::class.java -> (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also { cls__: ObservableState ->
            cls__.bridge(res__ as V8ValueObject)
            println("Created instance $cls__")
          }
          else -> when (Unit::class) {
            String::class -> res__.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
            Boolean::class -> res__.asBoolean()
            Int::class -> res__.asInt()
            Double::class -> res__.asDouble()
            Float::class -> (res__ as V8ValueDouble).value.toFloat()
            ByteArray::class -> (res__ as? V8ValueString)?.value?.toByteArray() ?: (res__ as? V8ValueArrayBuffer)?.toBytes() ?: (res__ as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
            V8ValueObject::class -> res__ as V8ValueObject
            V8Value::class -> res__
            AppError::class -> AppError((res__ as? V8ValueObject)?.getString("message") ?: res__.toString())
            else -> when {
              res__.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
              else -> (res__ as V8ValueObject).let { it.toJsonString() }.let { json.decodeFromString<Unit>(it) }
            }
          }
        }
      }
    } as Unit
  }

  /**
   * Handles the open result the same way as handleUpdateResult: the Unit case matches at once and
   * res__ is ignored.
   */
  private fun handleOpenResult(res__: V8Value) {
    when (Unit::class) {
      Any::class -> Unit
      Unit::class -> Unit
      else -> when {
        res__.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        else -> when {
          Unit::class.java.superclass == ObservableState::class.java -> (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also { cls__: ObservableState ->
            cls__.bridge(res__ as V8ValueObject)
            println("Created instance $cls__")
          }
          else -> when (Unit::class) {
            String::class -> res__.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
            Boolean::class -> res__.asBoolean()
            Int::class -> res__.asInt()
            Double::class -> res__.asDouble()
            Float::class -> (res__ as V8ValueDouble).value.toFloat()
            ByteArray::class -> (res__ as? V8ValueString)?.value?.toByteArray() ?: (res__ as? V8ValueArrayBuffer)?.toBytes() ?: (res__ as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
            V8ValueObject::class -> res__ as V8ValueObject
            V8Value::class -> res__
            AppError::class -> AppError((res__ as? V8ValueObject)?.getString("message") ?: res__.toString())
            else -> when {
              res__.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
              else -> (res__ as V8ValueObject).let { it.toJsonString() }.let { json.decodeFromString<Unit>(it) }
            }
          }
        }
      }
    } as Unit
  }

  /**
   * Handles the return value of each sink registration and, like the other handlers, matches the
   * Unit case and ignores res__.
   */
  private fun handleBindResult(res__: V8Value) {
    when (Unit::class) {
      Any::class -> Unit
      Unit::class -> Unit
      else -> when {
        res__.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        else -> when {
          Unit::class.java.superclass == ObservableState::class.java -> (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).also { cls__: ObservableState ->
            cls__.bridge(res__ as V8ValueObject)
            println("Created instance $cls__")
          }
          else -> when (Unit::class) {
            String::class -> res__.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
            Boolean::class -> res__.asBoolean()
            Int::class -> res__.asInt()
            Double::class -> res__.asDouble()
            Float::class -> (res__ as V8ValueDouble).value.toFloat()
            ByteArray::class -> (res__ as? V8ValueString)?.value?.toByteArray() ?: (res__ as? V8ValueArrayBuffer)?.toBytes() ?: (res__ as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
            V8ValueObject::class -> res__ as V8ValueObject
            V8Value::class -> res__
            AppError::class -> AppError((res__ as? V8ValueObject)?.getString("message") ?: res__.toString())
            else -> when {
              res__.isNullOrUndefined -> throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
              else -> (res__ as V8ValueObject).let { it.toJsonString() }.let { json.decodeFromString<Unit>(it) }
            }
          }
        }
      }
    } as Unit
  }

}
