/*
 * Registers the native binding types with the JavaScript runtime in a fixed sequence. A
 * JavetException from any register call propagates and skips the registrations after it.
 */
package tv.dorromex.state

import com.caoccao.javet.exceptions.JavetException
import tv.dorromex.runtime.CoreRuntime

@Throws(JavetException::class)
fun CoreRuntime.registerNative() {
	Global.register()
	HttpServer.register()
	tv.dorromex.state.Runtime.register()
	LocalStorage.register()
	tv.dorromex.state.WebSocket.register()
	AppState.register()
	ExtractorsPlatform.register()
	IntermissionState.register()
	tv.dorromex.state.RuntimePlatform.register()
	SyncedPlayer.register()
	ABTesting.register()
	Sounds.register()
	VoiceState.register()
}
