/*
 * Takes a JavaScript array handed in through the V8 function "test" and decodes it into
 * Array<ListItem> for HistoryState.videos. The value goes through JSON text and
 * kotlinx.serialization. The observable lock is held while this runs. Any exception is logged
 * instead of rethrown, so history.videos keeps its previous array.
 */
package tv.dorromex.state

import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.serialization.builtins.ArraySerializer
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState
import tv.dorromex.runtime.util.json

@Suppress("UNUSED")
class VideosDecoder(
    private val observable: ObservableState,
    private val history: HistoryState
) : IJavetAnonymous {
    @V8Function(name = "test")
    fun test(value: V8Value) {
        observable.locked.set(true)

        try {
            val result = decodeItems(value)
            history.videos = result
        } catch (exception: Exception) {
            CoreRuntime.log.error(exception) { "Unable to decode state value ${Array<ListItem>::class}" }
        }

        observable.locked.set(false)
    }

    private fun decodeItems(value: V8Value): Array<ListItem> {
        // The list is required, so a null or undefined value is an error
        if (value.isNullOrUndefined) {
            // The exception is caught in test, so a null value never replaces the stored list.
            throw NullPointerException("null cannot be cast to non-null type kotlin.Array<tv.dorromex.state.ListItem>")
        }
        // The V8 object is turned into JSON text and then parsed with ListItem's serializer. A
        // value that is not a V8ValueObject fails at the cast.
        return json.decodeFromString(
            ArraySerializer(ListItem.serializer()),
            (value as V8ValueObject).toJsonString()
        )
    }
}
