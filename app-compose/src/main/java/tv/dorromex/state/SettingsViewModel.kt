/*
 * Keeps a Compose-observable copy of a settings store that lives in a V8 script runtime, and
 * routes writes and actions back to that runtime. Incoming values arrive through bind, whose
 * callbacks write straight into private mutableStateOf fields, so composables that read the public
 * getters recompose. Outgoing writes go through the setters. While the lock reads false, a setter
 * converts the Kotlin value to a V8 value, calls "update" on the matching "$"-keyed script object,
 * closes the handles, and then stores the value locally. The remaining methods call script
 * functions of the same name on the bridged js object and either return or discard what those
 * functions give back.
 */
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
import tv.dorromex.runtime.call
import tv.dorromex.runtime.util.json
import kotlin.reflect.KClass
import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.V8Runtime
import java.lang.reflect.InvocationTargetException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encodeToString

/**
 * The class is open, so a subclass inherits the no-argument constructor, and that constructor then
 * asks the runtime for an object named after the subclass rather than after this class.
 */
open class SettingsViewModel : ObservableState {

    /**
     * Holds the current user and is the only nullable field; it stays null until the script
     * delivers "$user" or the user setter assigns a value.
     */
    private var _user by mutableStateOf<User?>(null)

    /**
     * Starts false and is written only by the "$shared_controls" binding or by setShared_controls.
     */
    private var _shared_controls by mutableStateOf(false)

    /**
     * Starts false and is written only by the "$voice" binding or by the voice setter.
     */
    private var _voice by mutableStateOf(false)

    /**
     * Starts false and is written by the "$is_user_premium" binding or by set_user_premium; the
     * public is_user_premium property only reads it.
     */
    private var _is_user_premium by mutableStateOf(false)

    /**
     * Starts as an empty string until the script delivers "$version" or the version setter runs.
     */
    private var _version by mutableStateOf("")

    /**
     * Starts as an empty array; the "$developer_settings" binding below is the only code here that
     * assigns it.
     */
    private var _developer_settings by mutableStateOf(emptyArray<SettingsToggle>())

    /** Each field follows the JS store under its "$" key. */
    override fun bind(value: V8ValueObject) {
        // Each callback gets the already converted value as its receiver (this) and assigns the
        // private field directly, bypassing the public setters, so a value arriving from the
        // script is not sent back through "update". The type argument, such as User? or Boolean,
        // is the receiver type the callback is written against.
        bind<User?>("\$user") { _user = this }
        bind<Boolean>("\$shared_controls") { _shared_controls = this }
        bind<Boolean>("\$voice") { _voice = this }
        bind<Boolean>("\$is_user_premium") { _is_user_premium = this }
        bind<String>("\$version") { _version = this }
        // The array is replaced as a whole. Compose therefore sees a change when a new array
        // instance is assigned, not when elements inside the current array are changed in place.
        bind<Array<SettingsToggle>>("\$developer_settings") { _developer_settings = this }
    }


    /**
     * Wraps a script object that already exists; the given value goes to bridge unchanged.
     */
    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    /**
     * Used when no script object exists yet. CoreRuntime.construct_observable receives the runtime
     * class's simple name ("SettingsViewModel" here, or the subclass name for a subclass), and the
     * object it hands to the callback is bridged.
     */
    constructor() : super() {
        CoreRuntime.construct_observable(javaClass.simpleName) {
            bridge(it)
        }
    }

