package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueDouble
import com.caoccao.javet.values.primitive.V8ValueString
import com.caoccao.javet.values.reference.V8ValueArrayBuffer
import com.caoccao.javet.values.reference.V8ValueObject
import com.caoccao.javet.values.reference.V8ValueTypedArray
import kotlin.reflect.KClass
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.getJson

/**
 * Kotlin-side holder for party, extractors and voice state. Party and extractors are mirrored to
 * the JS objects stored under "$party" and "$extractors" on js.
 */
open class Graph(): ObservableState() {
    // Unless the state is locked, the new value is first pushed to the JS-side "update" call.
    fun setParty(v: PartyState) {
        // locked.get() must not return null, or !! throws NullPointerException before anything is
        // pushed.
        if (!locked.get()!!) {
            // Throws ClassCastException if "$party" is absent or is not a JS object.
            val party = js.get<V8Value>("\$party") as V8ValueObject
            val updated: V8Value = party.invoke("update", *(arrayOfNulls<V8Value>(1).apply {
                this[0] =
                    party.v8Runtime.run {
                    val partyClass: KClass<*> = PartyState::class
                    // Any type not matched below is sent as a JSON round trip:
                    // kotlinx.serialization encodes it, then the runtime's JSON.parse rebuilds it,
                    // so a non-serializable PartyState fails here.
                    when {
                        // A class whose direct superclass is ObservableState already has a JS
                        // twin, so its js object is passed as is instead of being copied through
                        // JSON.
                        PartyState::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js as V8Value
                        partyClass == Unit::class -> createV8ValueUndefined()
                        partyClass == V8Value::class -> v as V8Value
                        partyClass == V8ValueObject::class -> v as V8ValueObject
                        partyClass == String::class -> createV8ValueString(v as String)
                        partyClass == Boolean::class -> createV8ValueBoolean(v as Boolean)
                        partyClass == Int::class -> createV8ValueInteger(v as Int)
                        partyClass == Double::class -> createV8ValueDouble(v as Double)
                        partyClass == Float::class -> createV8ValueDouble((v as Float).toDouble())
                        else -> (globalObject.get<V8Value>("JSON") as V8ValueObject)
                            .invoke<V8Value>(
                                "parse",
                                Json.encodeToString(Json.serializersModule.serializer<PartyState>(), v)
                            )!!
                    }
                }
            }))
            // The expected result type is Unit, so the Unit branch matches and the value returned
            // by update is dropped without conversion.
            val unitClass: KClass<*> = Unit::class
            when (unitClass) {
                Any::class -> Unit
                Unit::class -> Unit
                else -> {
                    if (updated.isNullOrUndefined) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                    }
                    if (Unit::class.java.superclass == ObservableState::class.java) {
                        val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                            .newInstance(null) as ObservableState
                        instance.bridge(updated as V8ValueObject)
                        println("Created instance $instance")
                        instance
                    } else when (unitClass) {
                        String::class -> updated.asString()
                        Boolean::class -> updated.asBoolean()
                        Int::class -> updated.asInt()
                        Double::class -> updated.asDouble()
                        Float::class -> (updated as V8ValueDouble).value.toFloat()
                        ByteArray::class ->
                            ((updated as? V8ValueString)?.value?.toByteArray()) ?:
                            (updated as? V8ValueArrayBuffer)?.toBytes() ?:
                            (updated as? V8ValueTypedArray)?.toBytes()
                        V8ValueObject::class -> updated as V8ValueObject
                        V8Value::class -> updated
                        AppError::class -> AppError((updated as? V8ValueObject)?.getString("message") ?: updated.toString())
                        else -> {
                            val text = (updated as V8ValueObject).toJsonString()!!
                            val json = getJson()
                            json.decodeFromString(json.serializersModule.serializer<Unit>(), text)
                        }
                    }
                }
            }
        }
        // Assigned only after update returns, so if the JS call throws, _party keeps its old
        // value. When locked, only this field changes and the JS side is left as it was.
        _party = v

    }

    /**
     * Uses the same push-then-assign sync as setParty, against "$extractors".
     */
    var extractors: ExtractorState
        get() = _extractors
        set(v) {
            // Unless the state is locked, the new value is first pushed to the JS-side "update" call.
            if (!locked.get()!!) {
                // Throws ClassCastException if "$extractors" is absent or is not a JS object.
                val extractorsJs = js.get<V8Value>("\$extractors") as V8ValueObject
                val updated: V8Value = extractorsJs.invoke("update", *(arrayOfNulls<V8Value>(1).apply {
                    this[0] =
                        extractorsJs.v8Runtime.run {
                        val extractorClass: KClass<*> = ExtractorState::class
                        when {
                            // An ObservableState subclass passes its own js object. Other
                            // non-primitive types go through JSON.parse of the serialized value.
                            ExtractorState::class.java.superclass == ObservableState::class.java -> (v as ObservableState).js as V8Value
                            extractorClass == Unit::class -> createV8ValueUndefined()
                            extractorClass == V8Value::class -> v as V8Value
                            extractorClass == V8ValueObject::class -> v as V8ValueObject
                            extractorClass == String::class -> createV8ValueString(v as String)
                            extractorClass == Boolean::class -> createV8ValueBoolean(v as Boolean)
                            extractorClass == Int::class -> createV8ValueInteger(v as Int)
                            extractorClass == Double::class -> createV8ValueDouble(v as Double)
                            extractorClass == Float::class -> createV8ValueDouble((v as Float).toDouble())
                            else -> (globalObject.get<V8Value>("JSON") as V8ValueObject)
                                .invoke<V8Value>(
                                    "parse",
                                    Json.encodeToString(Json.serializersModule.serializer<ExtractorState>(), v)
                                )!!
                        }
                    }
                }))
                // As in setParty, the Unit result type means the return of update is ignored.
                val unitClass: KClass<*> = Unit::class
                when (unitClass) {
                    Any::class -> Unit
                    Unit::class -> Unit
                    else -> {
                        if (updated.isNullOrUndefined) {
                            throw NullPointerException("null cannot be cast to non-null type kotlin.Unit")
                        }
                        if (Unit::class.java.superclass == ObservableState::class.java) {
                            val instance = Unit::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            instance.bridge(updated as V8ValueObject)
                            println("Created instance $instance")
                            instance
                        } else when (unitClass) {
                            String::class -> updated.asString()
                            Boolean::class -> updated.asBoolean()
                            Int::class -> updated.asInt()
                            Double::class -> updated.asDouble()
                            Float::class -> (updated as V8ValueDouble).value.toFloat()
                            ByteArray::class ->
                                ((updated as? V8ValueString)?.value?.toByteArray()) ?:
                                (updated as? V8ValueArrayBuffer)?.toBytes() ?:
                                (updated as? V8ValueTypedArray)?.toBytes()
                            V8ValueObject::class -> updated as V8ValueObject
                            V8Value::class -> updated
                            AppError::class -> AppError((updated as? V8ValueObject)?.getString("message") ?: updated.toString())
                            else -> {
                                val text = (updated as V8ValueObject).toJsonString()!!
                                val json = getJson()
                                json.decodeFromString(json.serializersModule.serializer<Unit>(), text)
                            }
                        }
                    }
                }
            }
            // Reached only if update did not throw. When locked, the new value is stored without
            // being pushed to JS.
            _extractors = v
        
        }

    /**
     * Read-only with no setter, so nothing in this class pushes voice to the JS side.
     */
    val voice: VoiceState
        get() = _voice
}
