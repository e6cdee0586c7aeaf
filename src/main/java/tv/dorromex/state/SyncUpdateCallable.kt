/*
 * Routes a JavaScript callback into the native sync state. The V8 engine hands over one argument,
 * which becomes a Sync and is passed to SyncedPlayerNative.updated_sync. A Sync subclassing
 * ObservableState is created by reflection and bridged to the JS object. Any other target is
 * matched by class, with a JSON decode as the final fallback. The caller gets undefined back.
 */
package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json
import kotlin.reflect.KClass

/**
 * The state reference is fixed at construction, and every invocation from JavaScript updates that
 * same object; no this-receiver is supplied.
 */
class SyncUpdateCallable(private val state: SyncedPlayerNative) : IJavetDirectCallable.NoThisAndResult<Exception> {
    @Throws(JavetException::class)
    override fun call(vararg values: V8Value?): V8Value? {
        // Requires CoreRuntime to already hold a runtime, since the assertion throws when it is
        // null.
        val runtime = CoreRuntime.runtime!!
        return runtime.run {
            // Reads just the first argument. An empty argument list throws an index error, and
            // later arguments are dropped.
            val sync = values.toList()[0]
            // Converts the incoming JS value into a Sync instance
            val new = sync.let {
    val type: KClass<*> = Sync::class
    var self: Sync?

    if (it is Any && !it.isNullOrUndefined()) {
    self = if (type == Any::class) {
        Unit as Sync
    } else if (type == Unit::class) {
        Unit as Sync
    } else {
        // Checks the immediate superclass only, so a Sync whose ObservableState ancestor is
        // further up does not take this route.
        if (Sync::class.java.superclass == ObservableState::class.java) {
            // The constructor that takes a V8ValueObject receives null, and bridge then binds the
            // JS object. A JS primitive fails the cast on the bridge line.
            Sync::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                .newInstance(null)
        .let(ObservableState::class.java::cast)
            .apply {
                bridge(it as V8ValueObject)
            }
                .apply { println("Created instance ${this}") }
                .let { Sync::class.java.cast(it) }
        } else {
            // Conditions are tried in order. With Sync as the target, none of the class tests are
            // true, so a non-null value ends in the JSON branch.
            when (true) {
                type == String::class -> {
                    it.asString() as Sync
                }
                type == Boolean::class -> {
                    it.asBoolean() as Sync
                }
                type == Int::class -> {
                    it.asInt() as Sync
                }
                type == Double::class -> {
                    it.asDouble() as Sync
                }
                type == Float::class -> {
                    (it as  V8ValueDouble).value.toFloat() as Sync
                }
                type == ByteArray::class -> {
                    (it as? V8ValueString)?.value?.toByteArray() ?: (it as? V8ValueArrayBuffer)?.toBytes() ?: (it as? V8ValueTypedArray)?.toBytes()
                }
                type == V8ValueObject::class -> {
                    it as V8ValueObject
                }
                type == V8Value::class -> { 
                    it
                }
                type == AppError::class -> {
                     AppError((it as? V8ValueObject)?.getString("message") ?: it.toString())
                }
                // The following branch serialises the object to JSON inside the engine and decodes
                // it with the shared json instance. A non-object value fails the cast, and JSON
                // not matching Sync throws during decoding.
                it.isNullOrUndefined() -> null
                else -> json.decodeFromString(Sync.serializer().nullable, (it as V8ValueObject).toJsonString())
            } as Sync?
        }
    }
    } else self = null
    self
}
            // The state is updated first, so an exception here leaves no return value created.
            state.updated_sync(new)
            val undefined = Unit
            val resultType: KClass<*> = Unit::class
            // Converts the Unit result back into a JS value
val res = 
    if (Unit::class.java.superclass == ObservableState::class.java) { (undefined as ObservableState).js as V8Value }
    else
            when (true) {
                
                // resultType is always Unit here, so the engine's undefined value is what
                // JavaScript receives.
                resultType == Unit::class -> {
                     runtime.createV8ValueUndefined()
                }
                
                resultType == V8Value::class -> {
                    undefined as V8Value
                }
                resultType == V8ValueObject::class -> {
                    undefined as V8ValueObject
                }
                resultType == String::class -> {
                    runtime.createV8ValueString( undefined as String )
                }
                resultType == Boolean::class -> {
                    runtime.createV8ValueBoolean( undefined as Boolean )
                }
                resultType == Int::class -> {
                    runtime.createV8ValueInteger( undefined as Int )
                }
                resultType == Double::class -> {
                    runtime.createV8ValueDouble( undefined as Double )
                }
                resultType == Float::class -> {
                    runtime.createV8ValueDouble( (undefined as Float).toDouble() )
                }
                else -> runtime.globalObject.get<V8ValueObject>("JSON").invoke<V8Value>("parse", Json.encodeToString(Unit.serializer(), undefined))
            }
            res!!
        }
    }
}