    /**
     * The getter returns the Compose state, so a composable that reads user recomposes when either
     * the binding or this setter assigns it.
     */
    var user: User?
        get() = _user
        set(value) {
            // While unlocked, the new value is also pushed to the script-side "$user" object.
            if (!locked.get()!!) {
                // Fetches the script-side "$user" handle anew on each write; this handle is closed
                // at the end of the block.
                val userObject = js.get<V8Value>("\$user") as V8ValueObject
                // The new V8 values below are created from this object's runtime, so they belong
                // to the same runtime as the object that receives them.
                val v8Runtime = userObject.v8Runtime
                val valueType: KClass<*> = User::class
                // The conversion depends on the declared type User, not on the runtime value. Null
                // becomes JS null, a User whose direct superclass is ObservableState passes its
                // own js object, and otherwise the when on User::class decides.
                val jsValue: V8Value = if (value == null) {
                    v8Runtime.createV8ValueNull()
                } else if (User::class.java.superclass == ObservableState::class.java) {
                    (value as ObservableState).js
                } else {
                    // A User that matches none of the listed classes reaches else. There it is
                    // encoded with the nullable User serializer and the JSON text is run through
                    // the runtime's JSON.parse, so the script receives a plain object; use closes
                    // the JSON global afterwards.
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
                            .use { it.invoke<V8Value>("parse", Json.encodeToString(User.serializer().nullable, value))!! }
                    }
                }
                // Calls the script object's update with the single converted argument. If this
                // throws, the exception leaves the setter before _user is assigned, so the local
                // value keeps its old state.
                val result: V8Value = userObject.invoke("update", jsValue)

                // The script result is converted to Unit and discarded.
                val resultType: KClass<*> = Unit::class
                // resultType is the literal Unit::class, so this when stops at its Unit branch and
                // the update result is never read. The type-specific branches below apply only to
                // other result types.
                when (resultType) {
                    Any::class -> Unit
                    Unit::class -> Unit
                    else -> {
                        // For a result type other than Unit, a null or undefined result throws a
                        // NullPointerException worded like Kotlin's failed-cast message.
                        if (result.isNullOrUndefined) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        // A result type whose direct superclass is ObservableState is built
                        // reflectively through its V8ValueObject constructor with a null argument,
                        // then bridged to the returned object.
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
                                    // Types not listed above are decoded from the script object's
                                    // JSON text with the shared json decoder.
                                    json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
                                }
                            }
                        }
                    }
                }
                // Releases the update result, then the argument, then the "$user" handle. These
                // closes are reached only when nothing above threw.
                result.close()
                jsValue.close()
                userObject.close()
            }
            // This assignment runs whether or not the lock was held. When locked, only the Compose
            // state changes and the script is not told.
            _user = value
        }

    /**
     * Read-only property; writes go through setShared_controls.
     */
    val shared_controls: Boolean
        get() = _shared_controls

    // Pushes the new value to the JS-side state unless it is locked, then stores it locally.
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun setShared_controls(v: Boolean) {
        // The !! throws if locked yields null. A true lock skips straight to the local assignment
        // at the end.
        if (!locked.get()!!) {
            // Looks up the script object stored under "$shared_controls"; the cast below throws
            // ClassCastException if that value is not an object.
            val node: V8Value = js.get("\$shared_controls")
            val target = node as V8ValueObject
            val runtime: V8Runtime = target.v8Runtime
            val valueClass: KClass<*> = Boolean::class
            // java.lang.Boolean's superclass is Object, not ObservableState, so the when runs and
            // its Boolean branch maps v to a V8 boolean. For example, true reaches update as JS
            // true.
            val argument: V8Value = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                ((v as Any) as ObservableState).js
            } else when (valueClass) {
                Unit::class -> runtime.createV8ValueUndefined()
                V8Value::class -> (v as Any) as V8Value
                V8ValueObject::class -> (v as Any) as V8ValueObject
                String::class -> runtime.createV8ValueString((v as Any) as String)
                Boolean::class -> runtime.createV8ValueBoolean(v)
                Int::class -> runtime.createV8ValueInteger((v as Any) as Int)
                Double::class -> runtime.createV8ValueDouble((v as Any) as Double)
                Float::class -> runtime.createV8ValueDouble(((v as Any) as Float).toDouble())
                else -> {
                    val encoded = Json.encodeToString(Boolean.serializer(), v)
                    runtime.globalObject.get<V8ValueObject>("JSON").use { it.invoke<V8Value>("parse", encoded)!! }
                }
            }
            // The argument is passed as the only parameter of the script object's update method.
            // An exception here skips both the closes and the local assignment.
            val result: V8Value = target.invoke<V8Value>("update", argument)
            // Converts the update result to the expected return type
            val resultClass: KClass<*> = Unit::class
            // Because resultClass is Unit::class, the second test matches and the result is
            // dropped; none of the later branches read it.
            if (resultClass == Any::class) {
                Unit
            } else if (resultClass == Unit::class) {
                Unit
            } else {
                if (result.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val instance = Unit::class.java
                        .getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(*arrayOf<Any?>(null)) as ObservableState
                    instance.bridge(result as V8ValueObject)
                    println("Created instance $instance")
                    (instance as Any) as Unit
                } else {
                    when (resultClass) {
                        String::class -> {
                            val text = result.asString()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            (text as Any) as Unit
                        }

                        Boolean::class -> (result.asBoolean() as Any) as Unit
                        Int::class -> (result.asInt() as Any) as Unit
                        Double::class -> (result.asDouble() as Any) as Unit
                        Float::class -> ((result as V8ValueDouble).value.toFloat() as Any) as Unit
                        ByteArray::class -> {
                            val bytes = (result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                ?: (result as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            (bytes as Any) as Unit
                        }

                        V8ValueObject::class -> ((result as V8ValueObject) as Any) as Unit
                        V8Value::class -> (result as Any) as Unit
                        AppError::class -> {
                            val message = (result as? V8ValueObject)?.getString("message") ?: result.toString()
                            (AppError(message) as Any) as Unit
                        }

                        else -> {
                            if (result.isNullOrUndefined) {
                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                            }
                            val text = (result as V8ValueObject).toJsonString()
                            json.decodeFromString(Unit.serializer(), text!!)
                        }
                    }
                }
            }
            // Releases the result, the boolean argument and the "$shared_controls" handle. The
            // local field is set after the lock block in either case.
            result.close()
            argument.close()
            target.close()
        }
        _shared_controls = v
    }

    /**
     * Unlike shared_controls, this is a var, so Kotlin callers assign voice directly and its
     * setter runs the same push-then-store sequence.
     */
    var voice: Boolean
        get() = _voice

        // Pushes the new value to the JS-side state unless it is locked, then stores it locally.
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            // A true lock, or a null lock value via the !!, decides this branch just as in
            // setShared_controls.
            if (!locked.get()!!) {
                val node: V8Value = js.get("\$voice")
                val target = node as V8ValueObject
                val runtime: V8Runtime = target.v8Runtime
                val valueClass: KClass<*> = Boolean::class
                // Boolean maps through the Boolean branch of the when, so false, for example, is
                // sent to update as JS false.
                val argument: V8Value = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                    ((v as Any) as ObservableState).js
                } else when (valueClass) {
                    Unit::class -> runtime.createV8ValueUndefined()
                    V8Value::class -> (v as Any) as V8Value
                    V8ValueObject::class -> (v as Any) as V8ValueObject
                    String::class -> runtime.createV8ValueString((v as Any) as String)
                    Boolean::class -> runtime.createV8ValueBoolean(v)
                    Int::class -> runtime.createV8ValueInteger((v as Any) as Int)
                    Double::class -> runtime.createV8ValueDouble((v as Any) as Double)
                    Float::class -> runtime.createV8ValueDouble(((v as Any) as Float).toDouble())
                    else -> {
                        val encoded = Json.encodeToString(Boolean.serializer(), v)
                        runtime.globalObject.get<V8ValueObject>("JSON").use { it.invoke<V8Value>("parse", encoded)!! }
                    }
                }
                // Calls update on the "$voice" script object; a throw here leaves _voice
                // unchanged.
                val result: V8Value = target.invoke<V8Value>("update", argument)
                // Converts the update result to the expected return type
                val resultClass: KClass<*> = Unit::class
                // With resultClass fixed to Unit::class, the conversion stops at the Unit test and
                // the update result is not used.
                if (resultClass == Any::class) {
                    Unit
                } else if (resultClass == Unit::class) {
                    Unit
                } else {
                    if (result.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    }
                    if (Unit::class.java.superclass == ObservableState::class.java) {
                        val instance = Unit::class.java
                            .getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(*arrayOf<Any?>(null)) as ObservableState
                        instance.bridge(result as V8ValueObject)
                        println("Created instance $instance")
                        (instance as Any) as Unit
                    } else {
                        when (resultClass) {
                            String::class -> {
                                val text = result.asString()
                                    ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                (text as Any) as Unit
                            }

                            Boolean::class -> (result.asBoolean() as Any) as Unit
                            Int::class -> (result.asInt() as Any) as Unit
                            Double::class -> (result.asDouble() as Any) as Unit
                            Float::class -> ((result as V8ValueDouble).value.toFloat() as Any) as Unit
                            ByteArray::class -> {
                                val bytes = (result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                                    ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                    ?: (result as? V8ValueTypedArray)?.toBytes()
                                    ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                (bytes as Any) as Unit
                            }

                            V8ValueObject::class -> ((result as V8ValueObject) as Any) as Unit
                            V8Value::class -> (result as Any) as Unit
                            AppError::class -> {
                                val message = (result as? V8ValueObject)?.getString("message") ?: result.toString()
                                (AppError(message) as Any) as Unit
                            }

                            else -> {
                                if (result.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                }
                                val text = (result as V8ValueObject).toJsonString()
                                json.decodeFromString(Unit.serializer(), text!!)
                            }
                        }
                    }
                }
                // Closes the result, the argument and the "$voice" handle before the field is
                // stored.
                result.close()
                argument.close()
                target.close()
            }
            // Reached both after a successful push and when the lock is held.
            _voice = v
        }

    /**
     * Read-only; the matching writer is set_user_premium, whose name drops the "is_" part of the
     * property name.
     */
    val is_user_premium: Boolean
        get() = _is_user_premium

    // Setter for property user_premium: pushes the value to the script side unless locked
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    /**
     * Uses scope functions. Inside apply, the "$is_user_premium" handle is the receiver, so
     * v8Runtime and invoke refer to that object. The trailing .close() after apply releases the
     * handle once the block finishes.
     */
    fun set_user_premium(v: Boolean) {
        if (!locked.get()!!) {
            // The !! throws if get returns null for the key, and the cast throws if the value is
            // not an object.
            js.get<V8Value>("\$is_user_premium")!!.let { it as V8ValueObject }
                .apply {
                    (v as Any as Boolean).let {
                        // Inside let, it is v itself. Boolean's superclass is Object, so the
                        // Boolean branch wraps the value as a V8 boolean.
                        val jsValue: V8Value = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
                            (it as Any as ObservableState).js as V8Value
                        } else when (Boolean::class as KClass<*>) {
                            Unit::class -> v8Runtime.createV8ValueUndefined()
                            V8Value::class -> it as Any as V8Value
                            V8ValueObject::class -> it as Any as V8ValueObject
                            String::class -> v8Runtime.createV8ValueString(it as Any as String)
                            Boolean::class -> v8Runtime.createV8ValueBoolean(v as Any as Boolean)
                            Int::class -> v8Runtime.createV8ValueInteger(it as Any as Int)
                            Double::class -> v8Runtime.createV8ValueDouble(it as Any as Double)
                            Float::class -> v8Runtime.createV8ValueDouble((it as Any as Float).toDouble())
                            else -> v8Runtime.globalObject.get<V8ValueObject>("JSON").use { j -> j.invoke<V8Value>(
                                "parse",
                                Json.encodeToString(Boolean.serializer(), it),
                            )!! }
                        }
                        // invoke is called on the apply receiver, which is the "$is_user_premium"
                        // object.
                        val result = invoke<V8Value>("update", jsValue)
                        // Convert the script's return value to the expected result type (Unit)
                        when (Unit::class as KClass<*>) {
                            // The when subject is Unit::class, so the Unit branch is taken and
                            // result is only closed afterwards.
                            Any::class -> Unit
                            Unit::class -> Unit
                            else -> {
                                if (result.isNullOrUndefined) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                }
                                if (Unit::class.java.superclass == ObservableState::class.java) {
                                    val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                        .newInstance(null) as ObservableState
                                    instance.bridge(result as V8ValueObject)
                                    println("Created instance $instance")
                                    instance as Any as Unit
                                } else when (Unit::class as KClass<*>) {
                                    String::class -> result.asString() as Any as Unit
                                    Boolean::class -> result.asBoolean() as Any as Unit
                                    Int::class -> result.asInt() as Any as Unit
                                    Double::class -> result.asDouble() as Any as Unit
                                    Float::class -> (result as V8ValueDouble).value.toFloat() as Any as Unit
                                    ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray()
                                        ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                        ?: (result as? V8ValueTypedArray)?.toBytes()) as Any as Unit
                                    V8ValueObject::class -> result as V8ValueObject as Any as Unit
                                    V8Value::class -> result as Any as Unit
                                    AppError::class -> AppError(
                                        (result as? V8ValueObject)?.getString("message") ?: result.toString()
                                    ) as Any as Unit
                                    else -> {
                                        if (result.isNullOrUndefined) {
                                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                        }
                                        json.decodeFromString(Unit.serializer(), (result as V8ValueObject).toJsonString())
                                    }
                                }
                            }
                        }
                        // The safe call only closes result when it is non-null; jsValue is then
                        // closed, and the enclosing object is closed by the .close() after apply.
                        result?.close()
                        jsValue.close()
                    }
                }.close()
        }
        // Stored locally regardless of the lock, after any push has completed without throwing.
        _is_user_premium = v
    }

    // Getter/Setter for property version
    @set:Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class,
    )
    var version: String
        get(): String {
            return _version
        }
        set(v) {
            // Same lock test as the other setters: true skips the script push, and null throws
            // through the !!.
            if (!locked.get()!!) {
                // Looks up the "$version" object, casts it, and uses it as the receiver for the
                // push below; it is closed after apply.
                js.get<V8Value>("\$version")!!.let { it as V8ValueObject }
                    .apply {
                        (v as Any as String).let {
                            // java.lang.String's superclass is Object, so the value goes through
                            // the when and its String branch wraps it as a V8 string. For example,
                            // "abc" reaches update as the JS string "abc".
                            val jsValue: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
                                (it as Any as ObservableState).js as V8Value
                            } else when (String::class as KClass<*>) {
                                Unit::class -> v8Runtime.createV8ValueUndefined()
                                V8Value::class -> it as Any as V8Value
                                V8ValueObject::class -> it as Any as V8ValueObject
                                String::class -> v8Runtime.createV8ValueString(it as Any as String)
                                Boolean::class -> v8Runtime.createV8ValueBoolean(v as Any as Boolean)
                                Int::class -> v8Runtime.createV8ValueInteger(it as Any as Int)
                                Double::class -> v8Runtime.createV8ValueDouble(it as Any as Double)
                                Float::class -> v8Runtime.createV8ValueDouble((it as Any as Float).toDouble())
                                else -> v8Runtime.globalObject.get<V8ValueObject>("JSON").use { j -> j.invoke<V8Value>(
                                    "parse",
                                    Json.encodeToString(String.serializer(), it),
                                )!! }
                            }
                            // Sends the converted string as the single argument to the script
                            // object's update method.
                            val result = invoke<V8Value>("update", jsValue)
                            // Convert the script's return value to the expected result type (Unit)
                            when (Unit::class as KClass<*>) {
                                // The when subject is Unit::class, so the update result is not
                                // converted and is only closed below.
                                Any::class -> Unit
                                Unit::class -> Unit
                                else -> {
                                    if (result.isNullOrUndefined) {
                                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                    }
                                    if (Unit::class.java.superclass == ObservableState::class.java) {
                                        val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                            .newInstance(null) as ObservableState
                                        instance.bridge(result as V8ValueObject)
                                        println("Created instance $instance")
                                        instance as Any as Unit
                                    } else when (Unit::class as KClass<*>) {
                                        String::class -> result.asString() as Any as Unit
                                        Boolean::class -> result.asBoolean() as Any as Unit
                                        Int::class -> result.asInt() as Any as Unit
                                        Double::class -> result.asDouble() as Any as Unit
                                        Float::class -> (result as V8ValueDouble).value.toFloat() as Any as Unit
                                        ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray()
                                            ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                            ?: (result as? V8ValueTypedArray)?.toBytes()) as Any as Unit
                                        V8ValueObject::class -> result as V8ValueObject as Any as Unit
                                        V8Value::class -> result as Any as Unit
                                        AppError::class -> AppError(
                                            (result as? V8ValueObject)?.getString("message") ?: result.toString()
                                        ) as Any as Unit
                                        else -> {
                                            if (result.isNullOrUndefined) {
                                                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                            }
                                            json.decodeFromString(Unit.serializer(), (result as V8ValueObject).toJsonString())
                                        }
                                    }
                                }
                            }
                            // Closes the result if present and then the argument, before the
                            // enclosing apply block closes the "$version" handle.
                            result?.close()
                            jsValue.close()
                        }
                    }.close()
            }
            // The Compose field changes last, so readers see the new version only after the push
            // succeeded or was skipped by the lock.
            _version = v
        }

