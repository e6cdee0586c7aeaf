/*
 * Mirrors a JavaScript voice-call store, held in a V8 runtime through Javet, as Kotlin properties
 * backed by Compose snapshot state, so UI code can read users, connection, microphone, camera,
 * voice and error values and recompose when they change. Values flow in from JavaScript through
 * bind, which pairs each "$"-prefixed store key with a lambda that writes the matching private
 * field. Values flow out through the property setters, which push to the store's update function
 * unless the state is locked and then set the local field. The remaining methods invoke functions
 * of the same or a shorter name on the wrapped JavaScript object, and the companion's register
 * installs a factory that creates a VoiceStateNative, files it in CoreRuntime.natives under a
 * fresh id, and forwards JavaScript callbacks to it. The sink extension turns snapshot reads into
 * a coroutine that delivers each new value.
 */
package tv.dorromex.state

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json
import com.caoccao.javet.exceptions.JavetException
import kotlin.reflect.KClass
import com.caoccao.javet.interop.V8Runtime
import kotlin.text.Charsets
import kotlinx.serialization.builtins.nullable
import java.lang.reflect.InvocationTargetException
import androidx.compose.runtime.MutableState
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import kotlin.reflect.full.primaryConstructor
import tv.dorromex.runtime.Function
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Each public property reads a field backed by a MutableState, so a composable or snapshotFlow
 * that reads it is notified when bind or a setter changes it; the JavaScript object reached
 * through js is the other half of every property and method here.
 */
