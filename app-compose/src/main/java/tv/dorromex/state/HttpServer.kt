/*
 * Keeps a JavaScript-side HTTP server object and Kotlin Compose state in step, and lets that JS
 * object call native connect and close code. Each bridged property lives in a MutableState. Its
 * Kotlin setter pushes the new value through the JS "$name" object's update method. bind hands
 * that object's sink method a Kotlin callback, and the callback writes straight into the
 * MutableState. send_onrequest forwards a value to the JS method of the same name and returns its
 * result. register pairs each JS-constructed object with an HttpServerNative instance, stores it
 * in CoreRuntime.natives under a fresh id and attaches connect and close functions, and the native
 * getter depends on that id having been written to "self".
 */
package tv.dorromex.state

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.caoccao.javet.annotations.V8Function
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
import kotlin.reflect.full.primaryConstructor
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Holds the Kotlin side of a bridged object: each property here is mirrored on the JS object
 * reached through js.
 */
open class HttpServer : ObservableState {
  /**
   * Operations that register exposes to JS as functions named connect and close; the port arrives
   * as a JS number, hence Double.
   */
  interface Native {
    fun connect(port: Double)

    fun close()
  }

  /**
   * Attaches an already existing JS object to this state through bridge; the value is passed to
   * bridge unchanged, null included.
   */
  constructor(value: V8ValueObject?) : super() {
    bridge(value)
  }

  /**
   * Asks CoreRuntime to create the JS-side object for this class and bridges the object the
   * callback supplies. javaClass is the runtime class, so a subclass is created under its own
   * simple name.
   */
  constructor() : super() {
    CoreRuntime.construct_observable(javaClass.simpleName) { value ->
      bridge(value)
    }
  }

  /**
   * Looks up the native peer that register created for this object; the casts fail if "self" is
   * not an integer or the stored entry is not an HttpServerNative.
   */
  val native: HttpServerNative
    get() {
      // "self" holds the id that register wrote, so an object registered as 5 reads back 5 here
      // and selects natives[5].
      val value = js["self"] as V8ValueInteger
      return CoreRuntime.natives[value.value] as HttpServerNative
    }

  /**
   * Backing Compose state for address; composables that read address observe it, and
   * AddressBinding writes here directly.
   */
  private val _address: MutableState<String?> = mutableStateOf(null)

