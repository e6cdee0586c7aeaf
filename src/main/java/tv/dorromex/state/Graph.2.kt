/*
 * Mirrors settings, application and party state held in Kotlin against objects in a V8 JavaScript
 * runtime reached through Javet. Assigning settings or application converts the new value to a V8
 * value and passes it to the update function of the matching $settings or $application object on
 * js, then stores it in the backing field. While locked returns true, the JavaScript call is
 * skipped and only the field changes. The watch methods register through observables, and each
 * native callback id they receive is routed through the listen override, which checks its prefix
 * before delegating to ObservableState.
 */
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
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

open class Graph: ObservableState() {
    /**
     * Reads return the cached _settings without touching JavaScript; writes go through the setter
     * below, which can throw any of the listed Javet or reflection exceptions to Java callers.
     */
    var settings: SettingsState
        get() = _settings
        @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class,
            NoSuchMethodException::class, InvocationTargetException::class)
        set(v) {
            // locked.get() must not return null, since !! would throw NullPointerException; when
            // it returns true the JavaScript side is left as it is and only _settings is
            // reassigned at the end.
            if (!locked.get()!!) {
                // The $ is escaped so the key is the literal string $settings; a value that is not
                // a V8ValueObject, such as undefined, makes this cast throw ClassCastException
                // before anything changes.
                val target = js.get<V8Value>("\$settings") as V8ValueObject
                val runtime: V8Runtime = target.v8Runtime
                // The superclass check below compares only the direct superclass, so a
                // SettingsState that extends ObservableState directly passes its own js object,
                // while one deeper in a hierarchy falls through to the when on this class literal.
                val argType: KClass<*> = SettingsState::class
                // Convert the new value into its JavaScript form.
                val arg: V8Value = if (SettingsState::class.java.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else when (argType) {
                    // None of these literal classes equals SettingsState, so the when reaches its
                    // else branch, which serialises v to JSON text with kotlinx and has the
                    // runtime's JSON.parse rebuild it as a plain JavaScript value.
                    Unit::class -> runtime.createV8ValueUndefined()
                    V8Value::class -> v as Any as V8Value
                    V8ValueObject::class -> v as Any as V8ValueObject
                    String::class -> runtime.createV8ValueString(v as Any as String)
                    Boolean::class -> runtime.createV8ValueBoolean(v as Any as Boolean)
                    Int::class -> runtime.createV8ValueInteger(v as Any as Int)
                    Double::class -> runtime.createV8ValueDouble(v as Any as Double)
                    Float::class -> runtime.createV8ValueDouble((v as Any as Float).toDouble())
                    else -> runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(v))!!
                }
                // The converted value is the single argument to the JavaScript update method; an
                // exception raised there surfaces as a JavetException, and _settings keeps its old
                // value because its assignment comes later.
                val result = target.invoke<V8Value>("update", arg)
                val resultType: KClass<*> = Unit::class
                // Convert the JavaScript result back to the expected type (Unit here).
                when (resultType) {
                    // With resultType fixed at Unit::class this branch is the one taken, so
                    // whatever update returned is discarded and nothing is read back from
                    // JavaScript.
                    Any::class, Unit::class -> Unit
                    else -> {
                        if (result.isNullOrUndefined()) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        if (Unit::class.java.superclass == ObservableState::class.java) {
                            val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            instance.bridge(result as V8ValueObject)
                            println("Created instance $instance")
                            instance as Any as Unit
                        } else when (resultType) {
                            String::class -> (result.asString()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")) as Any as Unit
                            Boolean::class -> result.asBoolean() as Any as Unit
                            Int::class -> result.asInt() as Any as Unit
                            Double::class -> result.asDouble() as Any as Unit
                            Float::class -> (result as V8ValueDouble).value.toFloat() as Any as Unit
                            ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray()
                                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                ?: (result as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")) as Any as Unit
                            V8ValueObject::class -> result as V8ValueObject as Any as Unit
                            V8Value::class -> result as Any as Unit
                            AppError::class -> AppError((result as? V8ValueObject)?.getString("message")
                                ?: result.toString()) as Any as Unit
                            else -> {
                                if (result.isNullOrUndefined()) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                }
                                json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
                            }
                        }
                    }
                }
            }
            // Runs whether or not locked held, so once the setter returns normally the Kotlin copy
            // equals v.
            _settings = v
        }

    /**
     * Same round trip as settings, applied to AppState values and the $application object.
     */
    var application: AppState
        get() = _application
        @Throws(JavetException::class, IllegalAccessException::class, InstantiationException::class,
            NoSuchMethodException::class, InvocationTargetException::class)
        set(v) {
            // As with settings, locked decides only whether $application.update is called;
            // _application is assigned afterwards in both cases.
            if (!locked.get()!!) {
                val target = js.get<V8Value>("\$application") as V8ValueObject
                val runtime: V8Runtime = target.v8Runtime
                val argType: KClass<*> = AppState::class
                // Convert the new value into its JavaScript form.
                val arg: V8Value = if (AppState::class.java.superclass == ObservableState::class.java) {
                    (v as ObservableState).js
                } else when (argType) {
                    Unit::class -> runtime.createV8ValueUndefined()
                    V8Value::class -> v as Any as V8Value
                    V8ValueObject::class -> v as Any as V8ValueObject
                    String::class -> runtime.createV8ValueString(v as Any as String)
                    Boolean::class -> runtime.createV8ValueBoolean(v as Any as Boolean)
                    Int::class -> runtime.createV8ValueInteger(v as Any as Int)
                    Double::class -> runtime.createV8ValueDouble(v as Any as Double)
                    Float::class -> runtime.createV8ValueDouble((v as Any as Float).toDouble())
                    else -> runtime.globalObject.get<V8ValueObject>("JSON")
                        .invoke<V8Value>("parse", Json.encodeToString(v))!!
                }
                val result = target.invoke<V8Value>("update", arg)
                val resultType: KClass<*> = Unit::class
                // Convert the JavaScript result back to the expected type (Unit here).
                when (resultType) {
                    // Unit matches here as well, so the reply from $application.update is dropped.
                    Any::class, Unit::class -> Unit
                    else -> {
                        if (result.isNullOrUndefined()) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        if (Unit::class.java.superclass == ObservableState::class.java) {
                            val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            instance.bridge(result as V8ValueObject)
                            println("Created instance $instance")
                            instance as Any as Unit
                        } else when (resultType) {
                            String::class -> (result.asString()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")) as Any as Unit
                            Boolean::class -> result.asBoolean() as Any as Unit
                            Int::class -> result.asInt() as Any as Unit
                            Double::class -> result.asDouble() as Any as Unit
                            Float::class -> (result as V8ValueDouble).value.toFloat() as Any as Unit
                            ByteArray::class -> ((result as? V8ValueString)?.value?.toByteArray()
                                ?: (result as? V8ValueArrayBuffer)?.toBytes()
                                ?: (result as? V8ValueTypedArray)?.toBytes()
                                ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")) as Any as Unit
                            V8ValueObject::class -> result as V8ValueObject as Any as Unit
                            V8Value::class -> result as Any as Unit
                            AppError::class -> AppError((result as? V8ValueObject)?.getString("message")
                                ?: result.toString()) as Any as Unit
                            else -> {
                                if (result.isNullOrUndefined()) {
                                    throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                                }
                                json.decodeFromString<Unit>((result as V8ValueObject).toJsonString()!!)
                            }
                        }
                    }
                }
            }
            _application = v
        }

    /**
     * Read-only from outside, with no setter, so party changes only through _party.
     */
    val party: PartyState
        get() = _party

    /**
     * observables.watch receives const.others.observableId and a block given a native callback id;
     * that id becomes withBit for listen, so it has to start with the same prefix or the override
     * below throws. The returned UninstallableFeature is what callers keep to undo the watch.
     */
    fun watchSettings(callback: (settings: SettingsState) -> Unit): UninstallableFeature = observables.watch(const.others.observableId){nativeCallbackId, _ ->
        listen(withBit = nativeCallbackId) {
            // Each time the outer runner fires, it reads the current settings value, calls listen
            // on it and forwards every value that listener delivers to callback; the value handed
            // to the outer runner itself is not used.
            settings.listen {
                callback(it)
            }
        }
    }
    /**
     * Works like watchSettings but for application; the callback's parameter is named settings,
     * yet it receives AppState values.
     */
    fun watchApplication(callback: (settings: AppState) -> Unit): UninstallableFeature = observables.watch(const.others.observableId){nativeCallbackId, _ ->
        listen(withBit = nativeCallbackId) {
            application.listen {
                callback(it)
            }
        }
    }


    /**
     * Both watch methods register their runners through this override, so every listener on this
     * graph passes the prefix check.
     */
    override suspend fun listen(withBit: String, runner: ((value: Any) -> Unit)) {
        // A withBit without the prefix makes require throw IllegalArgumentException naming the
        // expected prefix, before anything is registered with super.
        require(withBit.startsWith(const.others.observableId)) { "Can only create listeners with bit type '${const.others.observableId}'."}
        return super.listen(withBit, runner)
    }

}
