/*
 * Mirrors a JavaScript app-state object running in a Javet V8 runtime as Kotlin properties that
 * Compose can observe, and carries calls across the boundary in both directions. An instance is
 * bridged either to an object handed to its constructor or to one that
 * CoreRuntime.construct_observable passes back, after which bind attaches each "$"-prefixed key to
 * a mutableStateOf backing field, so values delivered for those keys land in state that Compose
 * readers observe. Writable properties send a new value through that key's "update" function
 * unless locked reports true, then store it locally. The methods invoke same-named JS functions
 * and convert their results. The companion's register hooks "AppState" into CoreRuntime: it
 * creates an AppStateNative peer, records its id in the shared natives map and under "self", and
 * installs the Native callbacks that JS can call.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.interop.V8Runtime
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueInteger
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
import com.caoccao.javet.exceptions.JavetException
import java.lang.reflect.InvocationTargetException
import kotlin.reflect.KClass
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlin.text.Charsets
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import kotlin.reflect.full.primaryConstructor




/**
 * Open, so subclasses are possible, but several conversions below compare a class's direct
 * superclass with ObservableState, so they treat only direct subclasses of ObservableState as
 * bridged states.
 */
open class AppState : ObservableState {
    /**
     * This is the constructor that the reflective paths find with
     * getDeclaredConstructor(V8ValueObject::class.java), because a Kotlin V8ValueObject? parameter
     * maps to that Java type. Those paths pass null here and then call bridge themselves with the
     * real object.
     */
    constructor(value: V8ValueObject?) : super() {
        bridge(value)
    }

    // Creates the JS-side observable and bridges to it once it exists
    constructor() : super() {
        // javaClass is the runtime class, so a subclass passes its own simple name rather than
        // "AppState". Bridging happens only when the callback runs, and until then every property
        // getter returns the default of its backing field.
        CoreRuntime.construct_observable(javaClass.simpleName) { jsObj ->
            bridge(jsObj)
        }
    }

    // Backing state for Compose recomposition
    private var _picture_in_picture by mutableStateOf(false)
    /**
     * Null until a value arrives through bind. The public firebase_user property is read-only, so
     * this field is written only by its bind lambda.
     */
    private var _firebase_user by mutableStateOf<String?>(null)

    // Backing state for Compose recomposition
    private var _refresh_indicator by mutableStateOf(false)

    // Backing state for Compose recomposition
    private var _initialized by mutableStateOf(false)

    // Backing state for Compose recomposition
    private var _post_initialized_party_id by mutableStateOf<String?>(null)

    // Backing state for Compose recomposition
    private var _initialized_error by mutableStateOf<AppError?>(null)

    // Backing state for Compose recomposition
    private var _uid by mutableStateOf("")

    // Backing state for Compose recomposition
    private var _fcm by mutableStateOf<String?>(null)

    // Backing state for Compose recomposition
    private var _controls by mutableStateOf(true)

    // Backing state for Compose recomposition
    private var _is_backgrounded by mutableStateOf(false)

    /** Each field follows the JS store under its "$" key. */
    override fun bind(value: V8ValueObject) {
        // The "\$" escape makes each key a literal dollar sign followed by the field name, for
        // example "$picture_in_picture". Each lambda receives the converted value as its receiver
        // of the given type argument, and assigning it to a mutableStateOf field is what Compose
        // readers observe.
        bind<Boolean>("\$picture_in_picture") { _picture_in_picture = this }
        bind<String?>("\$firebase_user") { _firebase_user = this }
        bind<Boolean>("\$refresh_indicator") { _refresh_indicator = this }
        bind<Boolean>("\$initialized") { _initialized = this }
        bind<String?>("\$post_initialized_party_id") { _post_initialized_party_id = this }
        // The type argument is nullable, so a JS null can clear the error. How the value becomes
        // an AppError is left to the generic bind.
        bind<AppError?>("\$initialized_error") { _initialized_error = this }
        // Unlike firebase_user, fcm and post_initialized_party_id, this binding uses non-null
        // String, which matches the empty-string default of _uid.
        bind<String>("\$uid") { _uid = this }
        bind<String?>("\$fcm") { _fcm = this }
        bind<Boolean>("\$controls") { _controls = this }
        bind<Boolean>("\$is_backgrounded") { _is_backgrounded = this }
    }


    // Native peer with type narrowing
    val native: AppStateNative
        get() {
            // Reads the integer id that register's callback stores under "self". If "self" is
            // missing or not an integer, the cast fails with a ClassCastException.
            val self = js.get<V8Value>("self") as V8ValueInteger
            // The id indexes the shared CoreRuntime.natives map, so an id n that register wrote
            // maps back to the peer it stored under n. The cast relies on register storing an
            // AppStateNative there.
            return CoreRuntime.natives[self.value] as AppStateNative
        }