// Each call converts its arguments to V8 values, invokes the script method of
// the same name and converts the result back to the declared return type.

    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Builds a one-slot argument array holding name converted to a V8 value, calls the script
     * function update_user_name on js, and returns the script's result handle.
     */
    fun update_user_name(
        name: String
    ): V8Value {
        val target = js as V8ValueObject
        // arrayOfNulls(1).apply fills slot 0 in place, and the spread operator then passes the
        // array's single element as the only argument.
        val value: V8Value = target.invoke("update_user_name", *arrayOfNulls<V8Value>(1).apply {
            val v8Runtime = target.v8Runtime
            set(0, if (String::class.java.superclass == ObservableState::class.java) {
                (name as ObservableState).js as V8Value?
            } else {
                // The branch is picked by the declared type String, so name is wrapped with
                // createV8ValueString.
                val nameClass: KClass<*> = String::class
                when (nameClass) {
                    Unit::class -> v8Runtime.createV8ValueUndefined()
                    V8Value::class -> name as V8Value
                    V8ValueObject::class -> name as V8ValueObject
                    String::class -> v8Runtime.createV8ValueString(name)
                    Boolean::class -> v8Runtime.createV8ValueBoolean(name as Boolean)
                    Int::class -> v8Runtime.createV8ValueInteger(name as Int)
                    Double::class -> v8Runtime.createV8ValueDouble(name as Double)
                    Float::class -> v8Runtime.createV8ValueDouble((name as Float).toDouble())
                    else -> (v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).invoke<V8Value>(
                        "parse", Json.encodeToString(name)
                    )!!
                }
            })
        })
        // resultClass is fixed to V8Value::class, so the outer when reaches else. A defined result
        // goes to the V8Value branch and is returned as is, because V8Value, a library class, does
        // not extend ObservableState. A null or undefined result makes the expression null, and
        // the final cast to V8Value then throws.
        val resultClass: KClass<*> = V8Value::class
        return when (resultClass) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> if (value != null && !value.isNullOrUndefined) {
                V8Value::class.java.superclass.let { superclass ->
                    if (superclass == ObservableState::class.java) {
                        val newBridge = V8Value::class.java.getDeclaredConstructor(
                            V8ValueObject::class.java
                        ).newInstance(
                            null
                        ) as ObservableState
                        newBridge.bridge(value as V8ValueObject)
                        println("Created instance ${newBridge}")
                        newBridge as V8Value
                    } else {
                        val valueClass: KClass<*> = V8Value::class
                        when (valueClass) {
                            String::class -> value.asString()
                            Boolean::class -> value.asBoolean()
                            Int::class -> value.asInt()
                            Double::class -> value.asDouble()
                            Float::class -> (value as V8ValueDouble).value.toFloat()
                            ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()
                            V8ValueObject::class -> value as V8ValueObject
                            // The script's own handle is returned without being closed here, so it
                            // stays open for the caller.
                            V8Value::class -> value
                            AppError::class -> {
                                val error = value as? V8ValueObject
                                AppError(error?.getString("message")
                                    ?: value.toString()
                                )
                            }

                            else -> {
                                run {
                                    if (value.isNullOrUndefined) return@run null
                                    val jsonString = (value as V8ValueObject).toJsonString()!!
                                    json.decodeFromString<V8Value>(jsonString)
                                }
                            }
                        }
                    }
                }
            } else null
        } as V8Value
    }

    /**
     * Calls the script function dev_random_avatar with no arguments and returns its result handle,
     * following the same result path as update_user_name.
     */
    fun dev_random_avatar(): V8Value {
        // Spreading an empty array means the script function is invoked with zero arguments.
        val value: V8Value = (js as V8ValueObject).invoke(
            "dev_random_avatar",
            *arrayOfNulls<V8Value>(0)
        )
        val resultClass: KClass<*> = V8Value::class
        // As in update_user_name, a defined result comes back unchanged through the V8Value
        // branch, while a null or undefined result fails at the final cast to V8Value.
        return when (resultClass) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> if (value != null && !value.isNullOrUndefined) {
                V8Value::class.java.superclass.let { superclass ->
                    if (superclass == ObservableState::class.java) {
                        val newBridge = V8Value::class.java.getDeclaredConstructor(
                            V8ValueObject::class.java
                        ).newInstance(
                            null
                        ) as ObservableState
                        newBridge.bridge(value as V8ValueObject)
                        println("Created instance ${newBridge}")
                        newBridge as V8Value
                    } else {
                        val valueClass: KClass<*> = V8Value::class
                        when (valueClass) {
                            String::class -> value.asString()
                            Boolean::class -> value.asBoolean()
                            Int::class -> value.asInt()
                            Double::class -> value.asDouble()
                            Float::class -> (value as V8ValueDouble).value.toFloat()
                            ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()

                            V8ValueObject::class -> value as V8ValueObject
                            V8Value::class -> value

                            AppError::class -> {
                                val error = value as? V8ValueObject
                                AppError(
                                    error?.getString("message")
                                        ?: value.toString()
                                )
                            }

                            else -> {
                                run {
                                    if (value.isNullOrUndefined) return@run null
                                    val jsonString = (value as V8ValueObject).toJsonString()!!
                                    json.decodeFromString<V8Value>(jsonString)
                                }
                            }

                        }
                    }
                }
            } else null
        } as V8Value
    }

    /**
     * Read-only view of the array delivered through the "$developer_settings" binding.
     */
    val developer_settings: Array<SettingsToggle>
        get() = _developer_settings

    /** Settings actions, handled by the JS core. */
    fun toggle_settings_shared_controls() = js.call<Unit>("toggle_settings_shared_controls")
    /**
     * Each of these actions passes only a function name to js.call with Unit as the type argument.
     * None of them writes a local field, so the Compose state changes only if the script later
     * delivers new values through bind.
     */
    fun toggle_settings_voice() = js.call<Unit>("toggle_settings_voice")
    fun show_report_issue() = js.call<Unit>("show_report_issue")
    fun delete_profile() = js.call<Unit>("delete_profile")
}