  /**
   * Setting address pushes the value to JS first, when allowed, and then always records it
   * locally, so the local value still changes while locked.
   */
  var address: String?
    get() = _address.value
    set(v) {
      // The change is only pushed to JS while the state is not locked.
      if (!locked.get()!!) {
        // Per-property JS object whose update method receives the new value; use closes this
        // handle once the push finishes.
        val update = js["\$address"] as V8ValueObject
        val v8Runtime = update.v8Runtime
        // Null becomes a JS null. String's superclass is not ObservableState, so the when below
        // runs and its String branch creates a JS string. The created value is closed in the
        // finally right after update returns.
        update.use { (if (v == null) v8Runtime.createV8ValueNull() else if (String::class.java.superclass == ObservableState::class.java) (v as ObservableState).js else {
          when(String::class) {
            Unit::class -> v8Runtime.createV8ValueUndefined()
            V8Value::class -> v as V8Value
            V8ValueObject::class -> v as V8ValueObject
            String::class -> v8Runtime.createV8ValueString(v as String)
            Boolean::class -> v8Runtime.createV8ValueBoolean(v as Boolean)
            Int::class -> v8Runtime.createV8ValueInteger(v as Int)
            Double::class -> v8Runtime.createV8ValueDouble(v as Double)
            Float::class -> v8Runtime.createV8ValueDouble((v as Float).toDouble())
            else -> {
              val text = Json.encodeToString(Json.serializersModule.serializer<String?>(), v as String?)
              val struct = v8Runtime.globalObject["JSON"] as V8ValueObject
              struct.use { it.invoke<V8Value>("parse", text) }
            }
          }
        }).let { a -> try { update.invoke<V8Value>("update", a) } finally { a.close() } } }.use { js ->
          when(Unit::class) {
            // Matching on Unit::class takes the Unit branch, so the result of update is closed by
            // use and dropped without conversion.
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
              if (js == null || js.isUndefined || js.isNull) {
                throw NullPointerException()
              }
              if (Unit::class.java.superclass == ObservableState::class.java) {
                val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null as? V8ValueObject) as ObservableState
                instance.bridge(js as V8ValueObject)
                println("Created instance $instance")
                instance as Unit
              } else when(Unit::class) {
                String::class -> js.asString() ?: throw NullPointerException()
                Boolean::class -> js.asBoolean()
                Int::class -> js.asInt()
                Double::class -> js.asDouble()
                Float::class -> (js as V8ValueDouble).value.toFloat()
                ByteArray::class -> (js as? V8ValueString)?.value?.toByteArray() ?: (js as? V8ValueArrayBuffer)?.toBytes() ?: (js as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException()
                V8ValueObject::class -> js as V8ValueObject
                V8Value::class -> js as V8Value
                AppError::class -> {
                  val message = (js as? V8ValueObject)?.getString("message") ?: js.toString()
                  AppError(message)
                }
                else -> {
                  if (js == null || js.isUndefined || js.isNull) {
                    throw NullPointerException()
                  }
                  val text = (js as V8ValueObject).toJsonString()
                  json.decodeFromString(json.serializersModule.serializer<Unit>(), text)
                }
              }
            }
          }
        }
      }
      // Runs after the push, so an exception from update propagates before the local state
      // changes.
      _address.value = v
    }

  /**
   * Holds the JS request handler as a V8 value; OnrequestBinding stores a clone here when the
   * handler arrives from JS.
   */
  private val _onrequest: MutableState<V8Value?> = mutableStateOf(null)

  var onrequest: V8Value?
    get() = _onrequest.value
    set(v) {
      // The change is only pushed to JS while the state is not locked.
      if (!locked.get()!!) {
        val update = js["\$onrequest"] as V8ValueObject
        val v8Runtime = update.v8Runtime
        // For onrequest, the V8Value branch passes v itself to update. The finally therefore
        // closes the argument only when it is the JS null created here, because closing v would
        // release the handle that _onrequest is about to keep.
        update.use { (if (v == null) v8Runtime.createV8ValueNull() else if (V8Value::class.java.superclass == ObservableState::class.java) (v as ObservableState).js else {
          when(V8Value::class) {
            Unit::class -> v8Runtime.createV8ValueUndefined()
            V8Value::class -> v as V8Value
            V8ValueObject::class -> v as V8ValueObject
            String::class -> v8Runtime.createV8ValueString(v as String)
            Boolean::class -> v8Runtime.createV8ValueBoolean(v as Boolean)
            Int::class -> v8Runtime.createV8ValueInteger(v as Int)
            Double::class -> v8Runtime.createV8ValueDouble(v as Double)
            Float::class -> v8Runtime.createV8ValueDouble((v as Float).toDouble())
            else -> {
              val text = Json.encodeToString(Json.serializersModule.serializer<V8Value?>(), v as V8Value?)
              val struct = v8Runtime.globalObject["JSON"] as V8ValueObject
              struct.use { it.invoke<V8Value>("parse", text) }
            }
          }
        }).let { a -> try { update.invoke<V8Value>("update", a) } finally { if (v == null) a.close() } } }.use { js ->
          when(Unit::class) {
            // As with address, the update result is closed and discarded.
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
              if (js == null || js.isUndefined || js.isNull) {
                throw NullPointerException()
              }
              if (Unit::class.java.superclass == ObservableState::class.java) {
                val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null as? V8ValueObject) as ObservableState
                instance.bridge(js as V8ValueObject)
                println("Created instance $instance")
                instance as Unit
              } else when(Unit::class) {
                String::class -> js.asString() ?: throw NullPointerException()
                Boolean::class -> js.asBoolean()
                Int::class -> js.asInt()
                Double::class -> js.asDouble()
                Float::class -> (js as V8ValueDouble).value.toFloat()
                ByteArray::class -> (js as? V8ValueString)?.value?.toByteArray() ?: (js as? V8ValueArrayBuffer)?.toBytes() ?: (js as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException()
                V8ValueObject::class -> js as V8ValueObject
                V8Value::class -> js as V8Value
                AppError::class -> {
                  val message = (js as? V8ValueObject)?.getString("message") ?: js.toString()
                  AppError(message)
                }
                else -> {
                  if (js == null || js.isUndefined || js.isNull) {
                    throw NullPointerException()
                  }
                  val text = (js as V8ValueObject).toJsonString()
                  json.decodeFromString(json.serializersModule.serializer<Unit>(), text)
                }
              }
            }
          }
        }
      }
      // The handle is stored exactly as passed; this setter makes no clone, whereas
      // OnrequestBinding does.
      _onrequest.value = v
    }

  /**
   * Invokes the JS method send_onrequest on the bridged object with value as the only argument and
   * returns what it gives back; that result is not closed here, so it stays with the caller.
   */
  fun send_onrequest(value: V8Value): V8Value {
    val target = js as V8ValueObject
    val v8Runtime = target.v8Runtime
    // value goes to JS as is through the V8Value branch; nothing new is created, so nothing is
    // closed afterwards.
    return target.invoke<V8Value>("send_onrequest", if (V8Value::class.java.superclass == ObservableState::class.java) (value as ObservableState).js else {
      when(V8Value::class) {
        Unit::class -> v8Runtime.createV8ValueUndefined()
        V8Value::class -> value as V8Value
        V8ValueObject::class -> value as V8ValueObject
        String::class -> v8Runtime.createV8ValueString(value as String)
        Boolean::class -> v8Runtime.createV8ValueBoolean(value as Boolean)
        Int::class -> v8Runtime.createV8ValueInteger(value as Int)
        Double::class -> v8Runtime.createV8ValueDouble(value as Double)
        Float::class -> v8Runtime.createV8ValueDouble((value as Float).toDouble())
        else -> {
          val text = Json.encodeToString(Json.serializersModule.serializer<V8Value>(), value)
          val struct = v8Runtime.globalObject["JSON"] as V8ValueObject
          struct.invoke<V8Value>("parse", text)
        }
      }
    }).let { js ->
      when(V8Value::class) {
        Any::class -> Unit
        Unit::class -> Unit
        else -> {
          // A JS undefined or null result throws NullPointerException instead of being returned.
          if (js == null || js.isUndefined || js.isNull) {
            throw NullPointerException()
          }
          // V8Value is not an ObservableState subclass, so the when below applies and its V8Value
          // branch returns the result unchanged.
          if (V8Value::class.java.superclass == ObservableState::class.java) {
            val instance = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null as? V8ValueObject) as ObservableState
            instance.bridge(js as V8ValueObject)
            println("Created instance $instance")
            instance as V8Value
          } else when(V8Value::class) {
            String::class -> js.asString() ?: throw NullPointerException()
            Boolean::class -> js.asBoolean()
            Int::class -> js.asInt()
            Double::class -> js.asDouble()
            Float::class -> (js as V8ValueDouble).value.toFloat()
            ByteArray::class -> (js as? V8ValueString)?.value?.toByteArray() ?: (js as? V8ValueArrayBuffer)?.toBytes() ?: (js as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException()
            V8ValueObject::class -> js as V8ValueObject
            V8Value::class -> js as V8Value
            AppError::class -> {
              val message = (js as? V8ValueObject)?.getString("message") ?: js.toString()
              AppError(message)
            }
            else -> {
              if (js == null || js.isUndefined || js.isNull) {
                throw NullPointerException()
              }
              val text = (js as V8ValueObject).toJsonString()
              json.decodeFromString(json.serializersModule.serializer<V8Value>(), text)
            }
          }
        }
      }
    } as V8Value
  }

  override fun bind(value: V8ValueObject) {
    AddressBinding(this, this).let { model ->
      val testProxy = js.v8Runtime.createV8ValueObject().use { it.toClone<V8ValueObject>() }
      // testProxy is a clone of a fresh object; use closes the first handle, and the clone carries
      // the bound functions until testProxy.close below.
      testProxy.bind(model)
      // "$address" must already be an object on js, or this cast throws before sink is called.
      val empty = js["\$address"] as V8ValueObject
      // The test function is cloned before its fetched handle is closed by use, so the value
      // handed to sink stays valid afterwards. It is not closed in this method.
      val sinkValue: V8ValueObject? = (testProxy["test"] as V8ValueObject).use { it.toClone<V8ValueObject>() }
      val v8Runtime = empty.v8Runtime
      // sinkValue is a V8ValueObject, so the V8ValueObject branch passes it unchanged; sinkValue
      // is never null here because the clone above either succeeds or throws.
      empty.invoke<V8Value>("sink", if (sinkValue == null) v8Runtime.createV8ValueNull() else if (V8ValueObject::class.java.superclass == ObservableState::class.java) (sinkValue as ObservableState).js else {
        when(V8ValueObject::class) {
          Unit::class -> v8Runtime.createV8ValueUndefined()
          V8Value::class -> sinkValue as V8Value
          V8ValueObject::class -> sinkValue as V8ValueObject
          String::class -> v8Runtime.createV8ValueString(sinkValue as String)
          Boolean::class -> v8Runtime.createV8ValueBoolean(sinkValue as Boolean)
          Int::class -> v8Runtime.createV8ValueInteger(sinkValue as Int)
          Double::class -> v8Runtime.createV8ValueDouble(sinkValue as Double)
          Float::class -> v8Runtime.createV8ValueDouble((sinkValue as Float).toDouble())
          else -> {
            val text = Json.encodeToString(Json.serializersModule.serializer<V8ValueObject>(), sinkValue)
            val struct = v8Runtime.globalObject["JSON"] as V8ValueObject
            struct.invoke<V8Value>("parse", text)
          }
        }
      }).let { js ->
        when(Unit::class) {
          // The sink result goes through the Unit branch and is discarded.
          Any::class -> Unit
          Unit::class -> Unit
          else -> {
            if (js == null || js.isUndefined || js.isNull) {
              throw NullPointerException()
            }
            if (Unit::class.java.superclass == ObservableState::class.java) {
              val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null as? V8ValueObject) as ObservableState
              instance.bridge(js as V8ValueObject)
              println("Created instance $instance")
              instance as Unit
            } else when(Unit::class) {
              String::class -> js.asString() ?: throw NullPointerException()
              Boolean::class -> js.asBoolean()
              Int::class -> js.asInt()
              Double::class -> js.asDouble()
              Float::class -> (js as V8ValueDouble).value.toFloat()
              ByteArray::class -> (js as? V8ValueString)?.value?.toByteArray() ?: (js as? V8ValueArrayBuffer)?.toBytes() ?: (js as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException()
              V8ValueObject::class -> js as V8ValueObject
              V8Value::class -> js as V8Value
              AppError::class -> {
                val message = (js as? V8ValueObject)?.getString("message") ?: js.toString()
                AppError(message)
              }
              else -> {
                if (js == null || js.isUndefined || js.isNull) {
                  throw NullPointerException()
                }
                val text = (js as V8ValueObject).toJsonString()
                json.decodeFromString(json.serializersModule.serializer<Unit>(), text)
              }
            }
          }
        }
      }
      // Only the proxy is closed; the cloned test function handed to sink stays open.
      testProxy.close()
    }
    // Same wiring for onrequest, through OnrequestBinding and the "$onrequest" object.
    OnrequestBinding(this, this).let { model ->
      val testProxy = js.v8Runtime.createV8ValueObject().use { it.toClone<V8ValueObject>() }
      testProxy.bind(model)
      val empty = js["\$onrequest"] as V8ValueObject
      val sinkValue: V8ValueObject? = (testProxy["test"] as V8ValueObject).use { it.toClone<V8ValueObject>() }
      val v8Runtime = empty.v8Runtime
      empty.invoke<V8Value>("sink", if (sinkValue == null) v8Runtime.createV8ValueNull() else if (V8ValueObject::class.java.superclass == ObservableState::class.java) (sinkValue as ObservableState).js else {
        when(V8ValueObject::class) {
          Unit::class -> v8Runtime.createV8ValueUndefined()
          V8Value::class -> sinkValue as V8Value
          V8ValueObject::class -> sinkValue as V8ValueObject
          String::class -> v8Runtime.createV8ValueString(sinkValue as String)
          Boolean::class -> v8Runtime.createV8ValueBoolean(sinkValue as Boolean)
          Int::class -> v8Runtime.createV8ValueInteger(sinkValue as Int)
          Double::class -> v8Runtime.createV8ValueDouble(sinkValue as Double)
          Float::class -> v8Runtime.createV8ValueDouble((sinkValue as Float).toDouble())
          else -> {
            val text = Json.encodeToString(Json.serializersModule.serializer<V8ValueObject>(), sinkValue)
            val struct = v8Runtime.globalObject["JSON"] as V8ValueObject
            struct.invoke<V8Value>("parse", text)
          }
        }
      }).let { js ->
        when(Unit::class) {
          Any::class -> Unit
          Unit::class -> Unit
          else -> {
            if (js == null || js.isUndefined || js.isNull) {
              throw NullPointerException()
            }
            if (Unit::class.java.superclass == ObservableState::class.java) {
              val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null as? V8ValueObject) as ObservableState
              instance.bridge(js as V8ValueObject)
              println("Created instance $instance")
              instance as Unit
            } else when(Unit::class) {
              String::class -> js.asString() ?: throw NullPointerException()
              Boolean::class -> js.asBoolean()
              Int::class -> js.asInt()
              Double::class -> js.asDouble()
              Float::class -> (js as V8ValueDouble).value.toFloat()
              ByteArray::class -> (js as? V8ValueString)?.value?.toByteArray() ?: (js as? V8ValueArrayBuffer)?.toBytes() ?: (js as? V8ValueTypedArray)?.toBytes() ?: throw NullPointerException()
              V8ValueObject::class -> js as V8ValueObject
              V8Value::class -> js as V8Value
              AppError::class -> {
                val message = (js as? V8ValueObject)?.getString("message") ?: js.toString()
                AppError(message)
              }
              else -> {
                if (js == null || js.isUndefined || js.isNull) {
                  throw NullPointerException()
                }
                val text = (js as V8ValueObject).toJsonString()
                json.decodeFromString(json.serializersModule.serializer<Unit>(), text)
              }
            }
          }
        }
      }
      testProxy.close()
    }
  }

  /** Receives [onrequest] values from JS; bound in [bind]. */
  private class OnrequestBinding(private val state: ObservableState, private val instance: HttpServer) {
    /**
     * Exposed to JS as test. It writes _onrequest directly rather than through the onrequest
     * setter, so a value coming from JS is not pushed back to JS through update.
     */
    @V8Function
    fun test(value: V8Value?) {
      // A null argument clears the handler; otherwise a clone is stored, giving the state its own
      // handle with a lifetime separate from the callback argument.
      instance._onrequest.value = value?.toClone<V8Value>()
    }
  }

  /** Receives [address] values from JS; bound in [bind]. */
  private class AddressBinding(private val state: ObservableState, private val instance: HttpServer) {
    /**
     * Exposed to JS as test; like OnrequestBinding it bypasses the setter, so the string is not
     * sent back through update.
     */
    @V8Function
    fun test(value: String?) {
      // Strings need no handle management, so the value is stored as given and null clears it.
      instance._address.value = value
    }
  }

  companion object {
    /**
     * The callback creates the native peer and its id, which the native getter and the JS connect
     * and close functions rely on.
     */
    fun register() {
      CoreRuntime.register("HttpServer") { value, native ->
        val state = tv.dorromex.state.HttpServerNative::class.primaryConstructor!!.call(value) as ObservableState
        // The counter is incremented before use: with nativesId at 4, the instance is stored at 5
        // and 5 is written to "self" on the next line.
        CoreRuntime.natives[++CoreRuntime.nativesId] = state
        value["self"] = CoreRuntime.nativesId
        val self = state as HttpServerNative
        // connect reads the first argument as a double, so a JS call connect(8080) reaches
        // self.connect(8080.0). The function returns JS undefined to the caller.
        var function = CoreRuntime.runtime!!.createV8ValueFunction(JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, IJavetDirectCallable.NoThisAndResult<Exception> { args ->
          self.connect(args[0].asDouble())
          CoreRuntime.runtime!!.createV8ValueUndefined()
        }))
        // The function is installed on the native object supplied to the callback, not on value.
        native["connect"] = function
        // close ignores its arguments, calls self.close and also returns JS undefined.
        function = CoreRuntime.runtime!!.createV8ValueFunction(JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult, IJavetDirectCallable.NoThisAndResult<Exception> { _ ->
          self.close()
          CoreRuntime.runtime!!.createV8ValueUndefined()
        }))
        native["close"] = function
      }
    }
  }
}
