package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import java.lang.reflect.InvocationTargetException
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// The native_* methods call the function of the same name on the wrapped
// JavaScript object and convert its result to the method's return type.
open class VoiceState : ObservableState() {

    /**
     * Blocks until toggleMicrophone returns on the JavaScript side, then returns Unit.
     */
    fun native_toggleMicrophone() {
        // The wrapped object must be a V8ValueObject, or the cast throws ClassCastException before
        // anything reaches JavaScript. No arguments are passed, and an error thrown by
        // toggleMicrophone surfaces as a JavetException.
        val result: V8Value = (js as V8ValueObject).invoke("toggleMicrophone", *emptyArray<V8Value>())

        // The subject is always Unit::class, so the Unit branch matches and the method returns
        // Unit whatever JavaScript returns. The conversion branches below only matter for other
        // return types, so a changed JavaScript return value has no effect here.
        return when (Unit::class) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (result == null || result.isNullOrUndefined) {
                    null
                } else if (Unit::class.java.superclass == ObservableState::class.java) {
                    val obj = Unit::class.java.getDeclaredConstructor(
                        V8ValueObject::class.java
                    ).newInstance(
                        null
                    ) as ObservableState

                    obj.bridge(result as V8ValueObject)
                    println("Created instance $obj")
                    obj
                } else when (Unit::class) {
                    String::class -> result.asString()
                    Boolean::class -> result.asBoolean()
                    Int::class -> result.asInt()
                    Double::class -> result.asDouble()
                    Float::class -> (result as V8ValueDouble).value.toFloat()
                    ByteArray::class -> {
                        (result as? V8ValueString)?.value?.toByteArray()
                            ?: (result as? V8ValueArrayBuffer)?.toBytes()
                            ?: (result as? V8ValueTypedArray)?.toBytes()
                    }

                    V8ValueObject::class -> result as V8ValueObject
                    V8Value::class -> result
                    AppError::class -> AppError(
                        (result as? V8ValueObject)?.getString("message") ?: result.toString()
                    )

                    else -> {
                        if (result.isNullOrUndefined) {
                            null
                        } else {
                            json.decodeFromString<Unit>(
                                (result as V8ValueObject).toJsonString()!!
                            )
                        }
                    }
                }
            }
        } as Unit
    }

    /**
     * Kotlin has no checked exceptions. This declaration lets Java callers catch these exceptions
     * from toggleCamera. They are the Javet call's exception plus the reflection exceptions
     * listed.
     */
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun native_toggleCamera() {
        // Same precondition as the other calls: js must hold a V8ValueObject exposing
        // toggleCamera. Otherwise the cast or the invoke throws.
        val result: V8Value = (js as V8ValueObject).invoke("toggleCamera", *emptyArray<V8Value>())

        // The Unit branch always matches here, so a JavaScript return value is discarded and only
        // the call's effect on the JavaScript side counts.
        return when (Unit::class) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (result == null || result.isNullOrUndefined) {
                    null
                } else if (Unit::class.java.superclass == ObservableState::class.java) {
                    val obj = Unit::class.java.getDeclaredConstructor(
                        V8ValueObject::class.java
                    ).newInstance(
                        null
                    ) as ObservableState

                    obj.bridge(result as V8ValueObject)
                    println("Created instance $obj")
                    obj
                } else when (Unit::class) {
                    String::class -> result.asString()
                    Boolean::class -> result.asBoolean()
                    Int::class -> result.asInt()
                    Double::class -> result.asDouble()
                    Float::class -> (result as V8ValueDouble).value.toFloat()
                    ByteArray::class -> {
                        (result as? V8ValueString)?.value?.toByteArray()
                            ?: (result as? V8ValueArrayBuffer)?.toBytes()
                            ?: (result as? V8ValueTypedArray)?.toBytes()
                    }

                    V8ValueObject::class -> result as V8ValueObject
                    V8Value::class -> result
                    AppError::class -> AppError(
                        (result as? V8ValueObject)?.getString("message") ?: result.toString()
                    )

                    else -> {
                        if (result.isNullOrUndefined) {
                            null
                        } else {
                            json.decodeFromString<Unit>(
                                (result as V8ValueObject).toJsonString()!!
                            )
                        }
                    }
                }
            }
        } as Unit
    }

    /**
     * Unlike toggleCamera, declares no exceptions for Java callers, though the same Javet call can
     * throw.
     */
    fun native_unmute() {
        // Invokes unmute with no arguments. The result is kept only so the shared conversion below
        // can inspect it.
        val result: V8Value = (js as V8ValueObject).invoke("unmute", *emptyArray<V8Value>())

        // Always resolves to the Unit branch. Whatever unmute returns, including null or
        // undefined, is dropped and nothing is converted.
        return when (Unit::class) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (result == null || result.isNullOrUndefined) {
                    null
                } else if (Unit::class.java.superclass == ObservableState::class.java) {
                    val obj = Unit::class.java.getDeclaredConstructor(
                        V8ValueObject::class.java
                    ).newInstance(
                        null
                    ) as ObservableState

                    obj.bridge(result as V8ValueObject)
                    println("Created instance $obj")
                    obj
                } else when (Unit::class) {
                    String::class -> result.asString()
                    Boolean::class -> result.asBoolean()
                    Int::class -> result.asInt()
                    Double::class -> result.asDouble()
                    Float::class -> (result as V8ValueDouble).value.toFloat()
                    ByteArray::class -> {
                        (result as? V8ValueString)?.value?.toByteArray()
                            ?: (result as? V8ValueArrayBuffer)?.toBytes()
                            ?: (result as? V8ValueTypedArray)?.toBytes()
                    }

                    V8ValueObject::class -> result as V8ValueObject
                    V8Value::class -> result
                    AppError::class -> AppError(
                        (result as? V8ValueObject)?.getString("message") ?: result.toString()
                    )

                    else -> {
                        if (result.isNullOrUndefined) {
                            null
                        } else {
                            json.decodeFromString<Unit>(
                                (result as V8ValueObject).toJsonString()!!
                            )
                        }
                    }
                }
            }
        } as Unit
    }

}
