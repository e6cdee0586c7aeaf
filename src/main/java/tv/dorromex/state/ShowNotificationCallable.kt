/*
 * Turns a JavaScript call with two string arguments into a call on
 * AppStateNative.show_notification, and turns the result back into a V8 value. Each argument is
 * checked for null or undefined and then read as a string through the same type-dispatch block,
 * first args[0] and then args[1], before the native method runs. The return value is mapped by its
 * runtime class to a matching V8 primitive, to the JS handle of an ObservableState, or to a JSON
 * round trip through the runtime's global JSON object. CoreRuntime.runtime is dereferenced with !!
 * at the start of each call, so it must be set first.
 */
package tv.dorromex.state

import com.caoccao.javet.interop.callback.IJavetDirectCallable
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
import kotlin.reflect.KClass

// Bridges a JS call (title, message) to AppStateNative.show_notification.
@Suppress("UNCHECKED_CAST")
class ShowNotificationCallable(val ref: AppStateNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    /**
     * Javet calls this with the JS arguments and no receiver, and the returned value becomes the
     * result of the JS call; any exception thrown here escapes the call.
     */
    override fun call(vararg args: V8Value): V8Value {
        // Throws NullPointerException when CoreRuntime.runtime is null, so the runtime must be set
        // before JS can reach this function.
        val runtime = CoreRuntime.runtime!!
        // Copying into a list shadows the vararg array; a call with fewer than two arguments
        // throws IndexOutOfBoundsException at args[0] or args[1], before the native method is
        // reached.
        val args = args.toList()
        val arg0: String =
            if (String::class == Any::class) {
            } else if (String::class == Unit::class) {
            } else {
                // Undefined is rejected as well as null, so passing undefined as the title fails
                // here with a NullPointerException instead of passing the text "undefined" on.
                if (args[0] == null || args[0].isNullOrUndefined()) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                }

                if (String::class.java.superclass == ObservableState::class.java) {
                    val base64 =
                        (String::class.java.getDeclaredConstructor(*arrayOf(V8ValueObject::class.java))
                            .newInstance(*(arrayOf(null))) as ObservableState).apply {
                            bridge(args[0] as V8ValueObject)
                            println("Created instance $this")
                        } as String
                    base64
                } else {
                    // The target type is String, so the String branch matches and the argument is
                    // read with asString().
                    when (String::class) {
                        Boolean::class -> args[0].asBoolean()
                        Int::class -> args[0].asInt()
                        Double::class -> args[0].asDouble()
                        Float::class -> (args[0] as V8ValueDouble).value.toFloat()
                        String::class -> args[0].asString() as String

                        ByteArray::class -> (args[0] as? V8ValueString)?.value?.toByteArray()
                            ?: (args[0] as? V8ValueArrayBuffer)?.toBytes() ?: (args[0] as? V8ValueTypedArray)?.toBytes()

                        V8ValueObject::class -> args[0] as V8ValueObject
                        V8Value::class -> args[0]
                        AppError::class -> AppError((args[0] as? V8ValueObject)?.getString("message") ?: args[0].toString())
                        else -> {
                            json.decodeFromString<String>(
                                (args[0] as V8ValueObject).toJsonString()
                            )
                        }
                    }
                }
            } as String
        // Same conversion as arg0, applied to the second JS argument.
        val arg1: String =
            if (String::class == Any::class) {
            } else if (String::class == Unit::class) {
            } else {
                // A null or undefined message fails the call after the title has already been
                // converted, and no native call happens.
                if (args[1] == null || args[1].isNullOrUndefined()) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.String")
                }

                if (String::class.java.superclass == ObservableState::class.java) {
                    val base64 =
                        (String::class.java.getDeclaredConstructor(*arrayOf(V8ValueObject::class.java))
                            .newInstance(*(arrayOf(null))) as ObservableState).apply {
                            bridge(args[1] as V8ValueObject)
                            println("Created instance $this")
                        } as String
                    base64
                } else {
                    when (String::class) {
                        Boolean::class -> args[1].asBoolean()
                        Int::class -> args[1].asInt()
                        Double::class -> args[1].asDouble()
                        Float::class -> (args[1] as V8ValueDouble).value.toFloat()
                        String::class -> args[1].asString() as String

                        ByteArray::class -> (args[1] as? V8ValueString)?.value?.toByteArray()
                            ?: (args[1] as? V8ValueArrayBuffer)?.toBytes() ?: (args[1] as? V8ValueTypedArray)?.toBytes()

                        V8ValueObject::class -> args[1] as V8ValueObject
                        V8Value::class -> args[1]
                        AppError::class -> AppError((args[1] as? V8ValueObject)?.getString("message") ?: args[1].toString())
                        else -> {
                            json.decodeFromString<String>(
                                (args[1] as V8ValueObject).toJsonString()
                            )
                        }
                    }
                }
            } as String
        // Runs only after both arguments are converted; the type of its return value decides which
        // branch below builds the JS value.
        val result = ref.show_notification(arg0, arg1)

        val kt = result as Any
        // Only a direct subclass of ObservableState hands back its existing JS handle; a deeper
        // subclass falls through to the exact-class match below, and any class not listed there is
        // encoded with kotlinx.serialization and rebuilt in the runtime by calling JSON.parse.
        val js = if (kt::class.java.superclass == ObservableState::class.java) {
            (kt as ObservableState).js
        } else when (result::class as KClass<*>) {
            // Kotlin Unit maps to JS undefined, so a native method that returns nothing gives the
            // caller undefined.
            Unit::class -> runtime.createV8ValueUndefined()
            V8Value::class -> result
            V8ValueObject::class -> result as V8ValueObject
            String::class -> runtime.createV8ValueString(result as String)
            Boolean::class -> runtime.createV8ValueBoolean(result as Boolean)
            Int::class -> runtime.createV8ValueInteger(result as Int)
            Double::class -> runtime.createV8ValueDouble(result as Double)
            // JS has one number type, so Float is widened to Double; for example, 0.1f arrives as
            // 0.10000000149011612.
            Float::class -> runtime.createV8ValueDouble((result as Float).toDouble())
            else -> runtime.globalObject.get<V8ValueObject>("JSON")(
                "parse",
                Json.encodeToString(result)
            )
        }
        return js
    }
}
