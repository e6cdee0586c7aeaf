/*
 * Links a Kotlin Sounds state object to a JavaScript object in a V8 runtime through Javet, in both
 * directions. Kotlin callers use the native_ methods, each of which calls the JS method of the
 * same name with no arguments and does not convert or return what it gives back. In the other
 * direction, register installs a factory under "Sounds". When CoreRuntime invokes it with a JS
 * object, it builds a SoundsNative, stores it in CoreRuntime.natives under a new numeric id
 * written to the object's "self" property, and exposes seven JS functions that forward to that
 * instance. The native property reads "self" back, so it works only after that factory has run for
 * the bridged object.
 */
package tv.dorromex.state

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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Keeps no Kotlin-side fields of its own: every member reaches either through js to the bridged JS
 * object or through CoreRuntime to the native registry.
 */
open class Sounds : ObservableState {
  /**
   * Wraps a JS object that already exists by handing it to bridge; nothing else is set up here, so
   * a null value reaches bridge unchanged.
   */
  constructor(value: V8ValueObject?) {
    bridge(value)
  }

  /**
   * Asks CoreRuntime.construct_observable for a new JS-side object keyed by the runtime class's
   * simple name, and bridges the value its callback delivers. The key is "Sounds" for Sounds
   * itself but a subclass's own name for a subclass, because javaClass is the runtime class.
   */
  constructor() {
    CoreRuntime.construct_observable(this.javaClass.simpleName) { bridge(it) }
  }

  // The native counterpart registered under the "self" id of the JS object
  val native: SoundsNative
    get() = CoreRuntime.natives[(js.get<V8Value>("self") as V8ValueInteger).value] as SoundsNative

  /**
   * Left empty because Sounds has no Kotlin-side fields to fill from the bound JS object.
   */
  override fun bind(value: V8ValueObject) {
  }

  /**
   * Calls the JS method "light" and returns Unit; the generic conversion below is commented here
   * once, and the six methods that follow repeat it with only the method name changed.
   */
  fun native_light(): Unit {
    // The method is invoked with an empty argument array; an error raised by invoke leaves this
    // method before any of the handling below runs.
    val result = js.invoke<V8Value>("light", *arrayOf<V8Value>())
    // type2 is fixed to Unit::class, so the when below fails its Any::class test, matches
    // Unit::class and yields an empty block; the JS return value, undefined or not, is neither
    // checked nor converted.
    val type2 = Unit::class;
    val native3 = when (type2) {
      Any::class -> {}
      Unit::class -> {}
      else -> {
        // For a declared type other than Any or Unit, the steps below turn result into that type;
        // a null or undefined result is rejected first, with the message Kotlin uses for a failed
        // non-null cast.
        if (result.isNullOrUndefined()) {
          throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }

        val type4 = Unit::class.java
        // Only a type whose direct superclass is ObservableState is built through its
        // (V8ValueObject) constructor and then bridged to result; a deeper subclass fails this
        // check and falls through to the value conversions.
        val native5 = if (type4.superclass == ObservableState::class.java) {
          val createConstructor6 = type4.getDeclaredConstructor(V8ValueObject::class.java)
          val createInstance7 = createConstructor6.newInstance(null)
          createInstance7 as ObservableState
        } else null;

        if (native5 != null) {
          native5.bridge(result as V8ValueObject)
          println("Created instance $native5")

          if (native5 != null) {
            native5
          } else {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
          }
        } else {
          // Primitives and Javet value types are matched by exact class; any type not listed is
          // treated as a serializable object in the last branch.
          when (type2) {
            String::class -> result.asString()

            Boolean::class -> result.asBoolean()
            Int::class -> result.asInt()
            Double::class -> result.asDouble()
            // Float expects a JS double; an integer-valued result arrives as a different Javet
            // type and fails this cast.
            Float::class -> (result as V8ValueDouble).value.toFloat()
            // ByteArray tries, in order, a JS string encoded with toByteArray's UTF-8 default, an
            // ArrayBuffer, then a typed array; if none of these matches, the branch yields null.
            ByteArray::class -> (result as? V8ValueString)?.value?.toByteArray()
              ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()

            V8ValueObject::class -> result as V8ValueObject

            V8Value::class -> result

            AppError::class -> {
              // For AppError the message property of a JS object is used; a non-object result or a
              // null message falls back to result.toString().
              val message = if (result is V8ValueObject) (result as? V8ValueObject)?.getString("message") else null;

              AppError(message ?: result.toString())
            }

            else -> {
              // Remaining types are round-tripped through JSON: the JS object is serialized with
              // toJsonString and decoded by the shared json instance, so a non-object result fails
              // the V8ValueObject cast.
              val jsonObject = if (result.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
              } else (result as V8ValueObject).toJsonString()
              json.decodeFromString<Unit>(jsonObject)
            }
          }
        }
      }
    }
  }

