/*
 * Receives values from JavaScript through one bound function and writes them, decoded, into the
 * browse slot of a NavigationViewModel. Each call sets the locked flag of the shared
 * ObservableState, picks a decoding path by comparing BrowseViewModel's class against a fixed set
 * of types, assigns the result to showing_browse and then clears the flag. A decoding step that
 * throws an Exception is logged, and showing_browse keeps its earlier value.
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
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

// Decodes a value pushed from JS and stores it as the shown browse view model.
class ShowingBrowseCallback(private val state: ObservableState, private val model: NavigationViewModel) : IJavetAnonymous {
    /**
     * Javet exposes this method to scripts under the name test once the object is bound, so JS
     * passes the new value as the only argument.
     */
    @V8Function(name = "test")
    fun test(value: V8Value) {
        // The flag stays set while showing_browse is written; since the catch below absorbs any
        // Exception, the reset after it still runs when decoding fails.
        state.locked.set(true)
        try {
            // These outer tests compare class objects only, so the branch taken depends on what
            // BrowseViewModel is, not on the incoming value.
            this.model.showing_browse = when (BrowseViewModel::class == Any::class || BrowseViewModel::class == Unit::class) {
                true -> Unit as BrowseViewModel
                false -> when (value.isNullOrUndefined()) {
                    // JS null and undefined both clear the shown browse model.
                    true -> null
                    false -> when (BrowseViewModel::class.java.superclass == ObservableState::class.java) {
                        true -> {
                            // A type whose direct superclass is ObservableState is built through
                            // its constructor that takes a V8ValueObject, then bridged to the
                            // incoming JS object.
                            val created = BrowseViewModel::class.java.getDeclaredConstructor(V8ValueObject::class.java)
                                .newInstance(null) as ObservableState
                            created.bridge(value as V8ValueObject)
                            println("Created instance $created")
                            created as BrowseViewModel
                        }
                        // Other types are matched against primitives, byte arrays, raw V8 values
                        // and AppError; anything else is turned into JSON by V8 and decoded with
                        // the shared json instance.
                        false -> when (BrowseViewModel::class) {
                            Boolean::class -> value.asBoolean() as BrowseViewModel?
                            Int::class -> value.asInt() as BrowseViewModel?
                            Double::class -> value.asDouble() as BrowseViewModel?
                            Float::class -> (value as V8ValueDouble).value.toDouble().toFloat() as BrowseViewModel?
                            String::class -> value.asString() as BrowseViewModel?
                            ByteArray::class -> ((value as? V8ValueString)?.value?.toByteArray()
                                ?: (value as? V8ValueArrayBuffer)?.toBytes()
                                ?: (value as? V8ValueTypedArray)?.toBytes()) as BrowseViewModel?
                            V8ValueObject::class -> (value as V8ValueObject) as BrowseViewModel?
                            V8Value::class -> value as BrowseViewModel?
                            AppError::class -> AppError((value as? V8ValueObject)?.getString("message") ?: value.toString()) as BrowseViewModel?
                            else -> if (value.isNullOrUndefined()) null else json.decodeFromString<BrowseViewModel?>((value as V8ValueObject).toJsonString()!!)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The target type is included so the log shows which slot failed.
            CoreRuntime.log.error(e) { "Unable to decode state value ${BrowseViewModel::class}" }
        }
        state.locked.set(false)
    }
}
