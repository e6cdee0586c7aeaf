/*
 * Mirrors a JavaScript state object into Kotlin so Compose can observe it, and lets JavaScript
 * reach a native counterpart. One Boolean field, subscription_view_refresh, lives in Compose
 * state. Kotlin writes to it are pushed to the JS field state's update method, and bind gives that
 * JS state a callback through sink so changes made in JS flow back. The shared locked flag stops
 * those incoming changes from being echoed to JS. updated_remote forwards a key and a Boolean to
 * the JS object, and the companion's register installs a factory that pairs each JS instance with
 * an ABTestingNative, which is later found through its numeric self id.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

open class ABTesting : ObservableState {
  /**
   * Passes the given JS object, which may be null, straight to bridge without asking CoreRuntime
   * to create one.
   */
  constructor(value: V8ValueObject?) : super() {
    bridge(value)
  }

  /**
   * Asks CoreRuntime to construct the JS observable named after the runtime class's simple name
   * and bridges to whatever it hands back. For a subclass, that name is the subclass's own name,
   * not ABTesting.
   */
  constructor() : super() {
    CoreRuntime.construct_observable(javaClass.simpleName) { bridge(it) }
  }

  val native: ABTestingNative
    get() {
      // Reads the integer id that register stored under the JS property self and looks it up in
      // CoreRuntime.natives. A missing or non-integer self, or an id with no entry, makes a cast
      // throw instead of returning null.
      return CoreRuntime.natives[(js.get<V8Value>("self") as V8ValueInteger).value] as ABTestingNative
    }

  /**
   * Backing Compose state. It starts at true until a value arrives through the bind callback or
   * the setter, and reading the public property in a composable subscribes to it.
   */
  private var _subscription_view_refresh by mutableStateOf<Boolean>(true);
  var subscription_view_refresh: Boolean
    get() {
      return _subscription_view_refresh
    }
    set(v) {
      val self = this
      // Updates coming from the JS side are applied while locked and are not sent back
      if (!(self.locked.get()!!)) {
        // The JS per-field state object is stored under the field name prefixed with $. It is
        // fetched again on every unlocked write and closed at the end of that write.
        val state = self.js.get<V8Value>("\$subscription_view_refresh") as V8ValueObject
        val v8Runtime = state.v8Runtime
        // Convert the new value into a JS value
        val arg: V8Value = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
          (v as ObservableState).js
        } else {
          val argClass: KClass<*> = Boolean::class
          if (argClass == Unit::class) {
            v8Runtime.createV8ValueUndefined()
          } else if (argClass == V8Value::class) {
            v as V8Value
          } else if (argClass == V8ValueObject::class) {
            v as V8ValueObject
          } else if (argClass == String::class) {
            v8Runtime.createV8ValueString((v as String))
          } else if (argClass == Boolean::class) {
            // With the class fixed at Boolean, the chain ends here, so for example false becomes a
            // JS boolean false.
            v8Runtime.createV8ValueBoolean((v as Boolean))
          } else if (argClass == Int::class) {
            v8Runtime.createV8ValueInteger((v as Int))
          } else if (argClass == Double::class) {
            v8Runtime.createV8ValueDouble((v as Double))
          } else if (argClass == Float::class) {
            v8Runtime.createV8ValueDouble((v as Float).toDouble())
          } else {
            (v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).use { it.invoke<V8Value>("parse",
              Json.Default.encodeToString(kotlinx.serialization.serializer<Boolean>(), v))!! }
          }
        }
        // Hands the new value to the JS state's update method. If invoke throws, the assignment to
        // the Compose value at the end is never reached, so the Kotlin value stays as it was.
        val result = state.invoke<V8Value>("update", arg)
        // Convert the JS result into the expected return type
        val resultClass: KClass<*> = Unit::class
        // resultClass is Unit, so the Unit branch is taken and update's return value is not
        // decoded; it is only closed below.
        if (resultClass == Any::class) {
          Unit
        } else if (resultClass == Unit::class) {
          Unit
        } else {
          if (result.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
          }
          if (Unit::class.java.superclass == ObservableState::class.java) {
            val o = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            o.bridge(result as V8ValueObject)
            println("Created instance $o")
            o as Unit
          } else when (resultClass) {
            String::class -> { result.asString() as Unit }
            Boolean::class -> { result.asBoolean() as Unit }
            Int::class -> { result.asInt() as Unit }
            Double::class -> { result.asDouble() as Unit }
            Float::class -> { (result as V8ValueDouble).value.toFloat() as Unit }
            ByteArray::class -> {
              ((result as? V8ValueString)?.value?.toByteArray() ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
            }
            V8ValueObject::class -> { result as V8ValueObject as Unit }
            V8Value::class -> { result as Unit }
            AppError::class -> { AppError(((result as? V8ValueObject)?.getString("message") ?: result.toString())) as Unit }
            else -> {
              if (result.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
              }
              json.decodeFromString(kotlinx.serialization.serializer<Unit>(),
                (result as V8ValueObject).toJsonString()!!)
            }
          }
        }
        // Releases the handles opened for this write in reverse order of creation: result, then
        // arg, then state.
        result?.close()
        arg.close()
        state.close()
      }
      // Runs on both paths, so a locked write coming from JS still updates Compose, while only the
      // unlocked path also notifies JS.
      _subscription_view_refresh = v
    }

  /**
   * Connects the JS state back to Kotlin. It builds a JS function named test, backed by the
   * closure below, and passes it to the field state's sink method, so JS can report new values for
   * the field.
   */
  override fun bind(value: V8ValueObject) {
    val self = this
    val closure = object : com.caoccao.javet.interfaces.IJavetAnonymous {
      // Exposed to JS as test. JS calls it with a field value, which is decoded and written
      // through the property setter while locked.
      @com.caoccao.javet.annotations.V8Function(name="test")
      fun test(it: V8Value) {
        // Setting locked first makes the setter skip its update call, so a value that arrives from
        // JS is not sent straight back to JS.
        self.locked.set(true)
        try {
          // Decode the JS value into the state's type
          val outputClass: KClass<*> = Boolean::class
          val output: Boolean = if (outputClass == Any::class) {
            Unit as Boolean
          } else if (outputClass == Unit::class) {
            Unit as Boolean
          } else {
            // A JS null or undefined lands in the catch below, so the field keeps its previous
            // value and only a log entry is written.
            if (it.isNullOrUndefined) {
              throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
            }
            if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
              val o = Boolean::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
              o.bridge(it as V8ValueObject)
              println("Created instance $o")
              o as Boolean
            } else when (outputClass) {
              String::class -> { it.asString() as Boolean }
              // The branch actually taken for this field, turning the JS value into a Kotlin
              // Boolean.
              Boolean::class -> { it.asBoolean() }
              Int::class -> { it.asInt() as Boolean }
              Double::class -> { it.asDouble() as Boolean }
              Float::class -> { (it as V8ValueDouble).value.toFloat() as Boolean }
              ByteArray::class -> {
                ((it as? V8ValueString)?.value?.toByteArray() ?: (it as? V8ValueArrayBuffer)?.toBytes() ?: (it as? V8ValueTypedArray)?.toBytes()) as Boolean
              }
              V8ValueObject::class -> { it as V8ValueObject as Boolean }
              V8Value::class -> { it as Boolean }
              AppError::class -> { AppError(((it as? V8ValueObject)?.getString("message") ?: it.toString())) as Boolean }
              else -> {
                if (it.isNullOrUndefined) {
                  throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                }
                json.decodeFromString(kotlinx.serialization.serializer<Boolean>(),
                  (it as V8ValueObject).toJsonString()!!)
              }
            }
          }
          self.subscription_view_refresh = output
        } catch (e: Exception) {
          // Each Exception is logged here rather than rethrown, so a value that fails to decode
          // does not propagate back into the JS call and leaves the Compose state unchanged.
          CoreRuntime!!.log!!.error(e) { "Unable to decode state value ${Boolean::class}" }
        }

        // Cleared after the try/catch so that later Kotlin-side writes reach JS again.
        self.locked.set(false)
      }
    }
    // use closes the freshly created object and keeps a clone, so target is a separate handle that
    // this method closes after sink returns.
    val target = self.js.v8Runtime.createV8ValueObject().use { it.toClone<V8ValueObject>() }
    // Binding turns the closure's annotated method into a JS function property named test on
    // target.
    target.bind(closure)
    // The non-null assertion means bind throws if the JS object does not already carry the
    // $subscription_view_refresh state.
    val state = self.js.get<V8ValueObject>("\$subscription_view_refresh")!!
    // The test function is cloned out of target so it can be passed to JS and closed independently
    // of target.
    val fn: V8ValueObject? = target.get<V8ValueObject>("test").use { it.toClone<V8ValueObject>() }
    val v8Runtime = state.v8Runtime
    // Convert the callback into a JS value
    val arg: V8Value = if (fn == null) {
      v8Runtime.createV8ValueNull()
    } else if (V8ValueObject::class.java.superclass == ObservableState::class.java) {
      (fn as ObservableState).js
    } else {
      val argClass: KClass<*> = V8ValueObject::class
      if (argClass == Unit::class) {
        v8Runtime.createV8ValueUndefined()
      } else if (argClass == V8Value::class) {
        fn
      } else if (argClass == V8ValueObject::class) {
        // fn is a V8ValueObject, so this branch is taken and the function handle itself becomes
        // the argument.
        fn
      } else if (argClass == String::class) {
        v8Runtime.createV8ValueString((fn as String))
      } else if (argClass == Boolean::class) {
        v8Runtime.createV8ValueBoolean((fn as Boolean))
      } else if (argClass == Int::class) {
        v8Runtime.createV8ValueInteger((fn as Int))
      } else if (argClass == Double::class) {
        v8Runtime.createV8ValueDouble((fn as Double))
      } else if (argClass == Float::class) {
        v8Runtime.createV8ValueDouble((fn as Float).toDouble())
      } else {
        (v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>("parse",
          Json.Default.encodeToString(kotlinx.serialization.serializer<V8ValueObject>(), fn))!!
      }
    }
    // sink receives the test function, which is the only way values from JS reach the closure
    // above.
    val result = state.invoke<V8Value>("sink", arg)
    // Only the Kotlin-side handles to the function and to target are released here, after sink has
    // been given the function.
    fn?.close()
    target.close()
    // Convert the JS result into the expected return type
    val resultClass: KClass<*> = Unit::class
    // As in the setter, the Unit result type means sink's return value is never decoded.
    if (resultClass == Any::class) {
      Unit
    } else if (resultClass == Unit::class) {
      Unit
    } else {
      if (result.isNullOrUndefined) {
        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
      }
      if (Unit::class.java.superclass == ObservableState::class.java) {
        val o = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
        o.bridge(result as V8ValueObject)
        println("Created instance $o")
        o as Unit
      } else when (resultClass) {
        String::class -> { result.asString() as Unit }
        Boolean::class -> { result.asBoolean() as Unit }
        Int::class -> { result.asInt() as Unit }
        Double::class -> { result.asDouble() as Unit }
        Float::class -> { (result as V8ValueDouble).value.toFloat() as Unit }
        ByteArray::class -> {
          ((result as? V8ValueString)?.value?.toByteArray() ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
        }
        V8ValueObject::class -> { result as V8ValueObject as Unit }
        V8Value::class -> { result as Unit }
        AppError::class -> { AppError(((result as? V8ValueObject)?.getString("message") ?: result.toString())) as Unit }
        else -> {
          if (result.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
          }
          json.decodeFromString(kotlinx.serialization.serializer<Unit>(),
            (result as V8ValueObject).toJsonString()!!)
        }
      }
    }
  }

  /**
   * Calls the JS object's own updated_remote method with key as a JS string and on as a JS
   * boolean, and ignores what it returns. Unlike the setter, it does not check locked and does not
   * touch the Compose state.
   */
  fun updated_remote(key: String, on: Boolean) {
    val self = this
    // Targets the top-level JS object rather than the $-prefixed field state used by the setter
    // and bind.
    val state: V8ValueObject = self.js
    val v8Runtime = state.v8Runtime
    // Convert the arguments into JS values
    val keyArg: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
      (key as ObservableState).js
    } else {
      val keyClass: KClass<*> = String::class
      if (keyClass == Unit::class) {
        v8Runtime.createV8ValueUndefined()
      } else if (keyClass == V8Value::class) {
        key as V8Value
      } else if (keyClass == V8ValueObject::class) {
        key as V8ValueObject
      } else if (keyClass == String::class) {
        // The key's class is String, so the chain reaches this direct conversion.
        v8Runtime.createV8ValueString(key)
      } else if (keyClass == Boolean::class) {
        v8Runtime.createV8ValueBoolean((key as Boolean))
      } else if (keyClass == Int::class) {
        v8Runtime.createV8ValueInteger((key as Int))
      } else if (keyClass == Double::class) {
        v8Runtime.createV8ValueDouble((key as Double))
      } else if (keyClass == Float::class) {
        v8Runtime.createV8ValueDouble((key as Float).toDouble())
      } else {
        (v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>("parse",
          Json.Default.encodeToString(kotlinx.serialization.serializer<String>(), key))!!
      }
    }
    val onArg: V8Value = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
      (on as ObservableState).js
    } else {
      val onClass: KClass<*> = Boolean::class
      if (onClass == Unit::class) {
        v8Runtime.createV8ValueUndefined()
      } else if (onClass == V8Value::class) {
        on as V8Value
      } else if (onClass == V8ValueObject::class) {
        on as V8ValueObject
      } else if (onClass == String::class) {
        v8Runtime.createV8ValueString((on as String))
      } else if (onClass == Boolean::class) {
        // The class is Boolean, so this branch is taken and on is passed as a JS boolean.
        v8Runtime.createV8ValueBoolean(on)
      } else if (onClass == Int::class) {
        v8Runtime.createV8ValueInteger((on as Int))
      } else if (onClass == Double::class) {
        v8Runtime.createV8ValueDouble((on as Double))
      } else if (onClass == Float::class) {
        v8Runtime.createV8ValueDouble((on as Float).toDouble())
      } else {
        (v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>("parse",
          Json.Default.encodeToString(kotlinx.serialization.serializer<Boolean>(), on))!!
      }
    }
    // Any exception thrown by invoke propagates to the caller of updated_remote.
    val result = state.invoke<V8Value>("updated_remote", keyArg, onArg)
    // Convert the JS result into the expected return type
    val resultClass: KClass<*> = Unit::class
    if (resultClass == Any::class) {
      Unit
    } else if (resultClass == Unit::class) {
      Unit
    } else {
      if (result.isNullOrUndefined) {
        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
      }
      if (Unit::class.java.superclass == ObservableState::class.java) {
        val o = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
        o.bridge(result as V8ValueObject)
        println("Created instance $o")
        o as Unit
      } else when (resultClass) {
        String::class -> { result.asString() as Unit }
        Boolean::class -> { result.asBoolean() as Unit }
        Int::class -> { result.asInt() as Unit }
        Double::class -> { result.asDouble() as Unit }
        Float::class -> { (result as V8ValueDouble).value.toFloat() as Unit }
        ByteArray::class -> {
          ((result as? V8ValueString)?.value?.toByteArray() ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
        }
        V8ValueObject::class -> { result as V8ValueObject as Unit }
        V8Value::class -> { result as Unit }
        AppError::class -> { AppError(((result as? V8ValueObject)?.getString("message") ?: result.toString())) as Unit }
        else -> {
          if (result.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
          }
          json.decodeFromString(kotlinx.serialization.serializer<Unit>(),
            (result as V8ValueObject).toJsonString()!!)
        }
      }
    }
  }


  /**
   * Declares a single method, dummy. register calls a dummy method on the ABTestingNative it
   * creates and exposes it to JS.
   */
  interface Native{
    fun dummy()
  }

  companion object {
    /**
     * Registers a factory under the name ABTesting. For each JS object self, the factory builds an
     * ABTestingNative, records it under a new numeric id, and exposes dummy on base.
     */
    fun register() {
      // The lambda receives the JS object self and a separate base object. Only self is passed to
      // the native constructor, and only base gets the dummy function.
      CoreRuntime.register("ABTesting") { self, base ->
        val o = ABTestingNative::class.primaryConstructor!!.call(self) as ObservableState
        // Ids come from pre-incrementing the shared counter. If nativesId starts at 0, the first
        // instance gets 1, and that id written to self is what the native getter reads back.
        CoreRuntime.nativesId = CoreRuntime.nativesId + 1
        CoreRuntime.natives[CoreRuntime.nativesId] = o
        self.set("self", CoreRuntime.nativesId)
        val wrapped = o as ABTestingNative
        // DirectCallNoThisAndResult means JS calls the function without a receiver, and the
        // lambda's return value becomes the JS result.
        val context = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
          IJavetDirectCallable.NoThisAndResult<Exception> { values ->
            val runtime = CoreRuntime.runtime!!
            // dummy takes no arguments, so the values JS passes are not forwarded.
            values.toList()
            // wrapped is the instance created above, captured in this closure rather than fetched
            // again through natives.
            val result = wrapped.dummy()
            // Convert the native result into a JS value
            if (Unit::class.java.superclass == ObservableState::class.java) {
              (result as ObservableState).js
            } else {
              val resultClass: KClass<*> = Unit::class
              if (resultClass == Unit::class) {
                // dummy returns Unit, so this branch is taken and the JS caller always gets
                // undefined.
                runtime.createV8ValueUndefined()
              } else if (resultClass == V8Value::class) {
                result as V8Value
              } else if (resultClass == V8ValueObject::class) {
                result as V8ValueObject
              } else if (resultClass == String::class) {
                runtime.createV8ValueString(result as String)
              } else if (resultClass == Boolean::class) {
                runtime.createV8ValueBoolean(result as Boolean)
              } else if (resultClass == Int::class) {
                runtime.createV8ValueInteger(result as Int)
              } else if (resultClass == Double::class) {
                runtime.createV8ValueDouble(result as Double)
              } else if (resultClass == Float::class) {
                runtime.createV8ValueDouble((result as Float).toDouble())
              } else {
                (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>("parse",
                  Json.Default.encodeToString(kotlinx.serialization.serializer<Unit>(), result))!!
              }
            }
          })
        // Installed on base as a JS function named dummy.
        base.set("dummy", CoreRuntime.runtime!!.createV8ValueFunction(context))
      }
    }

  }
}
