package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import java.lang.reflect.InvocationTargetException
import kotlin.reflect.KClass
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

/**
 * Each mutable property mirrors a JS-side state object stored on js under the property name
 * prefixed with "$". Setters push the value to that object's update function before storing it
 * locally.
 */
open class AppState() : ObservableState() {
    var initialized_error: AppError?
        get() = get_initialized_error()
        // Pushes the new value to the JS-side state unless the state is locked, then stores it locally.
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            // While locked, the JS push is skipped and only the local value changes. The !! throws
            // if locked holds null.
            if (!locked.get()!!) {
                // The cast throws ClassCastException if "$initialized_error" is missing or is not
                // an object, and the local value is then not stored.
                val state = js.get<V8Value>("\$initialized_error") as V8ValueObject
                val runtime: V8Runtime = state.v8Runtime
                // A null Kotlin value is sent as JS null, not undefined.
                val jsValue: V8Value = if (v == null) {
                    runtime.createV8ValueNull()
                } else if (AppError::class.java.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else {
                    // AppError matches none of the primitive or V8 types below, so a non-null
                    // value ends up in the final branch.
                    val valueClass: KClass<*> = AppError::class
                    if (valueClass == Unit::class) {
                        runtime.createV8ValueUndefined()
                    } else if (valueClass == V8Value::class) {
                        v as V8Value
                    } else if (valueClass == V8ValueObject::class) {
                        v as V8ValueObject
                    } else if (valueClass == String::class) {
                        runtime.createV8ValueString(v as String)
                    } else if (valueClass == Boolean::class) {
                        runtime.createV8ValueBoolean(v as Boolean)
                    } else if (valueClass == Int::class) {
                        runtime.createV8ValueInteger(v as Int)
                    } else if (valueClass == Double::class) {
                        runtime.createV8ValueDouble(v as Double)
                    } else if (valueClass == Float::class) {
                        runtime.createV8ValueDouble((v as Float).toDouble())
                    } else {
                        // The value is encoded with kotlinx.serialization and then run through the
                        // runtime's own JSON.parse, so the JS side receives a plain object built
                        // from the serialized fields rather than a bridged instance.
                        val encoded = Json.encodeToString(AppError.serializer().nullable, v)
                        (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>("parse", encoded)!!
                    }
                }
                // Any exception thrown by the JS update function propagates out of the setter
                // before the local value is stored.
                val response = state.invoke<V8Value>("update", jsValue)
                // With resultClass fixed to Unit, the second branch below is always taken and the
                // value returned by update is discarded.
                val resultClass: KClass<*> = Unit::class
                if (resultClass == Any::class) {
                    Unit
                } else if (resultClass == Unit::class) {
                    Unit
                } else {
                    if (response.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    if (Unit::class.java.superclass == ObservableState::class.java) {
                        val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        instance.bridge(response as V8ValueObject)
                        println("Created instance $instance")
                        instance as Unit
                    } else if (resultClass == String::class) {
                        response.asString() as Unit
                    } else if (resultClass == Boolean::class) {
                        response.asBoolean() as Unit
                    } else if (resultClass == Int::class) {
                        response.asInt() as Unit
                    } else if (resultClass == Double::class) {
                        response.asDouble() as Unit
                    } else if (resultClass == Float::class) {
                        (response as V8ValueDouble).value.toFloat() as Unit
                    } else if (resultClass == ByteArray::class) {
                        val bytes = (response as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                            ?: (response as? V8ValueArrayBuffer)?.toBytes()
                            ?: (response as? V8ValueTypedArray)?.toBytes()
                        if (bytes == null) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        bytes as Unit
                    } else if (resultClass == V8ValueObject::class) {
                        response as V8ValueObject as Unit
                    } else if (resultClass == V8Value::class) {
                        response as Unit
                    } else if (resultClass == AppError::class) {
                        AppError(
                            (response as? V8ValueObject)?.getString("message")
                            ?: response.toString()
                        ) as Unit
                    } else {
                        if (response.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        val text = (response as V8ValueObject).toJsonString()!!
                        json.decodeFromString(Unit.serializer(), text)
                    }
                }
            }
            // The local store runs last, so it only happens after a successful JS push, or
            // directly when locked.
            set_initialized_error(v)
        }

    var uid: String
        get() = get_uid()
        // Pushes the new value to the JS-side state unless the state is locked, then stores it locally.
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            if (!locked.get()!!) {
                // The cast throws ClassCastException if "$uid" is missing or is not an object, and
                // the local value is then not stored.
                val state = js.get<V8Value>("\$uid") as V8ValueObject
                val runtime: V8Runtime = state.v8Runtime
                // String's superclass is Object, so this branch is never taken for uid. The string
                // is passed through createV8ValueString instead.
                val jsValue: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else {
                    val valueClass: KClass<*> = String::class
                    if (valueClass == Unit::class) {
                        runtime.createV8ValueUndefined()
                    } else if (valueClass == V8Value::class) {
                        v as V8Value
                    } else if (valueClass == V8ValueObject::class) {
                        v as V8ValueObject
                    } else if (valueClass == String::class) {
                        runtime.createV8ValueString(v)
                    } else if (valueClass == Boolean::class) {
                        runtime.createV8ValueBoolean(v as Boolean)
                    } else if (valueClass == Int::class) {
                        runtime.createV8ValueInteger(v as Int)
                    } else if (valueClass == Double::class) {
                        runtime.createV8ValueDouble(v as Double)
                    } else if (valueClass == Float::class) {
                        runtime.createV8ValueDouble((v as Float).toDouble())
                    } else {
                        val encoded = Json.encodeToString(String.serializer(), v)
                        (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>("parse", encoded)!!
                    }
                }
                // Any exception from the JS update function propagates here, so set_uid below is
                // skipped.
                val response = state.invoke<V8Value>("update", jsValue)
                // With resultClass fixed to Unit, the response from update is discarded.
                val resultClass: KClass<*> = Unit::class
                if (resultClass == Any::class) {
                    Unit
                } else if (resultClass == Unit::class) {
                    Unit
                } else {
                    if (response.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    if (Unit::class.java.superclass == ObservableState::class.java) {
                        val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                        instance.bridge(response as V8ValueObject)
                        println("Created instance $instance")
                        instance as Unit
                    } else if (resultClass == String::class) {
                        response.asString() as Unit
                    } else if (resultClass == Boolean::class) {
                        response.asBoolean() as Unit
                    } else if (resultClass == Int::class) {
                        response.asInt() as Unit
                    } else if (resultClass == Double::class) {
                        response.asDouble() as Unit
                    } else if (resultClass == Float::class) {
                        (response as V8ValueDouble).value.toFloat() as Unit
                    } else if (resultClass == ByteArray::class) {
                        val bytes = (response as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                            ?: (response as? V8ValueArrayBuffer)?.toBytes()
                            ?: (response as? V8ValueTypedArray)?.toBytes()
                        if (bytes == null) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        bytes as Unit
                    } else if (resultClass == V8ValueObject::class) {
                        response as V8ValueObject as Unit
                    } else if (resultClass == V8Value::class) {
                        response as Unit
                    } else if (resultClass == AppError::class) {
                        AppError(
                            (response as? V8ValueObject)?.getString("message")
                            ?: response.toString()
                        ) as Unit
                    } else {
                        if (response.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        val text = (response as V8ValueObject).toJsonString()!!
                        json.decodeFromString(Unit.serializer(), text)
                    }
                }
            }
            // Runs after a successful JS push, or without one when locked.
            set_uid(v)
        }

    /**
     * This property is read-only and has no setter, so nothing here pushes it to the JS side.
     */
    val fcm: String
        get() = get_fcm()
}
