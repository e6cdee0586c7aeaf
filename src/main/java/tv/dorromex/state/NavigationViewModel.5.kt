package tv.dorromex.state

import com.caoccao.javet.values.V8Value
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.runtime.ObservableState

open class NavigationViewModel : ObservableState() {
	var showing_camera_denied_dialog: Boolean
		get() = _showing_camera_denied_dialog
		set(v) {
			// Mirror the new value into the JS-side state unless updates are locked.
			if (!locked.get()!!) {
				// The JS key is the property name prefixed with "$".
				val state = js.get<V8Value>("\$showing_camera_denied_dialog") as V8ValueObject
				state.invoke<V8Value>("update", state.v8Runtime.createV8ValueBoolean(v))
			}
			// The field is written even while locked, so only the JS mirror is skipped. The JS
			// update runs first, so if it throws, the old value stays.
			_showing_camera_denied_dialog = v
		}

	var showing_microphone_denied_dialog: Boolean
		get() = _showing_microphone_denied_dialog
		set(v) {
			// Mirror the new value into the JS-side state unless updates are locked.
			if (!locked.get()!!) {
				val state = js.get<V8Value>("\$showing_microphone_denied_dialog") as V8ValueObject
				state.invoke<V8Value>("update", state.v8Runtime.createV8ValueBoolean(v))
			}
			_showing_microphone_denied_dialog = v
		}
}