    /**
     * Written out step by step, the same pattern that refresh_indicator and controls reach through
     * the update helper.
     */
    var picture_in_picture: Boolean
        get() = _picture_in_picture
        set(v) {
            // When locked reports true, nothing is sent to JS and only the local field changes.
            // The !! throws if locked yields null.
            if (!locked.get()!!) {
                // use closes the fetched "$picture_in_picture" handle when the block ends,
                // including when update throws.
                js.get<V8Value>("\$picture_in_picture").use { state ->
                    val update = state as V8ValueObject
                    // For Boolean, toJsValue takes its Boolean branch, so true becomes a JS true.
                    // fromJsValue<Unit> returns Unit straight away without reading the result, and
                    // use closes that result.
                    update.invoke<V8Value>("update", toJsValue(v, update.v8Runtime)).use { result ->
                        fromJsValue<Unit>(result)
                    }
                }
            }
            // Runs after the JS call, whether or not the state is locked. If update throws, this
            // line is never reached and the old value stays.
            _picture_in_picture = v
        }

    /**
     * Read-only from Kotlin, so it changes only when its bind lambda runs.
     */
    val firebase_user: String?
        get() = _firebase_user

    /**
     * Stores whatever the update helper returns for "$refresh_indicator", not v directly, so the
     * local value follows that helper's result.
     */
    var refresh_indicator: Boolean
        get() = _refresh_indicator
        set(v) { _refresh_indicator = update("\$refresh_indicator", v) }

    /**
     * Defaults to true, unlike the other Boolean fields. Writes go through the same update helper
     * as refresh_indicator.
     */
    var controls: Boolean
        get() = _controls
        set(v) { _controls = update("\$controls", v) }

    /**
     * Read-only, and set only by its bind lambda. backgrounded() changes it only if the JS side
     * pushes a new "$is_backgrounded" value.
     */
    val is_backgrounded: Boolean
        get() = _is_backgrounded

    /**
     * Calls the JS "backgrounded" function with no arguments and discards what it returns.
     */
    fun backgrounded() {
        js.invoke<V8Value>("backgrounded", *emptyArray<V8Value>())
    }

    // Converts a Kotlin value into its JS representation
    private inline fun <reified T> toJsValue(value: T, runtime: V8Runtime): V8Value {
        // A value whose class directly extends ObservableState is passed by its existing js rather
        // than converted. For example, an AppState argument takes this path.
        if (T::class.java.superclass == ObservableState::class.java) {
            return (value as ObservableState).js
        }
        // For a nullable reified type, T::class is the non-null class, so String? still matches
        // the String branch.
        return when (T::class) {
            Unit::class -> runtime.createV8ValueUndefined()
            V8Value::class -> value as V8Value
            V8ValueObject::class -> value as V8ValueObject
            String::class -> runtime.createV8ValueString(value as String)
            Boolean::class -> runtime.createV8ValueBoolean(value as Boolean)
            Int::class -> runtime.createV8ValueInteger(value as Int)
            Double::class -> runtime.createV8ValueDouble(value as Double)
            Float::class -> runtime.createV8ValueDouble((value as Float).toDouble())
            else -> runtime.globalObject.get<V8ValueObject>("JSON")
                .invoke<V8Value>("parse", Json.encodeToString(value))!!
        }
    }

