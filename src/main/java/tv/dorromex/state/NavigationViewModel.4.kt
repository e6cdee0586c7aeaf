package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.ObservableState

public open class NavigationViewModel : ObservableState() {
    public var showing_subscription_dialog: Boolean
        get() = get_showing_subscription_dialog()
        set(v) {
            // Push the new value to the JS-side observable unless the state is locked
            if (!locked.get()!!) {
                // The cast throws ClassCastException if the "$"-prefixed property is not a V8
                // object.
                val observable = js.get<V8Value>("\$showing_subscription_dialog") as V8ValueObject
                observable.invoke<V8Value>("update", observable.v8Runtime.createV8ValueBoolean(v))
            }
            // The Kotlin-side value is always stored, even when locked; the lock only skips the JS
            // push.
            set_showing_subscription_dialog(v)
        }

    public var showing_customer_center: Boolean
        get() = get_showing_customer_center()
        set(v) {
            // Push the new value to the JS-side observable unless the state is locked
            if (!locked.get()!!) {
                val observable = js.get<V8Value>("\$showing_customer_center") as V8ValueObject
                observable.invoke<V8Value>("update", observable.v8Runtime.createV8ValueBoolean(v))
            }
            set_showing_customer_center(v)
        }

    /**
     * This flag is read-only here, so it has no JS update path.
     */
    public val showing_camera_denied_dialog: Boolean
        get() = get_showing_camera_denied_dialog()
}
