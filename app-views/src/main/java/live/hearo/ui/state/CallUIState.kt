/*
 * Keeps call UI state in plain fields and mirrors each change into LiveData. postValue delivers
 * later on the main thread, while the field changes at once, so getters can be ahead of observers.
 */
package live.hearo.ui.state

import android.app.Application

import androidx.lifecycle.MutableLiveData

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CallUIState @Inject constructor(application: Application) {

    private var callConnectMode: CallConnectMode = CallConnectMode.NOT_CONNECT
    val liveScreenMode = MutableLiveData<ScreenMode>()
    val liveCallConnectMode = MutableLiveData(CallConnectMode.NOT_CONNECT)
    val liveVideoPlaying = MutableLiveData<Boolean>()
    var isVideoPlaying: Boolean = false
        private set
    var isVideoPlayedOnce: Boolean = false

    var screenMode: ScreenMode = ScreenMode.SMALL_WINDOW
        set(value) {
            field = value
            liveScreenMode.postValue(value)
        }


    fun getCallState(): CallConnectMode = callConnectMode

    fun setCallConnectMode(callState: CallConnectMode) {
        liveCallConnectMode.postValue(callState)
        callConnectMode = callState
        // While video plays, connect changes leave screenMode alone. Otherwise NOT_CONNECT sets
        // SMALL_WINDOW and CONNECTING sets MINI_WINDOW.
        if (!isVideoPlaying) {
            when (callState) {
                CallConnectMode.NOT_CONNECT -> {
                    screenMode = ScreenMode.SMALL_WINDOW
                }

                CallConnectMode.CONNECTING -> {
                    screenMode = ScreenMode.MINI_WINDOW
                }

                else -> {

                }
            }
        }
    }

    fun setVideoPlaying(url: String?){
        // A null, empty or all-space url counts as not playing. Once set, isVideoPlayedOnce is
        // never cleared here.
        val isVideoPlaying = !url.isNullOrEmpty() && url.trim().isNotEmpty()
        if (isVideoPlaying) isVideoPlayedOnce = true
        liveVideoPlaying.postValue(isVideoPlaying)
        this.isVideoPlaying = isVideoPlaying
    }

}
