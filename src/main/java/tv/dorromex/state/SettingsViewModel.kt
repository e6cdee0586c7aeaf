package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json
import kotlin.reflect.KClass

/**
 * Each backing field is Compose state, so UI that reads a property recomposes when its value
 * changes.
 */
open class SettingsViewModel : ObservableState {

    private var _user by mutableStateOf<User?>(null)

    private var _shared_controls by mutableStateOf(false)

    private var _voice by mutableStateOf(false)

    private var _is_user_premium by mutableStateOf(false)

    private var _version by mutableStateOf("")

    private var _developer_settings by mutableStateOf(emptyArray<SettingsToggle>())

    /**
     * Wraps an existing script-side object instead of creating a new one.
     */
    constructor(value: V8ValueObject) : super() {
        bridge(value)
    }

    /**
     * Asks the runtime to build the script-side counterpart under this class's simple name, then
     * bridges to it.
     */
    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) {
            bridge(it)
        }
    }

    var user: User?
        get() = _user
        set(value) {
            // While unlocked, the new value is also pushed to the script-side "$user" object.
            if (!locked.get()!!) {
                // Throws a ClassCastException if "$user" is missing or is not an object.
                val userObject = js.get<V8Value>("\$user") as V8ValueObject
                val v8Runtime = userObject.v8Runtime
                val valueType: KClass<*> = User::class
                val jsValue: V8Value = if (value == null) {
                    v8Runtime.createV8ValueNull()
                } else if (User::class.java.superclass == ObservableState::class.java) {
                    (value as ObservableState).js
                } else {
                    // valueType is always User here, so a non-null value is serialized with
                    // kotlinx.serialization and rebuilt in the script with JSON.parse.
                    when (valueType) {
                        Unit::class -> v8Runtime.createV8ValueUndefined()
                        V8Value::class -> value as V8Value
                        V8ValueObject::class -> value as V8ValueObject
                        String::class -> v8Runtime.createV8ValueString(value as String)
                        Boolean::class -> v8Runtime.createV8ValueBoolean(value as Boolean)
                        Int::class -> v8Runtime.createV8ValueInteger(value as Int)
                        Double::class -> v8Runtime.createV8ValueDouble(value as Double)
                        Float::class -> v8Runtime.createV8ValueDouble((value as Float).toDouble())
                        else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                            .invoke<V8Value>("parse", Json.encodeToString(User.serializer().nullable, value))!!
                    }
                }
                // The script update runs before _user is assigned, so if it throws, the Kotlin
                // value stays unchanged.
                val result: V8Value = userObject.invoke("update", jsValue)

                // The script result is converted to Unit and discarded.
                val resultType: KClass<*> = Unit::class
                when (resultType) {
                    Any::class -> Unit
                    Unit::class -> Unit
                    else -> {
                        if (result.isNullOrUndefined) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        if (Unit::class.java.superclass == ObservableState::class.java) {
                            val instance = Unit::class.java
                                .getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            instance.bridge(result as V8ValueObject)
                            println("Created instance $instance")
                            instance as Unit
                        } else {
                            when (resultType) {
                                String::class -> result.asString() as Unit
                                Boolean::class -> result.asBoolean() as Unit
                                Int::class -> result.asInt() as Unit
                                Double::class -> result.asDouble() as Unit
                                Float::class -> (result as V8ValueDouble).value.toFloat() as Unit
                                ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                    ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
                                V8ValueObject::class -> result as V8ValueObject as Unit
                                V8Value::class -> result as Unit
                                AppError::class -> AppError(
                                    (result as? V8ValueObject)?.getString("message") ?: result.toString()
                                ) as Unit
                                else -> {
                                    if (result.isNullOrUndefined) {
                                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                    }
                                    json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
                                }
                            }
                        }
                    }
                }
            }
            // This runs whether or not the state is locked; while locked, only the Kotlin-side
            // value changes.
            _user = value
        }

    /**
     * This property has no setter, so nothing here writes to _shared_controls or pushes it to the
     * script.
     */
    val shared_controls: Boolean
        get() = _shared_controls

}
