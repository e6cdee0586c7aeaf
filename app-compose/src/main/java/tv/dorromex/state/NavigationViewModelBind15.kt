/*
 * Takes a value from JavaScript through the Javet-exposed function "test" and stores it in the
 * model's showing_customer_center flag. The shared ObservableState's locked flag is set to true
 * before the assignment and back to false afterwards, so the lock spans the whole update. If
 * decoding fails, the error is logged and the flag is left unchanged.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState

/**
 * Pairs the ObservableState whose lock wraps each update with the NavigationViewModel that is
 * written to.
 */
class NavigationViewModelBind15(private val observableState: ObservableState, private val model: NavigationViewModel) : IJavetAnonymous {
  // Decodes the incoming JS value as a Boolean and applies it while the state is locked
  @V8Function(name = "test")
  fun test(value: V8Value) {
    observableState.locked.set(true)
    try {
      // The when subject is the constant Boolean::class, so only the Boolean branch can match and
      // the other branches never run.
      model.showing_customer_center = (when(Boolean::class) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> if (value!!.isNullOrUndefined) {
                  throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                } else {
                  // This is false because java.lang.Boolean's superclass is Object, so the
                  // reflective constructor path is skipped.
                  if (Boolean::class.javaObjectType.superclass == tv.dorromex.runtime.ObservableState::class.java) {
                    val instance = Boolean::class.javaObjectType.getDeclaredConstructor(com.caoccao.javet.values.reference.V8ValueObject::class.java).newInstance(null) as tv.dorromex.runtime.ObservableState
                    instance.bridge(value as com.caoccao.javet.values.reference.V8ValueObject)
                    println("Created instance $instance")
                    instance
                  } else when(Boolean::class) {
                    String::class -> value!!.asString() ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    // This is the branch that is actually used: the value is converted with
                    // asBoolean, so a JS false is stored as false.
                    Boolean::class -> value!!.asBoolean()
                    Int::class -> value!!.asInt()
                    Double::class -> value!!.asDouble()
                    Float::class -> (value!! as com.caoccao.javet.values.primitive.V8ValueDouble).value.toFloat()
                    ByteArray::class -> {
                      value?.let {
          it as? com.caoccao.javet.values.primitive.V8ValueString
            }?.value?.toByteArray()
        ?: value?.let {
        it as? com.caoccao.javet.values.reference.V8ValueArrayBuffer
      }?.toBytes()
        ?: value?.let {
        it as? com.caoccao.javet.values.reference.V8ValueTypedArray
      }?.toBytes()
                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    }
                    V8ValueObject::class -> value!! as com.caoccao.javet.values.reference.V8ValueObject
                    V8Value::class -> value
                    AppError::class -> AppError(value!!.let {
        it as? com.caoccao.javet.values.reference.V8ValueObject
      }?.getString("message") ?: value.toString())
                    else -> if (value!!.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                      } else {
                        tv.dorromex.runtime.util.json.decodeFromString(Boolean.serializer(), (value!! as com.caoccao.javet.values.reference.V8ValueObject).toJsonString())
                      }
                  }
                }
              } as Boolean)
    } catch (err: Exception) {
      // The failure is logged together with the Boolean target type, and the exception is not
      // rethrown to the caller.
      tv.dorromex.runtime.CoreRuntime.log.error(err) {
        "Unable to decode state value ${Boolean::class}"
      }
    }
    // This line sits outside the try, so it runs whether the write succeeded or an Exception was
    // caught.
    observableState.locked.set(false)
  }
    

}
