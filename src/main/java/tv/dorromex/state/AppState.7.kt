package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import com.caoccao.javet.interop.callback.IJavetDirectCallable
import com.caoccao.javet.interop.callback.JavetCallbackContext
import com.caoccao.javet.interop.callback.JavetCallbackType
import com.caoccao.javet.values.V8Value
import kotlin.reflect.full.primaryConstructor
import tv.dorromex.runtime.AppError
import tv.dorromex.runtime.CoreRuntime
import tv.dorromex.runtime.ObservableState

class AppState : ObservableState() {
	/**
	 * Each wrapper below forwards one JS call to a Native method. Only ShowNotificationCall reads
	 * its arguments; the rest ignore them.
	 */
	class SignInCall(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(vararg v8Values: V8Value?): V8Value? = native.firebase_sign_in()
	}

	class SignOutCall(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(vararg v8Values: V8Value?): V8Value? = native.firebase_sign_out()
	}

	class IdTokenCall(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(vararg v8Values: V8Value?): V8Value? = native.firebase_id_token()
	}

	class KronosNowSeconds(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(vararg v8Values: V8Value?): V8Value? =
			CoreRuntime.runtime!!.createV8ValueDouble(native.kronos_now_seconds())
	}

	class ShowNotificationCall(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(vararg v8Values: V8Value?): V8Value? {
			// Exactly the first two arguments are read. Fewer than two throws an index error, and
			// a null argument becomes the text "null".
			native.show_notification(v8Values[0].toString(), v8Values[1].toString())
			return null
		}
	}

	class ShowRequestReviewCall(private val native: Native) :
		IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(vararg v8Values: V8Value?): V8Value? {
			native.show_request_review()
			return null
		}
	}

	class CheckIfUpdateIsSuggestedCall(private val native: Native) :
		IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(vararg v8Values: V8Value?): V8Value? {
			return native.check_if_update_is_suggested()
		}
	}

	class OpenChatCall(private val native: Native) : IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(vararg v8Values: V8Value?): V8Value? {
			native.open_chat()
			return null
		}
	}

	class OpenServicesCall(private val native: Native) :
		IJavetDirectCallable.NoThisAndResult<Exception> {
		override fun call(vararg v8Values: V8Value?): V8Value? {
			native.open_services()
			return null
		}
	}

	companion object {
		@Throws(JavetException::class)
		fun register() {
			CoreRuntime.register("AppState") { value, native ->
				// Creates the native peer, stores it under a new id and records that id on the JS object
				val state = AppStateNative::class.primaryConstructor!!.call(value) as ObservableState
				// The counter goes up before it is used, so each registration stores its peer
				// under a new id and never replaces an earlier one.
				CoreRuntime.nativesId += 1
				CoreRuntime.natives[CoreRuntime.nativesId] = state
				value.set("self", CoreRuntime.nativesId)
				// The cast gives the same peer typed as Native, so it can be handed to the call
				// wrappers.
				when (val asn = state as AppStateNative) {
					else -> {
						// Each key set on native becomes the function name JS calls. All callbacks
						// share the context name "fn" and differ only by key.
						native.set("firebase_sign_in", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								SignInCall(asn))))
						native.set("firebase_sign_out", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								SignOutCall(asn))))
						native.set("firebase_id_token", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								IdTokenCall(asn))))
						native.set("kronos_now_seconds", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								KronosNowSeconds(asn))))
						native.set("show_notification", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								ShowNotificationCall(asn))))
						native.set("show_request_review", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								ShowRequestReviewCall(asn))))
						native.set("check_if_update_is_suggested", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								CheckIfUpdateIsSuggestedCall(asn))))
						native.set("open_chat", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								OpenChatCall(asn))))
						native.set("open_services", CoreRuntime.runtime!!.createV8ValueFunction(
							JavetCallbackContext("fn", JavetCallbackType.DirectCallNoThisAndResult,
								OpenServicesCall(asn))))
					}
				}
			}
		}
	}

	private var _picture_in_picture by boolean()
	private var _firebase_user by string()
	private var _refresh_indicator by boolean()
	private var _initialized by boolean()
	private var _post_initialized_party_id by string()
	private var _initialized_error by optional<AppError>()
	private var _uid by string()
	private var _fcm by string()
	private var _controls by boolean()
	private var _is_backgrounded by boolean()

	/**
	 * Methods returning V8Value build the JS result themselves. kronos_now_seconds returns a plain
	 * Double that KronosNowSeconds wraps.
	 */
	interface Native {
		@Throws(JavetException::class)
		fun firebase_sign_in(): V8Value
		@Throws(JavetException::class)
		fun firebase_sign_out(): V8Value
		@Throws(JavetException::class)
		fun firebase_id_token(): V8Value
		fun kronos_now_seconds(): Double
		fun show_notification(title: String, message: String)
		@Throws(JavetException::class)
		fun show_request_review()
		@Throws(JavetException::class)
		fun check_if_update_is_suggested(): V8Value
		fun open_chat()
		fun open_services()
	}
}
