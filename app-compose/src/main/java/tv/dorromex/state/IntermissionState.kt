/*
 * Bridges a boolean flag between a JavaScript state object in the V8 runtime and Compose state,
 * and supplies a repeating timer that runs only in the foreground. Timer keeps one absolute
 * deadline and cancels its waiting coroutine while the app is backgrounded. IntermissionState
 * subscribes to the JavaScript side's $displaying_interstitial in bind and writes local changes
 * back through update. The locked flag stops an incoming value from being echoed back. register
 * builds the native subclass, files it under a numeric id kept in self, and exposes
 * display_interstitial to JavaScript.
 */
package tv.dorromex.state

import android.util.Log
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.dorromex.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.caoccao.javet.annotations.V8Function
import com.caoccao.javet.interfaces.IJavetAnonymous
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.primitive.V8ValueInteger
import com.caoccao.javet.values.reference.V8ValueObject
import kotlin.reflect.full.primaryConstructor
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

fun Timer(interval: Duration, trigger: () -> Unit) {

  // Deadline in seconds on the Kronos clock: a 1.5-minute interval is 90000 ms, so fire starts at
  // now + 90.
  var fire = Kronos.now + (interval.inWholeMilliseconds / 1000f)
  var job: Job? = null

  // Each backgrounded value drops the running loop but keeps the deadline, so time spent in the
  // background still counts toward it.
  MainScope().sink({ Application.state.backgrounded }) { suspended ->
    job?.cancel()
    job = null

    if (suspended) {

      Log.d("Timer", "Suspended")

    } else {

      job = MainScope().launch {

        while (true) {

          // A deadline missed while backgrounded gives a negative d, and delay then returns at
          // once, so the trigger fires right after resuming.
          val d = fire - Kronos.now

          Log.d("Timer", "Waiting $d")

          delay(d.toDuration(DurationUnit.SECONDS))

          trigger()

          // The next deadline is measured from after trigger returns, so time spent in trigger
          // lengthens each period.
          fire = Kronos.now + (interval.inWholeMilliseconds / 1000f)

        }

      }

    }

  }

}

open class IntermissionState: ObservableState {
    private var _displaying_interstitial by mutableStateOf(false)

    constructor(): super() {
        // Asks the runtime to create the JavaScript object named after the runtime class, then
        // bridges whatever it hands back.
        CoreRuntime.construct_observable(this.javaClass.simpleName) { this.bridge(it) }
    }

    constructor(value: V8ValueObject?): super() {
        this.bridge(value)
    }

    /* bind javet property value */
    override fun bind(value: V8ValueObject) {
        val state = this
        /* create observer to javet value change */
        val observer = object: IJavetAnonymous {
            @V8Function(name="test")
            fun test(value: V8Value) {
                /* disable observer edit back to javet */
                state.locked.set(true)

                /* set value to compose state */
                try {
                    // Null or undefined is rejected through the catch below, which leaves the
                    // Compose value unchanged.
                    if (value.isNullOrUndefined()) {
                        throw NullPointerException("null cannot be cast to non-null type kotlin.Boolean")
                    }
                    val new_value = value.asBoolean()
                    state.displaying_interstitial = new_value
                } catch (error: Exception) {
                    CoreRuntime.log.error(error) { "Unable to decode state value ${Boolean::class}" }
                }

                /* enable observer to edit back to javet */
                state.locked.set(false)
            }
        }

        // The observer is bound onto a fresh V8 object so that its test method can be fetched as a
        // callable JavaScript function.
        val transform = (state.js.v8Runtime.createV8ValueObject().toClone()) as V8ValueObject

        transform.bind(observer)

        val test: V8ValueObject? = (transform.get("test") as V8ValueObject).toClone()

        val sink = state.js.get("\$displaying_interstitial") as V8ValueObject
        // Registers test with the JavaScript value's sink, so each change there reaches the
        // Compose field; a missing function is sent as null.
        sink.invoke<V8Value>("sink", test ?: sink.v8Runtime.createV8ValueNull())
    }

    /**
     * Resolves only after register has stored this object's id under self.
     */
    val native: IntermissionStateNative get() {
        /* look up the native registered under this state's id */
        return CoreRuntime.natives.get(((this.js.get("self") as V8Value) as V8ValueInteger).value) as IntermissionStateNative
    }

    var displaying_interstitial: kotlin.Boolean
        get() { return this._displaying_interstitial }
        set(value) {
            // Outside a JavaScript-driven change, the new value is pushed through update; the
            // Compose field is set in both cases.
            if(!this.locked.get()) {
                val setter = this.js.get("\$displaying_interstitial") as V8ValueObject
                setter.use { setter.v8Runtime.createV8ValueBoolean(value).use { a -> setter.invoke<V8Value>("update", a)?.close() } }
            }
            this._displaying_interstitial = value
        }

    interface Native {
        fun display_interstitial()
    }

    companion object {
        fun register() {
            // Each construction takes the next id from the shared counter and stores the state
            // under it, which the native getter later reads back through self.
            CoreRuntime.register("IntermissionState") { value, native ->
                val state = IntermissionStateNative::class.primaryConstructor!!.call(value) as ObservableState
                CoreRuntime.nativesId++
                CoreRuntime.natives[CoreRuntime.nativesId] = state
                value.set("self", CoreRuntime.nativesId)
                val value = state as IntermissionStateNative
                // JavaScript callers get a function that ignores its arguments, runs
                // display_interstitial on the Kotlin object and returns undefined.
                native.set("display_interstitial", CoreRuntime.runtime!!.createV8ValueFunction(
                    JavetCallbackContext(
                        "fn",
                        JavetCallbackType.DirectCallNoThisAndResult,
                        object : IJavetDirectCallable.NoThisAndResult<Exception> {
                            override fun call(values: Array<out V8Value?>?): V8Value {
                                val target = CoreRuntime.runtime!!
                                val args = values?.toList()
                                value.display_interstitial()

                                return target.createV8ValueUndefined()
                            }
                        }
                    )
                ))}
        }
    }
}