  /**
   * Same sequence as native_light but invokes the JS method "success"; with Unit as the declared
   * type, the result is again left unconverted.
   */
  fun native_success(): Unit {
    val result = js.invoke<V8Value>("success", *arrayOf<V8Value>())
    val type2 = Unit::class;
    val native3 = when (type2) {
      Any::class -> {}
      Unit::class -> {}
      else -> {
        if (result.isNullOrUndefined()) {
          throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }

        val type4 = Unit::class.java
        val native5 = if (type4.superclass == ObservableState::class.java) {
          val createConstructor6 = type4.getDeclaredConstructor(V8ValueObject::class.java)
          val createInstance7 = createConstructor6.newInstance(null)
          createInstance7 as ObservableState
        } else null;

        if (native5 != null) {
          native5.bridge(result as V8ValueObject)
          println("Created instance $native5")

          if (native5 != null) {
            native5
          } else {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
          }
        } else {
          when (type2) {
            String::class -> result.asString()

            Boolean::class -> result.asBoolean()
            Int::class -> result.asInt()
            Double::class -> result.asDouble()
            Float::class -> (result as V8ValueDouble).value.toFloat()
            ByteArray::class -> (result as? V8ValueString)?.value?.toByteArray()
              ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()

            V8ValueObject::class -> result as V8ValueObject

            V8Value::class -> result

            AppError::class -> {
              val message = if (result is V8ValueObject) (result as? V8ValueObject)?.getString("message") else null;

              AppError(message ?: result.toString())
            }

            else -> {
              val jsonObject = if (result.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
              } else (result as V8ValueObject).toJsonString()
              json.decodeFromString<Unit>(jsonObject)
            }
          }
        }
      }
    }
  }

  /**
   * Invokes the JS method "error" and returns Unit; here the name is a JS method name, unrelated
   * to the AppError conversion branch.
   */
  fun native_error(): Unit {
    val result = js.invoke<V8Value>("error", *arrayOf<V8Value>())
    val type2 = Unit::class;
    val native3 = when (type2) {
      Any::class -> {}
      Unit::class -> {}
      else -> {
        if (result.isNullOrUndefined()) {
          throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }

        val type4 = Unit::class.java
        val native5 = if (type4.superclass == ObservableState::class.java) {
          val createConstructor6 = type4.getDeclaredConstructor(V8ValueObject::class.java)
          val createInstance7 = createConstructor6.newInstance(null)
          createInstance7 as ObservableState
        } else null;

        if (native5 != null) {
          native5.bridge(result as V8ValueObject)
          println("Created instance $native5")

          if (native5 != null) {
            native5
          } else {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
          }
        } else {
          when (type2) {
            String::class -> result.asString()

            Boolean::class -> result.asBoolean()
            Int::class -> result.asInt()
            Double::class -> result.asDouble()
            Float::class -> (result as V8ValueDouble).value.toFloat()
            ByteArray::class -> (result as? V8ValueString)?.value?.toByteArray()
              ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()

            V8ValueObject::class -> result as V8ValueObject

            V8Value::class -> result

            AppError::class -> {
              val message = if (result is V8ValueObject) (result as? V8ValueObject)?.getString("message") else null;

              AppError(message ?: result.toString())
            }

            else -> {
              val jsonObject = if (result.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
              } else (result as V8ValueObject).toJsonString()
              json.decodeFromString<Unit>(jsonObject)
            }
          }
        }
      }
    }
  }