    // Converts a JS result back into the requested Kotlin type
    private inline fun <reified R> fromJsValue(result: V8Value): R {
        // Any and Unit return before the result is inspected at all, so a call whose result is
        // typed this way never fails on conversion.
        when (R::class) {
            Any::class -> return Unit as R
            Unit::class -> return Unit as R
        }
        // JS null and undefined both become Kotlin null, which only a nullable R can hold.
        if (result.isNullOrUndefined) {
            return null as R
        }
        // A direct ObservableState subclass is built through its V8ValueObject constructor with
        // null and then bridged to the returned object. This requires the result to be a
        // V8ValueObject and the class to declare such a constructor.
        if (R::class.java.superclass == ObservableState::class.java) {
            val instance = R::class.java
                .getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            instance.bridge(result as V8ValueObject)
            // Logs each reflectively created instance to standard output.
            println("Created instance $instance")
            return instance as R
        }
        // Primitive types use Javet's as-conversions. V8ValueObject and V8Value return the handle
        // itself, so ownership passes to the caller.
        return when (R::class) {
            String::class -> result.asString() as R
            Boolean::class -> result.asBoolean() as R
            Int::class -> result.asInt() as R
            Double::class -> result.asDouble() as R
            Float::class -> (result as V8ValueDouble).value.toFloat() as R
            // Tries three sources in turn. A JS string gives its UTF-8 bytes, so "hi" becomes
            // [104, 105]. An ArrayBuffer or typed array gives its contents. Any other value yields
            // null.
            ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                ?: (result as? V8ValueTypedArray)?.toBytes()) as R
            V8ValueObject::class -> result as V8ValueObject as R
            V8Value::class -> result as R
            // Takes the object's "message" property when the result is an object and the property
            // is present. Otherwise it uses the value's toString(), so a bare JS string becomes
            // the message.
            AppError::class -> AppError(
                (result as? V8ValueObject)?.getString("message") ?: result.toString()
            ) as R
            else -> {
                if (result.isNullOrUndefined) {
                    return null as R
                }
                // Decodes the object's JSON text with the imported json instance. Encoding in
                // toJsValue uses the default Json, so the two sides use different Json objects.
                json.decodeFromString<R>((result as V8ValueObject).toJsonString()!!)
            }
        }
    }


    /**
     * Setter written out in full. The value is converted as a Boolean, the JS "update" function is
     * called, the handles are released, and the local field is stored.
     */
    var initialized: Boolean
        get() = _initialized
        set(value) {
            // Push the new value to the JS-side binding unless the state is locked
            if (!locked.get()) {
                // Fetched without use, so it is closed explicitly at the end of the locked branch.
                val bindingValue = js.get<V8Value>("\$initialized")
                // Captured through also so that the argument built inside run can be closed after
                // the call.
                var arg: V8Value? = null
                // The argument is computed inline. java.lang.Boolean does not extend
                // ObservableState, so the chain reaches the Boolean branch, and false becomes a JS
                // false.
                val _result = (bindingValue as V8ValueObject).invoke<V8Value>("update",
                    kotlin.run {
                        // type is fixed to Boolean::class, so the dispatch below depends only on
                        // that constant, not on the runtime value.
                        val type = Boolean::class
                        if (type.java.superclass == ObservableState::class.java) {
                            value as ObservableState
                            value.js
                        }
                        else when (type) {
                            Unit::class -> bindingValue.v8Runtime.createV8ValueUndefined()
                            V8Value::class -> value as V8Value
                            V8ValueObject::class -> value as V8ValueObject
                            String::class -> bindingValue.v8Runtime.createV8ValueString(value as String)
                            Boolean::class -> bindingValue.v8Runtime.createV8ValueBoolean(value as Boolean)
                            Int::class -> bindingValue.v8Runtime.createV8ValueInteger(value as Int)
                            Double::class -> bindingValue.v8Runtime.createV8ValueDouble(value as Double)
                            Float::class -> bindingValue.v8Runtime.createV8ValueDouble((value as Float).toDouble())
                            else -> (bindingValue.v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).use { it.invoke<V8Value>("parse", Json.encodeToString(value)) }
                        }
                    }.also { arg = it }
                )
                // The expected result type is Unit, so the Unit branch matches and the value
                // returned from "update" is never read or converted.
                when(Unit::class) {
                    Any::class -> Unit
                    Unit::class -> Unit
                    else -> {
                        if (_result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        if (Unit::class.java.superclass == ObservableState::class.java)
                            (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
                                bridge(_result as V8ValueObject)
                                println("Created instance ${this}")
                            } as Unit
                        else when(Unit::class) {
                            String::class -> _result.asString()
                            Boolean::class -> _result.asBoolean()
                            Int::class -> _result.asInt()
                            Double::class -> _result.asDouble()
                            Float::class -> (_result as V8ValueDouble).value.toFloat()
                            ByteArray::class -> ((_result as? V8ValueString)?.value?.toByteArray() ?: (_result as? V8ValueArrayBuffer)?.toBytes() ?: (_result as? V8ValueTypedArray)?.toBytes())
                            V8ValueObject::class -> _result
                            V8Value::class -> _result
                            AppError::class -> {
                                val asObject: V8ValueObject? = (_result as? V8ValueObject)
                                val message : String? = (if (asObject == null) null else asObject.getString("message")) ?: _result.toString()
                                AppError(message!!)
                            }
                            else -> if (_result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>((_result as V8ValueObject).toJsonString())
                        }
                    }
                }
                // Releases the update result, then the argument, then the binding handle. If
                // invoke throws, the exception propagates and _initialized keeps its old value.
                _result?.close()
                arg?.close()
                bindingValue.close()
            }
            // Stored whether or not the state was locked, so a locked write still reaches Compose
            // readers.
            _initialized = value
        }
    /**
     * Same flow as initialized, but the value is nullable, so null needs its own branch before the
     * type dispatch.
     */
    var post_initialized_party_id: String?
        get() = _post_initialized_party_id
        set(value) {
            // Push the new value to the JS-side binding unless the state is locked
            if (!locked.get()) {
                val bindingValue = js.get<V8Value>("\$post_initialized_party_id")
                var arg: V8Value? = null
                val _result = (bindingValue as V8ValueObject).invoke<V8Value>("update",
                    kotlin.run {
                        val type = String::class
                        // A null party id is sent as a JS null, so update receives null rather
                        // than the string "null".
                        if (value == null) bindingValue.v8Runtime.createV8ValueNull()
                        else if (type.java.superclass == ObservableState::class.java) {
                                value as ObservableState
                                value.js
                        }
                        else when (type) {
                            Unit::class -> bindingValue.v8Runtime.createV8ValueUndefined()
                            V8Value::class -> value as V8Value
                            V8ValueObject::class -> value as V8ValueObject
                            String::class -> bindingValue.v8Runtime.createV8ValueString(value)
                            Boolean::class -> bindingValue.v8Runtime.createV8ValueBoolean(value as Boolean)
                            Int::class -> bindingValue.v8Runtime.createV8ValueInteger(value as Int)
                            Double::class -> bindingValue.v8Runtime.createV8ValueDouble(value as Double)
                            Float::class -> bindingValue.v8Runtime.createV8ValueDouble((value as Float).toDouble())
                            else -> (bindingValue.v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).use { it.invoke<V8Value>("parse", Json.encodeToString<String?>(value)) }
                        }
                    }.also { arg = it }
                )
                // As in initialized, the Unit branch matches and the update result is not
                // inspected.
                when(Unit::class) {
                    Any::class -> Unit
                    Unit::class -> Unit
                    else -> {
                        if (_result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        if (Unit::class.java.superclass == ObservableState::class.java)
                            (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState).apply {
                                bridge(_result as V8ValueObject)
                                println("Created instance ${this}")
                            } as Unit
                        else when(Unit::class) {
                            String::class -> _result.asString()
                            Boolean::class -> _result.asBoolean()
                            Int::class -> _result.asInt()
                            Double::class -> _result.asDouble()
                            Float::class -> (_result as V8ValueDouble).value.toFloat()
                            ByteArray::class -> ((_result as? V8ValueString)?.value?.toByteArray() ?: (_result as? V8ValueArrayBuffer)?.toBytes() ?: (_result as? V8ValueTypedArray)?.toBytes())
                            V8ValueObject::class -> _result
                            V8Value::class -> _result
                            AppError::class -> {
                                val asObject: V8ValueObject? = (_result as? V8ValueObject)
                                val message : String? = (if (asObject == null) null else asObject.getString("message")) ?: _result.toString()
                                AppError(message!!)
                            }
                            else -> if (_result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit") else json.decodeFromString<Unit>((_result as V8ValueObject).toJsonString())
                        }
                    }
                }
                // Handles are released after the call. The ?. on _result only tolerates a null
                // handle.
                _result?.close()
                arg?.close()
                bindingValue.close()
            }
            // Always stored locally afterwards, which includes clearing the field to null.
            _post_initialized_party_id = value
        }


    var initialized_error: AppError?
        get() = _initialized_error
        // Pushes the new value to the JS-side state unless the state is locked, then stores it locally.
        @Throws(
            JavetException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        set(v) {
            // The !! throws if locked yields null. When locked reports true, only the local field
            // changes.
            if (!locked.get()!!) {
                // The cast requires "$initialized_error" to hold a JS object. It is closed at the
                // end of the branch.
                val state = js.get<V8Value>("\$initialized_error") as V8ValueObject
                val runtime: V8Runtime = state.v8Runtime
                // null clears the JS error with a JS null before any type checks.
                val jsValue: V8Value = if (v == null) {
                    runtime.createV8ValueNull()
                } else if (AppError::class.java.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else {
                    // valueClass is AppError, which matches none of the listed classes, so a
                    // non-null error reaches the serialization branch below.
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
                        // Encodes with AppError's nullable serializer, then JSON.parse builds a JS
                        // object matching that serialized text. The JSON handle is closed by use.
                        val encoded = Json.encodeToString(AppError.serializer().nullable, v)
                        (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).use { it.invoke<V8Value>("parse", encoded)!! }
                    }
                }
                // Calls update with the converted error. resultClass is Unit, so the chain below
                // ends at the Unit branch without reading the response.
                val response = state.invoke<V8Value>("update", jsValue)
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
                // Closes the response, the argument and the state handle in that order. An
                // exception from update skips these lines and the local store.
                response?.close()
                jsValue.close()
                state.close()
            }
            // Compose readers of initialized_error see the new value even when the JS push was
            // skipped.
            _initialized_error = v
        }

    /**
     * Same structure as initialized_error, but the type is non-null String, so there is no null
     * branch.
     */
    var uid: String
        get() = _uid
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
                val state = js.get<V8Value>("\$uid") as V8ValueObject
                val runtime: V8Runtime = state.v8Runtime
                // java.lang.String does not extend ObservableState, so control goes to the class
                // chain, where the String branch creates a JS string.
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
                        // An empty string is sent as an empty JS string. It is not turned into
                        // null or undefined.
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
                        (runtime.globalObject.get<V8Value>("JSON") as V8ValueObject).use { it.invoke<V8Value>("parse", encoded)!! }
                    }
                }
                // The update result is matched against Unit and not read. The handles are closed
                // below on success.
                val response = state.invoke<V8Value>("update", jsValue)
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
                response?.close()
                jsValue.close()
                state.close()
            }
            // Stored locally after the push, or directly when the state is locked.
            _uid = v
        }

    /**
     * Like controls, it stores the update helper's result for "$fcm", here with a nullable String.
     */
    var fcm: String?
        get() = _fcm
        set(v) { _fcm = update("\$fcm", v) }


    /**
     * Calls the JS "foregrounded" function and returns its result handle unclosed, so closing it
     * is left to the caller.
     */
    fun foregrounded(): V8Value {
        val value: V8Value = (js as V8ValueObject).invoke("foregrounded", *emptyArray<V8Value>())
        // Converts the JS return value to the declared Kotlin return type
        val returnClass: KClass<*> = V8Value::class
        // returnClass is V8Value, so this check fails and the result must be neither null nor
        // undefined.
        val result: Any = if (returnClass == Any::class || returnClass == Unit::class) {
            Unit
        } else {
            // A JS function that returns nothing yields undefined here, and that makes this method
            // throw a NullPointerException.
            if (value.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
            }
            if (V8Value::class.java.superclass == ObservableState::class.java) {
                val state = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null as V8ValueObject?) as ObservableState
                state.bridge(value as V8ValueObject)
                println("Created instance $state")
                state
            } else {
                // With returnClass fixed to V8Value, the V8Value branch returns the handle
                // unchanged.
                when (returnClass) {
                    String::class -> value.asString()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toDouble().toFloat()
                    ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    V8ValueObject::class -> value as V8ValueObject
                    V8Value::class -> value
                    AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                    else -> {
                        if (value.isNullOrUndefined()) {
                            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                        }
                        json.decodeFromString<V8Value>((value as V8ValueObject).toJsonString())
                    }
                }
            }
        }
        return result as V8Value
    }

    /**
     * Same conversion as foregrounded, applied to the JS "initialize" function. An undefined
     * result throws a NullPointerException, and any other handle is returned for the caller to
     * close.
     */
    fun initialize(): V8Value {
        val value: V8Value = (js as V8ValueObject).invoke("initialize", *emptyArray<V8Value>())
        // Converts the JS return value to the declared Kotlin return type
        val returnClass: KClass<*> = V8Value::class
        // Unit and Any would skip conversion, but V8Value falls through to the null check and the
        // class dispatch.
        val result: Any = if (returnClass == Any::class || returnClass == Unit::class) {
            Unit
        } else {
            if (value.isNullOrUndefined()) {
                throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
            }
            if (V8Value::class.java.superclass == ObservableState::class.java) {
                val state = V8Value::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                    .newInstance(null as V8ValueObject?) as ObservableState
                state.bridge(value as V8ValueObject)
                println("Created instance $state")
                state
            } else {
                when (returnClass) {
                    String::class -> value.asString()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    Boolean::class -> value.asBoolean()
                    Int::class -> value.asInt()
                    Double::class -> value.asDouble()
                    Float::class -> (value as V8ValueDouble).value.toDouble().toFloat()
                    ByteArray::class -> (value as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                        ?: (value as? V8ValueArrayBuffer)?.toBytes()
                        ?: (value as? V8ValueTypedArray)?.toBytes()
                        ?: throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                    V8ValueObject::class -> value as V8ValueObject
                    // The V8Value branch is the one taken, so the result is exactly the handle
                    // that invoke returned.
                    V8Value::class -> value
                    AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString())
                    else -> {
                        if (value.isNullOrUndefined()) {
                            throw NullPointerException("null cannot be cast to non-null type com.caoccao.javet.values.V8Value")
                        }
                        json.decodeFromString<V8Value>((value as V8ValueObject).toJsonString())
                    }
                }
            }
        }
        return result as V8Value
    }

