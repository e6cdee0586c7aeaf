/*
 * Implements the native fetch and timer functions of the JavaScript global object. setTimeout and
 * setInterval take each id from one shared counter and store their job in timeouts. Both clear
 * functions remove from that same map, so either one cancels either kind of timer. Callbacks are
 * cloned and run later on the main coroutine scope.
 */
package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueFunction
import com.caoccao.javet.values.reference.V8ValueObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import tv.dorromex.runtime.callback_context

@Suppress("Unused")
class GlobalNative(value: V8ValueObject) : Global(value), Global.Native {
    var timeouts: MutableMap<Int, Job> = mutableMapOf()
    /**
     * Starts at 1 and is incremented on each timer call, so successive timers get 1, 2, 3 and so
     * on.
     */
    var id: Int = 1

    override fun fetch(url: String, config: V8Value?): V8Value {
        return tv.dorromex.runtime.bultin.fetch(js.v8Runtime, url, config?.toClone<V8Value>() as V8ValueObject?)
    }

    @Suppress("Unused")
    override fun setTimeout(callback: V8Value, ms: Double): Double {
        // A clone of the callback is kept for the coroutine, which runs after this call has
        // returned.
        val callback1 = callback.toClone() as V8ValueFunction;
        val id2 = id;
        id++
        val job = MainScope().launch {
            delay(ms.toLong());
            callback1.callback_context { _, fn ->
                fn.callVoid(null, null);
            }
            // A fired timeout drops its own entry, so a later clearTimeout with its id does
            // nothing.
            timeouts.remove(id2);
        }
        timeouts[id2] = job
        return id2.toDouble();
    }

    @Suppress("Unused")
    override fun setInterval(callback: V8Value, ms: Double): Double {
        val callback1 = callback.toClone() as V8ValueFunction;
        val id2 = id;
        id++
        val job = MainScope().launch {
            // This repeats until it is cancelled, and its entry is removed when it is cleared.
            while (true) {
                delay(ms.toLong())
                yield()
                callback1.callback_context { _, fn ->
                    fn.callVoid(null, null);
                }
            }
        }
        timeouts[id2] = job
        return id2.toDouble();
    }

    @Suppress("Unused")
    override fun setImmediate(callback: V8Value) {
        val callback1 = callback.toClone() as V8ValueFunction;
        // No id is assigned and nothing is stored, so this callback cannot be cleared.
        MainScope().launch {
            callback1.callback_context { _, fn ->
                fn.callVoid(null, null);
            }
        }
    }

    override fun clearInterval(id: Double) {
        // The id is truncated to Int, so 2.9 clears timer 2; unknown ids are ignored.
        timeouts.remove(id.toInt())?.cancel()
    }

    override fun clearTimeout(id: Double) {
        timeouts.remove(id.toInt())?.cancel()
    }
}