  /**
   * Invokes the JS method "mute"; since type2 is Unit::class, a JS return value is never checked,
   * so even null or undefined passes through without an exception.
   */
  fun native_mute(): Unit {
    val result = js.invoke<V8Value>("mute", *arrayOf<V8Value>())
    val type2 = Unit::class;
    val native3 = when (type2) {
      Any::class -> {}
      Unit::class -> {}
      else -> {
        if (result.isNullOrUndefined()) {
          throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }

        val type4 = Unit::class.java
        val native5 = if (type4.superclass == ObservableState::class.java) {
          val createConstructor6 = type4.getDeclaredConstructor(V8ValueObject::class.java)
          val createInstance7 = createConstructor6.newInstance(null)
          createInstance7 as ObservableState
        } else null;

        if (native5 != null) {
          native5.bridge(result as V8ValueObject)
          println("Created instance $native5")

          if (native5 != null) {
            native5
          } else {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
          }
        } else {
          when (type2) {
            String::class -> result.asString()

            Boolean::class -> result.asBoolean()
            Int::class -> result.asInt()
            Double::class -> result.asDouble()
            Float::class -> (result as V8ValueDouble).value.toFloat()
            ByteArray::class -> (result as? V8ValueString)?.value?.toByteArray()
              ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()

            V8ValueObject::class -> result as V8ValueObject

            V8Value::class -> result

            AppError::class -> {
              val message = if (result is V8ValueObject) (result as? V8ValueObject)?.getString("message") else null;

              AppError(message ?: result.toString())
            }

            else -> {
              val jsonObject = if (result.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
              } else (result as V8ValueObject).toJsonString()
              json.decodeFromString<Unit>(jsonObject)
            }
          }
        }
      }
    }
  }

  /**
   * Invokes the JS method "unmute" through the same path as native_mute.
   */
  fun native_unmute(): Unit {
    val result = js.invoke<V8Value>("unmute", *arrayOf<V8Value>())
    val type2 = Unit::class;
    val native3 = when (type2) {
      Any::class -> {}
      Unit::class -> {}
      else -> {
        if (result.isNullOrUndefined()) {
          throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }

        val type4 = Unit::class.java
        val native5 = if (type4.superclass == ObservableState::class.java) {
          val createConstructor6 = type4.getDeclaredConstructor(V8ValueObject::class.java)
          val createInstance7 = createConstructor6.newInstance(null)
          createInstance7 as ObservableState
        } else null;

        if (native5 != null) {
          native5.bridge(result as V8ValueObject)
          println("Created instance $native5")

          if (native5 != null) {
            native5
          } else {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
          }
        } else {
          when (type2) {
            String::class -> result.asString()

            Boolean::class -> result.asBoolean()
            Int::class -> result.asInt()
            Double::class -> result.asDouble()
            Float::class -> (result as V8ValueDouble).value.toFloat()
            ByteArray::class -> (result as? V8ValueString)?.value?.toByteArray()
              ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()

            V8ValueObject::class -> result as V8ValueObject

            V8Value::class -> result

            AppError::class -> {
              val message = if (result is V8ValueObject) (result as? V8ValueObject)?.getString("message") else null;

              AppError(message ?: result.toString())
            }

            else -> {
              val jsonObject = if (result.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
              } else (result as V8ValueObject).toJsonString()
              json.decodeFromString<Unit>(jsonObject)
            }
          }
        }
      }
    }
  }