// Java-side facade of the JavaScript app state object.

    // Converts the argument to a V8 value, calls the JS method and maps its result back to Unit.
    fun display_error(error: String): Unit {
        val obj = js as V8ValueObject
        val v8Runtime: V8Runtime = obj.v8Runtime
        // String does not extend ObservableState, so the when below picks createV8ValueString. For
        // example, "oops" is passed as the JS string "oops".
        val arg: V8Value = if (String::class.java.superclass == ObservableState::class.java) {
            (error as Any as ObservableState).js as V8Value
        } else {
            val argClass: KClass<*> = String::class
            when (argClass) {
                Unit::class -> v8Runtime.createV8ValueUndefined()
                V8Value::class -> error as Any as V8Value
                V8ValueObject::class -> error as Any as V8ValueObject
                String::class -> v8Runtime.createV8ValueString(error)
                Boolean::class -> v8Runtime.createV8ValueBoolean(error as Any as Boolean)
                Int::class -> v8Runtime.createV8ValueInteger(error as Any as Int)
                Double::class -> v8Runtime.createV8ValueDouble(error as Any as Double)
                Float::class -> v8Runtime.createV8ValueDouble((error as Any as Float).toDouble())
                else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString(error))!!
            }
        }
        // Invokes the JS "display_error" function with the single converted argument.
        val result: V8Value = obj.invoke<V8Value>("display_error", arg)
        val returnClass: KClass<*> = Unit::class
        if (returnClass == Any::class) return
        // returnClass is Unit, so the method returns here without reading the result. The later
        // checks are reached only for other return classes.
        if (returnClass == Unit::class) return
        if (result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (Unit::class.java.superclass == ObservableState::class.java) {
            val constructor = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
            val instance = constructor.newInstance(null)
            (instance as ObservableState).bridge(result as V8ValueObject)
            println("Created instance $instance")
            return instance as Unit
        }
        if (returnClass == String::class) return result.asString() as Unit?
            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (returnClass == Boolean::class) return result.asBoolean() as Unit
        if (returnClass == Int::class) return result.asInt() as Unit
        if (returnClass == Double::class) return result.asDouble() as Unit
        if (returnClass == Float::class) return (result as V8ValueDouble).value.toFloat() as Unit
        if (returnClass == ByteArray::class) {
            return ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8) ?:
            (result as? V8ValueArrayBuffer)?.toBytes() ?:
            (result as? V8ValueTypedArray)?.toBytes())
                ?.let { it as Any as Unit }
                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        if (returnClass == V8ValueObject::class) return result as V8ValueObject as Unit
        if (returnClass == V8Value::class) return result as Unit

        if (returnClass == AppError::class) {
            val o = if (result is V8ValueObject) result else null
            val msg = o?.getString("message") ?: result.toString()
            return AppError(msg) as Unit
        }

        if (result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")

        // Decodes with the imported json instance, the same one fromJsValue uses for unknown
        // types.
        return json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
    }

    // Converts the argument to a V8 value (null for a missing uid), calls the JS method and maps its result back to Unit.
    fun firebase_on_sign_in_updated(uid: String?): Unit {
        val obj = js as V8ValueObject
        val v8Runtime: V8Runtime = obj.v8Runtime
        // A null uid becomes a JS null. A non-null uid goes through the same String dispatch as
        // display_error.
        val arg: V8Value = if (uid == null) {
            v8Runtime.createV8ValueNull()
        } else if (String::class.java.superclass == ObservableState::class.java) {
            (uid as Any as ObservableState).js as V8Value
        } else {
            val argClass: KClass<*> = String::class
            when (argClass) {
                Unit::class -> v8Runtime.createV8ValueUndefined()
                V8Value::class -> uid as Any as V8Value
                V8ValueObject::class -> uid as Any as V8ValueObject
                String::class -> v8Runtime.createV8ValueString(uid)
                Boolean::class -> v8Runtime.createV8ValueBoolean(uid as Any as Boolean)
                Int::class -> v8Runtime.createV8ValueInteger(uid as Any as Int)
                Double::class -> v8Runtime.createV8ValueDouble(uid as Any as Double)
                Float::class -> v8Runtime.createV8ValueDouble((uid as Any as Float).toDouble())
                else -> v8Runtime.globalObject.get<V8ValueObject>("JSON")
                    .invoke<V8Value>("parse", Json.encodeToString<String?>(uid))!!
            }
        }
        // Calls the JS "firebase_on_sign_in_updated" function with that argument. The Unit check
        // below makes the method return without reading the result.
        val result: V8Value = obj.invoke<V8Value>("firebase_on_sign_in_updated", arg)
        val returnClass: KClass<*> = Unit::class
        if (returnClass == Any::class) return
        if (returnClass == Unit::class) return
        if (result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (Unit::class.java.superclass == ObservableState::class.java) {
            val constructor = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
            val instance = constructor.newInstance(null)
            (instance as ObservableState).bridge(result as V8ValueObject)
            println("Created instance $instance")
            return instance as Unit
        }
        if (returnClass == String::class) return result.asString() as Unit?
            ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (returnClass == Boolean::class) return result.asBoolean() as Unit
        if (returnClass == Int::class) return result.asInt() as Unit
        if (returnClass == Double::class) return result.asDouble() as Unit
        if (returnClass == Float::class) return (result as V8ValueDouble).value.toFloat() as Unit
        if (returnClass == ByteArray::class) {
            return ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8) ?:
            (result as? V8ValueArrayBuffer)?.toBytes() ?:
            (result as? V8ValueTypedArray)?.toBytes())
                ?.let { it as Any as Unit }
                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        if (returnClass == V8ValueObject::class) return result as V8ValueObject as Unit
        if (returnClass == V8Value::class) return result as Unit

        if (returnClass == AppError::class) {
            val o = if (result is V8ValueObject) result else null
            val msg = o?.getString("message") ?: result.toString()
            return AppError(msg) as Unit
        }

        if (result.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")

        return json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
    }


    // Calls the script's handler and converts its result to the expected Unit type.
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Takes no arguments and passes an empty V8Value array to the JS function of the same name.
     */
    fun on_interstitial_ad_started() {
        val jsThis = this.js as V8ValueObject
        val returnValue: V8Value = jsThis.invoke("on_interstitial_ad_started", *emptyArray<V8Value>())

        // Matching Unit::class against itself returns Unit, so the JS return value is never
        // converted, and an undefined result does not throw.
        return when (Unit::class) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (returnValue.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type ${Unit::class.qualifiedName}")
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val observable = (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null as? V8ValueObject?) as ObservableState).apply {
                        bridge(returnValue as V8ValueObject)
                        println("Created instance $this")
                    }
                    observable as Unit
                } else if (Unit::class == String::class) returnValue.asString() as Unit
                else if (Unit::class == Boolean::class) returnValue.asBoolean() as Unit
                else if (Unit::class == Int::class) returnValue.asInt() as Unit
                else if (Unit::class == Double::class) returnValue.asDouble() as Unit
                else if (Unit::class == Float::class) (returnValue as V8ValueDouble).value.toFloat() as Unit
                else if (Unit::class == ByteArray::class) (((returnValue as? V8ValueString)?.value?.toByteArray())
                    ?: ((returnValue as? V8ValueArrayBuffer)?.toBytes())
                    ?: ((returnValue as? V8ValueTypedArray)?.toBytes())) as Unit
                else if (Unit::class == V8ValueObject::class) (returnValue as V8ValueObject) as Unit
                else if (Unit::class == V8Value::class) returnValue as Unit
                else if (Unit::class == AppError::class) {
                    val jsObject = returnValue as? V8ValueObject
                    val message = jsObject?.getString("message") ?: returnValue.toString()
                    AppError(message) as Unit
                } else {
                    if (returnValue.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type ${Unit::class.qualifiedName}")
                    }
                    (returnValue as V8ValueObject).toJsonString()!!.let { json.decodeFromString<Unit>(it) }
                }
            }
        }
    }

    // Calls the script's handler and converts its result to the expected Unit type.
    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Mirrors on_interstitial_ad_started for the JS "on_interstitial_ad_ended" function, with the
     * same Unit short-circuit.
     */
    fun on_interstitial_ad_ended() {
        val jsThis = this.js as V8ValueObject
        val returnValue: V8Value = jsThis.invoke("on_interstitial_ad_ended", *emptyArray<V8Value>())

        // Unit::class matches the Unit branch, so the method returns Unit whatever JS returned.
        return when (Unit::class) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                if (returnValue.isNullOrUndefined()) throw NullPointerException("null cannot be cast to non-null type ${Unit::class.qualifiedName}")
                if (Unit::class.java.superclass == ObservableState::class.java) {
                    val observable = (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                        .newInstance(null as? V8ValueObject?) as ObservableState).apply {
                        bridge(returnValue as V8ValueObject)
                        println("Created instance $this")
                    }
                    observable as Unit
                } else if (Unit::class == String::class) returnValue.asString() as Unit
                else if (Unit::class == Boolean::class) returnValue.asBoolean() as Unit
                else if (Unit::class == Int::class) returnValue.asInt() as Unit
                else if (Unit::class == Double::class) returnValue.asDouble() as Unit
                else if (Unit::class == Float::class) (returnValue as V8ValueDouble).value.toFloat() as Unit
                else if (Unit::class == ByteArray::class) (((returnValue as? V8ValueString)?.value?.toByteArray())
                    ?: ((returnValue as? V8ValueArrayBuffer)?.toBytes())
                    ?: ((returnValue as? V8ValueTypedArray)?.toBytes())) as Unit
                else if (Unit::class == V8ValueObject::class) (returnValue as V8ValueObject) as Unit
                else if (Unit::class == V8Value::class) returnValue as Unit
                else if (Unit::class == AppError::class) {
                    val jsObject = returnValue as? V8ValueObject
                    val message = jsObject?.getString("message") ?: returnValue.toString()
                    AppError(message) as Unit
                } else {
                    if (returnValue.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type ${Unit::class.qualifiedName}")
                    }
                    (returnValue as V8ValueObject).toJsonString()!!.let { json.decodeFromString<Unit>(it) }
                }
            }
        }
    }

	/**
	 * Each wrapper below forwards one JS call to a Native method. Only ShowNotificationCall reads
	 * its arguments; the rest ignore them and take the null array Javet hands over for a call
	 * without arguments.
	 */
	class SignInCall(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		/**
		 * The V8Value that firebase_sign_in produces goes back to JS as the call's result, so the
		 * Native implementation must create it in the runtime making the call.
		 */
		override fun call(v8Values: Array<out V8Value?>?): V8Value? = native.firebase_sign_in()
	}

	class SignOutCall(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(v8Values: Array<out V8Value?>?): V8Value? = native.firebase_sign_out()
	}

	class IdTokenCall(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(v8Values: Array<out V8Value?>?): V8Value? = native.firebase_id_token()
	}

	/**
	 * Wraps the Double from kronos_now_seconds as a JS number. It uses the shared
	 * CoreRuntime.runtime, and the !! throws if that runtime is null.
	 */
	class KronosNowSeconds(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(v8Values: Array<out V8Value?>?): V8Value? =
			CoreRuntime.runtime!!.createV8ValueDouble(native.kronos_now_seconds())
	}

	class ShowNotificationCall(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(vararg v8Values: V8Value?): V8Value? {
			// Argument 0 becomes the title and argument 1 the message, each through toString().
			// Fewer than two arguments makes the index throw, and a null entry becomes the text
			// "null".
			native.show_notification(v8Values[0].toString(), v8Values[1].toString())
			return null
		}
	}

	class ShowRequestReviewCall(private val native: Native) :
		IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(v8Values: Array<out V8Value?>?): V8Value? {
			native.show_request_review()
			return null
		}
	}

	class CheckIfUpdateIsSuggestedCall(private val native: Native) :
		IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(v8Values: Array<out V8Value?>?): V8Value? {
			// Returns the Native's V8Value directly to JS, like the sign-in wrappers. The
			// action-only wrappers around it return null instead.
			return native.check_if_update_is_suggested()
		}
	}

	class OpenChatCall(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(v8Values: Array<out V8Value?>?): V8Value? {
			native.open_chat()
			return null
		}
	}

	class OpenServicesCall(private val native: Native) :
		IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(v8Values: Array<out V8Value?>?): V8Value? {
			native.open_services()
			return null
		}
	}

	/**
	 * Static entry point that connects "AppState" objects created on the JS side to native peers.
	 */
	companion object {
		@Throws(JavetException::class)
		fun register() {
			// "AppState" is the same string that AppState's no-arg constructor passes to
			// construct_observable through javaClass.simpleName.
			CoreRuntime.register("AppState") { value, native ->
				// Creates the native peer, stores it under a new id and records that id on the JS object
				val state = AppStateNative::class.primaryConstructor!!.call(value) as ObservableState
				// Increment, store, then publish. The id written to "self" must already map to the
				// peer, because the native getter looks it up there. For example, a counter at n
				// becomes n+1, natives[n+1] holds the peer, and self is n+1.
				CoreRuntime.nativesId += 1
				CoreRuntime.natives[CoreRuntime.nativesId] = state
				value.set("self", CoreRuntime.nativesId)
				// Binds the cast peer to asn for the wrappers. AppStateNative must implement
				// AppState.Native, since each wrapper constructor takes a Native.
				when (val asn = state as AppStateNative) {
					else -> {
						// Each native.set installs a JS function under the given name, backed by
						// one wrapper. DirectCallNoThisAndResult matches the NoThisAndResult
						// interface that the wrappers implement, and every context carries the
						// same name "fn".
						native.set("firebase_sign_in", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								SignInCall(asn))))
						native.set("firebase_sign_out", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								SignOutCall(asn))))
						native.set("firebase_id_token", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								IdTokenCall(asn))))
						native.set("kronos_now_seconds", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								KronosNowSeconds(asn))))
						// This is the only installed function whose wrapper reads arguments, and
						// the JS caller must supply the title and the message.
						native.set("show_notification", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								ShowNotificationCall(asn))))
						native.set("show_request_review", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								ShowRequestReviewCall(asn))))
						native.set("check_if_update_is_suggested", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								CheckIfUpdateIsSuggestedCall(asn))))
						native.set("open_chat", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								OpenChatCall(asn))))
						// All nine functions are attached to the native object passed into this
						// callback, not to value itself.
						native.set("open_services", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								OpenServicesCall(asn))))
					}
				}
			}
		}
	}


	/**
	 * Contract that the peer must fulfil for the wrappers above. Methods that return a V8Value
	 * hand it straight back to JS, and the others return nothing to the caller.
	 */
	interface Native {
		/**
		 * JavetException is declared for the methods whose wrappers pass a V8Value back or that
		 * may call into the runtime.
		 */
		@Throws(JavetException::class)
		fun firebase_sign_in(): V8Value
		@Throws(JavetException::class)
		fun firebase_sign_out(): V8Value
		@Throws(JavetException::class)
		fun firebase_id_token(): V8Value
		/**
		 * Returned as a plain Double, which KronosNowSeconds turns into a JS number.
		 */
		fun kronos_now_seconds(): Double
		/**
		 * Receives the toString() forms of the first two JS arguments.
		 */
		fun show_notification(title: String, message: String)
		@Throws(JavetException::class)
		fun show_request_review()
		@Throws(JavetException::class)
		fun check_if_update_is_suggested(): V8Value
		fun open_chat()
		fun open_services()
	}
}