@Suppress("unused", "UNCHECKED_CAST", "UnusedImport", "LocalVariableName", "RedundantSuspendModifier", "KotlinRedundantDiagnosticSuppress")
open class VoiceState :
    tv.dorromex.runtime.ObservableState {

    /**
     * Wraps a JavaScript object that already exists by handing it to bridge; the nullable argument
     * is passed on as given.
     */
    constructor(delegate: V8ValueObject?) : super() {
        bridge(delegate)
    }

    constructor() : super() {
        // Asks the runtime to build the JavaScript object registered under the runtime class's
        // simple name, e.g. "VoiceState" for this class or the subclass's own name for a subclass,
        // and bridges the object it passes to the callback.
        CoreRuntime.construct_observable(this.javaClass.simpleName) { job: V8ValueObject -> this.bridge(job) }
    }

    val native: VoiceStateNative get() {
        // Reads the integer that register stored under "self" on the JavaScript object and looks
        // it up in CoreRuntime.natives; an object built without that factory has no such id, and a
        // missing entry makes the cast throw.
        return CoreRuntime.natives[(js.get("self") as V8ValueInteger).value] as VoiceStateNative
    }


    /**
     * Reading returns the snapshot-backed field; writing sends the whole map to the "$users" store
     * first and then replaces the local map.
     */
    var users: Map<String, VoiceUser>
        get() = _users
        set(value) {
            // While the state is locked, the JS side is not updated.
            if (!locked.get()!!) {
                // The store handle fetched here is closed at the end of this branch.
                val js = js.get("\$users") as V8ValueObject
                // Keeps the converted argument array so the value created for the call can be
                // closed after update returns.
                var args: Array<out V8Value?>? = null
                val result =
                    js.invoke<V8Value>(
                        "update",
                        *js.getV8Runtime().run {
                            // Map's superclass is not ObservableState and Map matches none of the
                            // listed classes, so the map goes through the last arm: kotlinx Json
                            // encodes it as an object of VoiceUser entries and the runtime's
                            // global JSON.parse turns that text into a plain JavaScript object,
                            // e.g. a map with the single key "a" becomes an object with one
                            // property "a"; the JSON global fetched for this is closed by use.
                            arrayOf(
                                (if (Map::class.java.superclass == tv.dorromex.runtime.ObservableState::class.java) {
                                    (value as tv.dorromex.runtime.ObservableState).js
                                } else when (Map::class) {
                                    Unit::class -> createV8ValueUndefined()
                                    V8Value::class -> value as V8Value
                                    V8ValueObject::class -> value as V8ValueObject
                                    String::class -> createV8ValueString(value as String)
                                    Boolean::class -> createV8ValueBoolean(value as Boolean)
                                    Int::class -> createV8ValueInteger(value as Int)
                                    Double::class -> createV8ValueDouble(value as Double)
                                    Float::class -> createV8ValueDouble((value as Float).toDouble())
                                    else -> (getGlobalObject().get("JSON") as V8ValueObject)
                                        .use { it.invoke<V8Value>(
                                            "parse",
                                            Json.encodeToString(
                                                MapSerializer(
                                                    String.serializer(),
                                                    VoiceUser.serializer()
                                                ), value
                                            )
                                        ) }
                                })
                            )
                        }.also { args = it }
                    ).use {
                        // The use block closes whatever update returned; since the class tested is
                        // Unit, the block yields Unit at the second test and the returned value is
                        // not converted.
                        return@use if (Unit::class == Any::class) Unit else if (Unit::class == Unit::class) Unit else if (it.isNullOrUndefined()) throw NullPointerException() else if (Unit::class.java.superclass == tv.dorromex.runtime.ObservableState::class.java) (Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as tv.dorromex.runtime.ObservableState).apply {
                            bridge(it as V8ValueObject)
                            println("Created instance ${this}")
                        } else when (Unit::class) {
                            String::class -> it.asString() ?: throw NullPointerException()
                            Boolean::class -> it.asBoolean()
                            Int::class -> it.asInt()
                            Double::class -> it.asDouble()
                            Float::class -> (it as V8ValueDouble).value!!.toFloat()
                            ByteArray::class -> (it as? V8ValueString)?.value?.toByteArray()
                                ?: (it as? V8ValueArrayBuffer)?.toBytes()
                                ?: (it as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException()

                            V8ValueObject::class -> it
                            V8Value::class -> it
                            AppError::class -> AppError(
                                ((it as? V8ValueObject)?.getString("message")
                                    ?: (it.toString()))
                            )

                            else -> if (it.isNullOrUndefined()) throw NullPointerException() else json.decodeFromString(
                                Unit.serializer(),
                                (it as V8ValueObject).toJsonString()
                            )
                        }
                    }
                // The parsed argument was created for this call and is closed here; the condition
                // keeps an ObservableState's own js object, which belongs to that state, from
                // being closed.
                if (Map::class.java.superclass != tv.dorromex.runtime.ObservableState::class.java) args?.get(0)?.close()
                // Releases the "$users" store handle once the call is done.
                js.close()
            }
            // The local map is set even while locked, so Kotlin readers see the new value either
            // way; if update throws, this line is not reached and the old map stays.
            _users = value
        }






    /**
     * Read-only from Kotlin: in this class only the "$connecting" binding writes the field.
     */
    val connecting: Boolean
        get() = _connecting

    /**
     * The setter stores whatever update returns for the "$microphone" key, so the local field
     * takes the value update hands back rather than v itself.
     */
    var microphone: Boolean
        get() = _microphone
        set(v) { _microphone = update("\$microphone", v) }
    /**
     * Same pattern as microphone, keyed by "$voice"; null is a valid value here.
     */
    var voice: Voice?
        get() = _voice
        set(v) { _voice = update("\$voice", v) }
    /**
     * Same pattern keyed by "$error", holding a nullable AppError.
     */
    var error: AppError?
        get() = _error
        set(v) { _error = update("\$error", v) }

    /** Each field follows the JS store under its "$" key. */
    override fun bind(value: V8ValueObject) {
        // The type argument of each bind call chooses how that store's value is read, e.g.
        // Map<String, VoiceUser> for "$users"; the lambda writes the private field, not the public
        // setter, so a change that came from JavaScript is not sent back through update.
        bind<Map<String, VoiceUser>>("\$users") { _users = this }
        // This binding is the only writer of the connecting field in this class, since connecting
        // has no setter.
        bind<Boolean>("\$connecting") { _connecting = this }
        bind<AppError?>("\$error") { _error = this }
        bind<Voice?>("\$voice") { _voice = this }
        bind<Boolean>("\$microphone") { _microphone = this }
        // Camera is bound like the others even though its setter is written out by hand rather
        // than through update.
        bind<Boolean>("\$camera") { _camera = this }
    }

    // Pushes the new value to the JS-side "$camera" store unless the state is locked,
    // then stores it locally either way
    @set:Throws(JavetException::class)
    var camera: Boolean
        get() = _camera
        set(v) {
        // Locked state blocks only the push to JavaScript, not the local write below.
        if (!locked.get()!!) {
            // The store is fetched fresh on each write and closed by the use block that follows.
            val cameraStore = js.get<V8Value>("\$camera") as V8ValueObject
            // The boolean created for the argument and the value update returns are both closed
            // inside the nested use blocks, so this write leaves no V8 handles open.
            cameraStore.use { cameraStore.v8Runtime.createV8ValueBoolean(v).use { a -> cameraStore.invoke<V8Value>("update", a)?.close() } }
        }
        // Setting the field after the JavaScript call means a throwing update leaves the old
        // camera value in place.
        _camera = v
    }

    /**
     * Invokes the script function with no arguments and ignores what it returns.
     */
    @Throws(JavetException::class)
    fun unmute_camera_not_premium() {
        (js as V8ValueObject).invoke<V8Value>("unmute_camera_not_premium", *emptyArray<V8Value>())
    }

/**
 * The annotation applies to the function below, which passes one boolean and returns nothing.
 */
@Suppress("unused")

    /**
     * Calls the script's microphone_permission_granted with [explicit] converted to a V8 value.
     */
    public fun microphone_permission_granted(explicit: Boolean) {
        // Both handles come from the wrapped object; the runtime is needed to create the argument
        // value.
        val jsObj = js as V8ValueObject
        val v8Runtime = jsObj.v8Runtime
        // The boxed Boolean class has Object, not ObservableState, as its superclass, so this test
        // fails and the argument goes through the when below.
        val explicit_jsVal: V8Value? = if (Boolean::class.javaObjectType.superclass == ObservableState::class.java) {
            (explicit as ObservableState).js as V8Value?
        } else {
            // Boolean matches its own arm, so, e.g., true becomes a JavaScript true created in
            // this runtime; the other arms and the JSON fallback do not apply to this parameter
            // type.
            val argClass: KClass<*> = Boolean::class
            when (argClass) {
                Unit::class -> v8Runtime.createV8ValueUndefined()
                V8Value::class -> explicit as V8Value
                V8ValueObject::class -> explicit as V8ValueObject
                String::class -> v8Runtime.createV8ValueString(explicit as String)
                Boolean::class -> v8Runtime.createV8ValueBoolean(explicit)
                Int::class -> v8Runtime.createV8ValueInteger(explicit as Int)
                Double::class -> v8Runtime.createV8ValueDouble(explicit as Double)
                Float::class -> v8Runtime.createV8ValueDouble((explicit as Float).toDouble())
                else -> (v8Runtime.globalObject.get<V8Value>("JSON") as V8ValueObject)
                    .invoke<V8Value>("parse", Json.encodeToString(Boolean.serializer(), explicit))!!
            }
        }
        // The !! throws NullPointerException if invoke returns null; otherwise the returned value
        // is only checked by the return-type logic below.
        val v8ValueSingle = jsObj.invoke<V8Value>("microphone_permission_granted", explicit_jsVal)!!
        // Unit results need no conversion of the returned value.
        val returnClass: KClass<*> = Unit::class
        // With Unit as the return class, the method returns here and leaves the JavaScript result
        // unconverted.
        when (returnClass) {
            Any::class -> return
            Unit::class -> return
        }
        if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (Unit::class.java.superclass == ObservableState::class.java) {
            val state = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            state.bridge(v8ValueSingle as V8ValueObject)
            println("Created instance $state")
            state as Unit
            return
        }

        @Suppress("UNCHECKED_CAST")
        when (returnClass) {
            String::class -> v8ValueSingle.asString() as Unit
            Boolean::class -> v8ValueSingle.asBoolean() as Unit
            Int::class -> v8ValueSingle.asInt() as Unit
            Double::class -> v8ValueSingle.asDouble() as Unit
            Float::class -> (v8ValueSingle as V8ValueDouble).value.toFloat() as Unit
            ByteArray::class -> ((v8ValueSingle as? V8ValueString)?.value?.toByteArray() ?: (v8ValueSingle as? V8ValueArrayBuffer)?.toBytes() ?: (v8ValueSingle as? V8ValueTypedArray)?.toBytes()) as Unit
            V8ValueObject::class -> v8ValueSingle as V8ValueObject as Unit
            V8Value::class -> v8ValueSingle as Unit
            AppError::class -> ((v8ValueSingle as? V8ValueObject)?.getString("message")?.let { AppError(it) } ?: AppError(v8ValueSingle.toString())) as Unit
            else -> {
                if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                val jsonString = (v8ValueSingle as V8ValueObject).toJsonString()
                json.decodeFromString(Unit.serializer(), jsonString)
            }
        }
    }

    /**
     * Calls the script's microphone_permission_denied with no arguments.
     */
    public fun microphone_permission_denied() {
        val jsObj = js as V8ValueObject
        // The !! throws if invoke hands back null; an undefined JavaScript result is still a
        // non-null V8Value and passes.
        val v8ValueSingle = jsObj.invoke<V8Value>("microphone_permission_denied", *emptyArray<V8Value>())!!
        // Unit results need no conversion of the returned value.
        val returnClass: KClass<*> = Unit::class
        // Returns at once because the return class is Unit, so the JavaScript result is not
        // converted.
        when (returnClass) {
            Any::class -> return
            Unit::class -> return
        }
        if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (Unit::class.java.superclass == ObservableState::class.java) {
            val state = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            state.bridge(v8ValueSingle as V8ValueObject)
            println("Created instance $state")
            state as Unit
            return
        }

        @Suppress("UNCHECKED_CAST")
        when (returnClass) {
            String::class -> v8ValueSingle.asString() as Unit
            Boolean::class -> v8ValueSingle.asBoolean() as Unit
            Int::class -> v8ValueSingle.asInt() as Unit
            Double::class -> v8ValueSingle.asDouble() as Unit
            Float::class -> (v8ValueSingle as V8ValueDouble).value.toFloat() as Unit
            ByteArray::class -> ((v8ValueSingle as? V8ValueString)?.value?.toByteArray() ?: (v8ValueSingle as? V8ValueArrayBuffer)?.toBytes() ?: (v8ValueSingle as? V8ValueTypedArray)?.toBytes()) as Unit
            V8ValueObject::class -> v8ValueSingle as V8ValueObject as Unit
            V8Value::class -> v8ValueSingle as Unit
            AppError::class -> ((v8ValueSingle as? V8ValueObject)?.getString("message")?.let { AppError(it) } ?: AppError(v8ValueSingle.toString())) as Unit
            else -> {
                if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                val jsonString = (v8ValueSingle as V8ValueObject).toJsonString()
                json.decodeFromString(Unit.serializer(), jsonString)
            }
        }
    }

    /**
     * Calls camera_permission_denied on the wrapped object with no arguments and returns nothing.
     */
    @Throws(JavetException::class)
    public fun camera_permission_denied() {
        val jsObj = js as V8ValueObject
        // Same non-null assertion as the other permission calls: a null from invoke throws here.
        val v8ValueSingle = jsObj.invoke<V8Value>("camera_permission_denied", *emptyArray<V8Value>())!!
        // Unit results need no conversion of the returned value.
        val returnClass: KClass<*> = Unit::class
        // The Unit return class ends the method right after the call.
        when (returnClass) {
            Any::class -> return
            Unit::class -> return
        }
        if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        if (Unit::class.java.superclass == ObservableState::class.java) {
            val state = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            state.bridge(v8ValueSingle as V8ValueObject)
            println("Created instance $state")
            state as Unit
            return
        }

        @Suppress("UNCHECKED_CAST")
        when (returnClass) {
            String::class -> v8ValueSingle.asString() as Unit
            Boolean::class -> v8ValueSingle.asBoolean() as Unit
            Int::class -> v8ValueSingle.asInt() as Unit
            Double::class -> v8ValueSingle.asDouble() as Unit
            Float::class -> (v8ValueSingle as V8ValueDouble).value.toFloat() as Unit
            ByteArray::class -> ((v8ValueSingle as? V8ValueString)?.value?.toByteArray() ?: (v8ValueSingle as? V8ValueArrayBuffer)?.toBytes() ?: (v8ValueSingle as? V8ValueTypedArray)?.toBytes()) as Unit
            V8ValueObject::class -> v8ValueSingle as V8ValueObject as Unit
            V8Value::class -> v8ValueSingle as Unit
            AppError::class -> ((v8ValueSingle as? V8ValueObject)?.getString("message")?.let { AppError(it) } ?: AppError(v8ValueSingle.toString())) as Unit
            else -> {
                if (v8ValueSingle.isNullOrUndefined) throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                val jsonString = (v8ValueSingle as V8ValueObject).toJsonString()
                json.decodeFromString(Unit.serializer(), jsonString)
            }
        }
    }

/**
 * Bridge calls that invoke JavaScript functions for camera permission and
 * voice connection, converting results back into Kotlin values.
 */

    /**
     * Calls the JS function camera_permission_granted with no arguments on this state's JS object.
     * js must return a V8ValueObject, or the cast throws.
     */
    fun camera_permission_granted(): Unit {
        // The local val shadows the js property for the rest of the method.
        val js = js as V8ValueObject
        // Passes an empty argument list to the JavaScript function of the same name.
        val result: V8Value = js.invoke("camera_permission_granted", *arrayOf<V8Value>())
        // Convert the JS result to the Kotlin return type
        val returnClass: KClass<*> = Unit::class
        if (returnClass == Any::class) return Unit
        // The first test is false and this one is true, so the method always returns Unit right
        // after the call.
        if (returnClass == Unit::class) return Unit
        if (result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        if (returnClass.java.superclass == ObservableState::class.java) {
            val state = returnClass.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            state.bridge(result as V8ValueObject)
            println("Created instance $state")
            return state as Unit
        }
        if (returnClass == String::class) return result.asString() as Unit
        if (returnClass == Boolean::class) return result.asBoolean() as Unit
        if (returnClass == Int::class) return result.asInt() as Unit
        if (returnClass == Double::class) return result.asDouble() as Unit
        if (returnClass == Float::class) return (result as V8ValueDouble).value.toFloat() as Unit
        if (returnClass == ByteArray::class) {
            return ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
        }
        if (returnClass == V8ValueObject::class) return result as V8ValueObject as Unit
        if (returnClass == V8Value::class) return result as Unit
        if (returnClass == AppError::class) {
            return AppError((result as? V8ValueObject)?.getString("message") ?: result.toString()) as Unit
        }
        if (result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        json.decodeFromString(Unit.serializer(), (result as V8ValueObject).toJsonString()!!)
    }

    /**
     * Calls the JavaScript function "connect", not "native_connect", passing voice converted to a
     * V8 value.
     */
    fun native_connect(voice: Voice?): Unit {
        val js = js as V8ValueObject
        val v8Runtime: V8Runtime = js.v8Runtime
        // Convert the Kotlin argument to a JS value
        val voiceClass: KClass<*> = Voice::class
        // A null voice becomes JavaScript null; otherwise, if Voice's superclass is
        // ObservableState its own js object is passed, and if not, Voice matches none of the
        // primitive or V8 classes, so it is encoded with the nullable Voice serializer and rebuilt
        // by JSON.parse.
        val arg: V8Value? =
            if (voice == null) v8Runtime.createV8ValueNull()
            else if (voiceClass.java.superclass == ObservableState::class.java) (voice as ObservableState).js as V8Value?
            else if (voiceClass == Unit::class) v8Runtime.createV8ValueUndefined()
            else if (voiceClass == V8Value::class) voice as V8Value
            else if (voiceClass == V8ValueObject::class) voice as V8ValueObject
            else if (voiceClass == String::class) v8Runtime.createV8ValueString(voice as String)
            else if (voiceClass == Boolean::class) v8Runtime.createV8ValueBoolean(voice as Boolean)
            else if (voiceClass == Int::class) v8Runtime.createV8ValueInteger(voice as Int)
            else if (voiceClass == Double::class) v8Runtime.createV8ValueDouble(voice as Double)
            else if (voiceClass == Float::class) v8Runtime.createV8ValueDouble((voice as Float).toDouble())
            else v8Runtime.globalObject.get<V8ValueObject>("JSON")
                .invoke<V8Value>("parse", Json.encodeToString(Voice.serializer().nullable, voice))!!
        // The argument array holds exactly one element, the converted voice or JavaScript null.
        val result: V8Value = js.invoke("connect", *arrayOf(arg))
        // Convert the JS result to the Kotlin return type
        val returnClass: KClass<*> = Unit::class
        if (returnClass == Any::class) return Unit
        // The return class is Unit, so connect's result is dropped here.
        if (returnClass == Unit::class) return Unit
        if (result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        if (returnClass.java.superclass == ObservableState::class.java) {
            val state = returnClass.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null) as ObservableState
            state.bridge(result as V8ValueObject)
            println("Created instance $state")
            return state as Unit
        }
        if (returnClass == String::class) return result.asString() as Unit
        if (returnClass == Boolean::class) return result.asBoolean() as Unit
        if (returnClass == Int::class) return result.asInt() as Unit
        if (returnClass == Double::class) return result.asDouble() as Unit
        if (returnClass == Float::class) return (result as V8ValueDouble).value.toFloat() as Unit
        if (returnClass == ByteArray::class) {
            return ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
        }
        if (returnClass == V8ValueObject::class) return result as V8ValueObject as Unit
        if (returnClass == V8Value::class) return result as Unit
        if (returnClass == AppError::class) {
            return AppError((result as? V8ValueObject)?.getString("message") ?: result.toString()) as Unit
        }
        if (result.isNullOrUndefined()) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        json.decodeFromString(Unit.serializer(), (result as V8ValueObject).toJsonString()!!)
    }

// The native_* methods call the function of the same name on the wrapped
// JavaScript object and convert its result to the method's return type.

    fun native_toggleMicrophone() {
        // Invokes "toggleMicrophone" with no arguments; the result is only used by the type
        // dispatch below.
        val result: V8Value = (js as V8ValueObject).invoke("toggleMicrophone", *emptyArray<V8Value>())

        // Unit::class matches the second arm, so the expression is Unit and the method returns
        // after the call.
        return when (Unit::class) {
            Any::class -> Unit
            Unit::class -> Unit
            else -> {
                // The null-or-undefined check sits only in the else branch, so with Unit as the
                // type it does not run.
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

    @Throws(
        JavetException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun native_toggleCamera() {
        // Invokes "toggleCamera" with no arguments on the wrapped object.
        val result: V8Value = (js as V8ValueObject).invoke("toggleCamera", *emptyArray<V8Value>())

        // The Unit arm matches, so this yields Unit and the JavaScript result is not converted.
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

    fun native_unmute() {
        // Invokes the script's "unmute" with no arguments; the method name drops the native_
        // prefix when calling JavaScript.
        val result: V8Value = (js as V8ValueObject).invoke("unmute", *emptyArray<V8Value>())

        // As in the toggle methods, the Unit arm is taken and the expression is Unit.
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

/*
 * The native mute, camera mute and camera unmute calls invoke a JavaScript bridge method
 * and convert its result into the expected return type.
 */

    // Native methods
    fun native_mute() {
        // The catch rethrows the same throwable, so callers see exceptions from invoke or the
        // casts unchanged.
        try {
            val receiver = js as V8ValueObject
            // An array of zero nulls means the JavaScript "mute" function is called with no
            // arguments.
            val result = receiver.invoke<V8Value>("mute", *arrayOfNulls<V8Value>(0))
            val type: KClass<*> = Unit::class
            if (type == Any::class) {
                return result as Unit
            }
            // The type is Unit, so the method returns here without looking at result.
            if (type == Unit::class) {
                return
            }
            // This null-or-undefined check comes after the Unit return, so a mute that returns
            // undefined does not throw.
            if (result == null || result.isNullOrUndefined) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
            }
            if (Unit::class.java.superclass == ObservableState::class.java) {
                @Suppress("UNCHECKED_CAST")
                val nested = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
                @Suppress("UNCHECKED_CAST")
                nested.bridge(result as V8ValueObject)
                println("Created instance $nested")
                return nested as Unit
            }
            when (type) {
                String::class -> result.asString() as Unit
                Boolean::class -> result.asBoolean() as Unit
                Int::class -> result.asInt() as Unit
                Double::class -> result.asDouble() as Unit
                Float::class -> ((result as V8ValueDouble).value as Number).toDouble().toFloat() as Unit
                ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                    ?: (result as? V8ValueArrayBuffer)?.toBytes()
                    ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
                V8ValueObject::class -> (result as V8ValueObject) as Unit
                V8Value::class -> result as Unit
                AppError::class -> {
                    val obj = result as? V8ValueObject
                    val message = obj?.getString("message") ?: result.toString()
                    AppError(message) as Unit
                }
                else -> {
                    if (result.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    }
                    @Suppress("UNCHECKED_CAST")
                    val jsonString = (result as V8ValueObject).toJsonString()
                    json.decodeFromString<Unit>(jsonString)
                }
            }
        } catch (e: Throwable) {
            // Rethrows without wrapping, keeping the original exception type and stack trace.
            throw e
        }
    }

    /**
     * Calls "muteCamera" on the wrapped object with no arguments and returns nothing.
     */
    fun native_muteCamera() {
        val receiver = js as V8ValueObject
        // Passing a zero-length array gives the JavaScript function no arguments.
        val result = receiver.invoke<V8Value>("muteCamera", *arrayOfNulls<V8Value>(0))
        val type: KClass<*> = Unit::class
        if (type == Any::class) {
            return result as Unit
        }
        // Returns at once because the type is Unit.
        if (type == Unit::class) {
            return
        }
        if (result == null || result.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        if (Unit::class.java.superclass == ObservableState::class.java) {
            @Suppress("UNCHECKED_CAST")
            val nested = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            @Suppress("UNCHECKED_CAST")
            nested.bridge(result as V8ValueObject)
            println("Created instance $nested")
            return nested as Unit
        }
        when (type) {
            String::class -> result.asString() as Unit
            Boolean::class -> result.asBoolean() as Unit
            Int::class -> result.asInt() as Unit
            Double::class -> result.asDouble() as Unit
            Float::class -> ((result as V8ValueDouble).value as Number).toDouble().toFloat() as Unit
            ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
            V8ValueObject::class -> (result as V8ValueObject) as Unit
            V8Value::class -> result as Unit
            AppError::class -> {
                val obj = result as? V8ValueObject
                val message = obj?.getString("message") ?: result.toString()
                AppError(message) as Unit
            }
            else -> {
                if (result.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                @Suppress("UNCHECKED_CAST")
                val jsonString = (result as V8ValueObject).toJsonString()
                json.decodeFromString<Unit>(jsonString)
            }
        }
    }

    /**
     * Calls "unmuteCamera" on the wrapped object with no arguments and returns nothing.
     */
    fun native_unmuteCamera() {
        val receiver = js as V8ValueObject
        // The zero-length array means no arguments reach the JavaScript function.
        val result = receiver.invoke<V8Value>("unmuteCamera", *arrayOfNulls<V8Value>(0))
        val type: KClass<*> = Unit::class
        if (type == Any::class) {
            return result as Unit
        }
        // Unit type, so the method ends here without converting result.
        if (type == Unit::class) {
            return
        }
        if (result == null || result.isNullOrUndefined) {
            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
        }
        if (Unit::class.java.superclass == ObservableState::class.java) {
            @Suppress("UNCHECKED_CAST")
            val nested = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java).newInstance(null) as ObservableState
            @Suppress("UNCHECKED_CAST")
            nested.bridge(result as V8ValueObject)
            println("Created instance $nested")
            return nested as Unit
        }
        when (type) {
            String::class -> result.asString() as Unit
            Boolean::class -> result.asBoolean() as Unit
            Int::class -> result.asInt() as Unit
            Double::class -> result.asDouble() as Unit
            Float::class -> ((result as V8ValueDouble).value as Number).toDouble().toFloat() as Unit
            ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray(Charsets.UTF_8)
                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                ?: (result as? V8ValueTypedArray)?.toBytes()) as Unit
            V8ValueObject::class -> (result as V8ValueObject) as Unit
            V8Value::class -> result as Unit
            AppError::class -> {
                val obj = result as? V8ValueObject
                val message = obj?.getString("message") ?: result.toString()
                AppError(message) as Unit
            }
            else -> {
                if (result.isNullOrUndefined) {
                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                }
                @Suppress("UNCHECKED_CAST")
                val jsonString = (result as V8ValueObject).toJsonString()
                json.decodeFromString<Unit>(jsonString)
            }
        }
    }


    /**
     * Each private field below is a property view over its own MutableState, so reads are tracked
     * by Compose snapshots and writes notify readers; users starts as an empty map until bind
     * delivers one.
     */
    private val _usersDelegate: MutableState<Map<String, VoiceUser>> = mutableStateOf(emptyMap())
    private var _users: Map<String, VoiceUser>
        get() = _usersDelegate.value
        set(value) { _usersDelegate.value = value }
    /**
     * False until the "$connecting" binding stores a value.
     */
    private val _connectingDelegate: MutableState<Boolean> = mutableStateOf(false)
    private var _connecting: Boolean
        get() = _connectingDelegate.value
        set(value) { _connectingDelegate.value = value }
    /**
     * No error until "$error" delivers one or the error setter runs.
     */
    private val _errorDelegate: MutableState<AppError?> = mutableStateOf(null)
    private var _error: AppError?
        get() = _errorDelegate.value
        set(value) { _errorDelegate.value = value }
    /**
     * No voice until bound or set.
     */
    private val _voiceDelegate: MutableState<Voice?> = mutableStateOf(null)
    private var _voice: Voice?
        get() = _voiceDelegate.value
        set(value) { _voiceDelegate.value = value }
    /**
     * Microphone starts off until the store or a write says otherwise.
     */
    private val _microphoneDelegate: MutableState<Boolean> = mutableStateOf(false)
    private var _microphone: Boolean
        get() = _microphoneDelegate.value
        set(value) { _microphoneDelegate.value = value }
    /**
     * Camera starts off; the camera setter and the "$camera" binding are the writers.
     */
    private val _cameraDelegate: MutableState<Boolean> = mutableStateOf(false)
    private var _camera: Boolean
        get() = _cameraDelegate.value
        set(value) { _cameraDelegate.value = value }
    /**
     * Its method names match the JavaScript callbacks that register installs and the functions the
     * native_* methods invoke, e.g. connect taking a nullable Voice and returning nothing.
     */
    interface Native {
        @Throws(JavetException::class)
        fun connect(voice: Voice?): Unit
        fun toggleMicrophone(): Unit
        @Throws(JavetException::class)
        fun toggleCamera(): Unit
        fun unmute(): Unit
        fun mute(): Unit
        @Throws(JavetException::class)
        fun muteCamera(): Unit
        @Throws(JavetException::class)
        fun unmuteCamera(): Unit
    }
    /**
     * Holds the one entry point that installs the VoiceState factory into the runtime.
     */
    companion object {
        @Throws(JavetException::class)
        fun register() {
            // Registers under the literal name "VoiceState"; the lambda receives the new
            // JavaScript state object and ctor, and runs once per object the runtime builds.
            CoreRuntime.register("VoiceState") { state, ctor ->
                val obj = VoiceStateNative::class.primaryConstructor!!.call(state) as ObservableState
                // The JS object keeps the id under which the native instance is stored
                CoreRuntime.nativesId++
                CoreRuntime.natives[CoreRuntime.nativesId] = obj
                // Writing the id onto the JavaScript object is what lets the native getter find
                // this instance again.
                state.set("self", CoreRuntime.nativesId)
                // The same instance backs every callback set below, so all of them act on one
                // native object.
                val vsn = obj as VoiceStateNative
                // Each ctor entry wraps a Kotlin lambda in Function and forwards to the same-named
                // method on vsn; connect takes a non-null Voice here.
                ctor.set("connect", Function { voice: Voice -> vsn.connect(voice) })
                // The remaining six callbacks take no arguments and return Unit.
                ctor.set("toggleMicrophone", Function<Unit> { vsn.toggleMicrophone() })
                ctor.set("toggleCamera", Function<Unit> { vsn.toggleCamera() })
                ctor.set("unmute", Function<Unit> { vsn.unmute() })
                ctor.set("mute", Function<Unit> { vsn.mute() })
                ctor.set("muteCamera", Function<Unit> { vsn.muteCamera() })
                ctor.set("unmuteCamera", Function<Unit> { vsn.unmuteCamera() })
            }
        }
    }
}

/**
 * Observes the snapshot state read by [block] and passes each new result to [value].
 * When [initial] is false, the current result is skipped and only later changes are delivered.
 */
fun <T> CoroutineScope.sink(
    block: () -> T,
    initial: Boolean = true,
    value: (T) -> Unit,
) {
    // Collection runs in a coroutine of the receiver scope and lasts until that scope is
    // cancelled, since snapshotFlow does not complete by itself.
    launch {
        // snapshotFlow emits the current result of block and then each new result when snapshot
        // state it read changes and the result differs; drop(1) removes the first emission, so
        // with initial false and microphone starting false, value is first called when microphone
        // becomes true.
        if (initial) snapshotFlow { block() }.collect(value)
        else snapshotFlow { block() }.drop(1).collect(value)
    }
}