  /**
   * Invokes the JS method "enter"; any argument it would need has to be supplied on the JS side,
   * because the call always passes an empty array.
   */
  fun native_enter(): Unit {
    val result = js.invoke<V8Value>("enter", *arrayOf<V8Value>())
    val type2 = Unit::class;
    val native3 = when (type2) {
      Any::class -> {}
      Unit::class -> {}
      else -> {
        if (result.isNullOrUndefined()) {
          throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }

        val type4 = Unit::class.java
        val native5 = if (type4.superclass == ObservableState::class.java) {
          val createConstructor6 = type4.getDeclaredConstructor(V8ValueObject::class.java)
          val createInstance7 = createConstructor6.newInstance(null)
          createInstance7 as ObservableState
        } else null;

        if (native5 != null) {
          native5.bridge(result as V8ValueObject)
          println("Created instance $native5")

          if (native5 != null) {
            native5
          } else {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
          }
        } else {
          when (type2) {
            String::class -> result.asString()

            Boolean::class -> result.asBoolean()
            Int::class -> result.asInt()
            Double::class -> result.asDouble()
            Float::class -> (result as V8ValueDouble).value.toFloat()
            ByteArray::class -> (result as? V8ValueString)?.value?.toByteArray()
              ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()

            V8ValueObject::class -> result as V8ValueObject

            V8Value::class -> result

            AppError::class -> {
              val message = if (result is V8ValueObject) (result as? V8ValueObject)?.getString("message") else null;

              AppError(message ?: result.toString())
            }

            else -> {
              val jsonObject = if (result.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
              } else (result as V8ValueObject).toJsonString()
              json.decodeFromString<Unit>(jsonObject)
            }
          }
        }
      }
    }
  }

  /**
   * Invokes the JS method "exit", the last of the seven wrappers; each wrapper's JS name matches
   * one of the names register exposes and one of the Native operations.
   */
  fun native_exit(): Unit {
    val result = js.invoke<V8Value>("exit", *arrayOf<V8Value>())
    val type2 = Unit::class;
    val native3 = when (type2) {
      Any::class -> {}
      Unit::class -> {}
      else -> {
        if (result.isNullOrUndefined()) {
          throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }

        val type4 = Unit::class.java
        val native5 = if (type4.superclass == ObservableState::class.java) {
          val createConstructor6 = type4.getDeclaredConstructor(V8ValueObject::class.java)
          val createInstance7 = createConstructor6.newInstance(null)
          createInstance7 as ObservableState
        } else null;

        if (native5 != null) {
          native5.bridge(result as V8ValueObject)
          println("Created instance $native5")

          if (native5 != null) {
            native5
          } else {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
          }
        } else {
          when (type2) {
            String::class -> result.asString()

            Boolean::class -> result.asBoolean()
            Int::class -> result.asInt()
            Double::class -> result.asDouble()
            Float::class -> (result as V8ValueDouble).value.toFloat()
            ByteArray::class -> (result as? V8ValueString)?.value?.toByteArray()
              ?: (result as? V8ValueArrayBuffer)?.toBytes() ?: (result as? V8ValueTypedArray)?.toBytes()

            V8ValueObject::class -> result as V8ValueObject

            V8Value::class -> result

            AppError::class -> {
              val message = if (result is V8ValueObject) (result as? V8ValueObject)?.getString("message") else null;

              AppError(message ?: result.toString())
            }

            else -> {
              val jsonObject = if (result.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
              } else (result as V8ValueObject).toJsonString()
              json.decodeFromString<Unit>(jsonObject)
            }
          }
        }
      }
    }
  }

