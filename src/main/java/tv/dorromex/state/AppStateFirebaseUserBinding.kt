/*
 * Takes one value passed in from JavaScript, turns it into a nullable Kotlin String and writes it
 * into AppState.firebase_user. The ObservableState's locked flag is set before the conversion and
 * cleared after the write or its failure. Unlike the Boolean targets, a JS null or undefined goes
 * through as a stored null, not as a logged error.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// Decodes a value pushed from JS and stores it in AppState.firebase_user while the state is locked.
class AppStateFirebaseUserBinding(private val observableState: ObservableState, private val appState: AppState) :
    IJavetAnonymous {
    /**
     * Javet binds this method for scripts under the name "test". It accepts any V8 value.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        observableState.locked.set(true)
        try {
            // Fixing kClass to String::class sends the outer when to its else branch and the inner
            // when to its String case.
            val kClass: KClass<*> = String::class
            val result: String? = when (kClass) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    // Null or undefined becomes null. The result type is String?, so the final
                    // cast passes and firebase_user is set to null.
                    if (value.isNullOrUndefined)
                        null
                    else {
                        if(String::class.javaObjectType.superclass == ObservableState::class.java) {
                            val generatedState = String::class.javaObjectType.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null)
                            (generatedState as ObservableState).bridge(value as V8ValueObject)
                            println("Created instance $generatedState")
                            generatedState as String
                        } else {
                            when (kClass) {
                                // asString supplies the text, so a JS string "abc" is stored as
                                // "abc".
                                String::class -> value.asString()
                                Boolean::class -> value?.asBoolean()
                                Int::class -> value?.asInt()
                                Double::class -> value?.asDouble()
                                Float::class -> (value as V8ValueDouble)?.value?.toFloat()
                                ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                                    ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (value as? V8ValueTypedArray)?.toBytes()
                                V8ValueObject::class -> value as V8ValueObject?
                                V8Value::class -> value
                                AppError::class -> AppError(
                                    (if (value is V8ValueObject) value else null)?.getString("message")
                                        ?: value.toString()
                                )
                                else -> if (value.isNullOrUndefined) null else json.decodeFromString(
                                    String.serializer().nullable,
                                    (value as V8ValueObject).toJsonString()
                                )
                            }
                        }
                    }
                }
            } as String?
            appState.firebase_user = result
        } catch (e: Exception) {
            // Any exception during conversion or assignment ends here. It is logged, and
            // firebase_user keeps its previous value.
            CoreRuntime.log.error(e) {"Unable to decode state value ${String::class}"}
        }
        // This runs after the catch, so the lock is released whether the conversion succeeded or
        // not.
        observableState.locked.set(false)
    }
}