  companion object {
    /**
     * Only installs the factory; nothing runs until CoreRuntime invokes the lambda with the JS
     * object (value) and the object that receives the functions (native). SoundsNative needs a
     * primary constructor callable with exactly that one value, otherwise primaryConstructor!! or
     * call throws.
     */
    fun register() {
      // The key is the literal "Sounds", which equals this.javaClass.simpleName in the no-argument
      // constructor only for Sounds itself, not for a subclass.
      CoreRuntime.register("Sounds") { value, native ->
        // Create the native instance and remember it under a fresh id on the JS object
        val state = SoundsNative::class.primaryConstructor!!.call(value) as ObservableState
        // The counter is bumped before use, so ids start one above its previous value: from 0 the
        // first object gets 1 and the next gets 2. This lambda adds entries to natives and removes
        // none.
        CoreRuntime.nativesId = CoreRuntime.nativesId + 1
        CoreRuntime.natives[CoreRuntime.nativesId] = state
        // Writing the id into "self" is what lets the native getter find this instance; reading
        // native for an object on which this line has not run fails the V8ValueInteger cast.
        value.set("self", CoreRuntime.nativesId)
        // sn is the same instance stored in natives, so the seven functions below and the Kotlin
        // native property all reach one SoundsNative per JS object.
        val sn = state as SoundsNative

        // Expose each native method as a JS function
        val lightContext = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
          IJavetDirectCallable.NoThisAndResult<Exception> { sn.light(); CoreRuntime.runtime!!.createV8ValueUndefined() })
        // Each callback is a direct call with no this and with a result: JS arguments are ignored,
        // the SoundsNative method runs, and undefined is returned. An exception from the method is
        // not caught here, and runtime!! throws if no runtime is set at registration time.
        native.set("light", CoreRuntime.runtime!!.createV8ValueFunction(lightContext))

        val successContext = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
          IJavetDirectCallable.NoThisAndResult<Exception> { sn.success(); CoreRuntime.runtime!!.createV8ValueUndefined() })
        // Exposes success with the same pattern; every function is created once per registered
        // object and captures that object's sn.
        native.set("success", CoreRuntime.runtime!!.createV8ValueFunction(successContext))

        val errorContext = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
          IJavetDirectCallable.NoThisAndResult<Exception> { sn.error(); CoreRuntime.runtime!!.createV8ValueUndefined() })
        // error follows the same pattern, so a JS call to native.error() runs sn.error() and
        // returns undefined rather than raising a JS error itself.
        native.set("error", CoreRuntime.runtime!!.createV8ValueFunction(errorContext))

        val muteContext = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
          IJavetDirectCallable.NoThisAndResult<Exception> { sn.mute(); CoreRuntime.runtime!!.createV8ValueUndefined() })
        // mute and the unmute function below it both forward to the same sn, so any state they
        // toggle is held inside that SoundsNative instance.
        native.set("mute", CoreRuntime.runtime!!.createV8ValueFunction(muteContext))

        val unmuteContext = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
          IJavetDirectCallable.NoThisAndResult<Exception> { sn.unmute(); CoreRuntime.runtime!!.createV8ValueUndefined() })
        native.set("unmute", CoreRuntime.runtime!!.createV8ValueFunction(unmuteContext))

        val enterContext = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
          IJavetDirectCallable.NoThisAndResult<Exception> { sn.enter(); CoreRuntime.runtime!!.createV8ValueUndefined() })
        // enter has the same shape; the set order of the seven functions does not matter, since
        // each is stored under its own property name.
        native.set("enter", CoreRuntime.runtime!!.createV8ValueFunction(enterContext))

        val exitContext = JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
          IJavetDirectCallable.NoThisAndResult<Exception> { sn.exit(); CoreRuntime.runtime!!.createV8ValueUndefined() })
        // exit is the last function set; once this lambda returns, the JS object carries "self"
        // and native carries all seven functions.
        native.set("exit", CoreRuntime.runtime!!.createV8ValueFunction(exitContext))
      }
    }
  }

  /**
   * Declares the seven no-argument operations whose names match both the functions exposed in
   * register and the JS methods the native_ wrappers invoke; adding an operation means keeping all
   * three lists in step.
   */
  interface Native {
    fun light(): Unit
    fun success(): Unit
    fun error(): Unit
    fun mute(): Unit
    fun unmute(): Unit
    fun enter(): Unit
    fun exit(): Unit
  }
}
