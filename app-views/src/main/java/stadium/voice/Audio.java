/*
 * Wraps a native audio engine behind a handle: the constructor gets a fresh audio session id,
 * passes it with this object to native New, and keeps the returned handle for every later call.
 * Echo cancelling and gain control are attached to that session when the device offers them.
 * Delete stops the engine, frees the native side, zeroes the handle and releases both effects.
 */
package stadium.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;

public class Audio {

	/**
	 * Native handle returned by New; set back to zero by Delete.
	 */
	long	handle = 0;

    int     audioSession;

    private AcousticEchoCanceler mAec = null;   // Echo canceller to stop audio echo.
    private AutomaticGainControl mAgc = null;   // Automatic Gain Control to stop other talker's volume differences.

	public Audio(Context context)
	{
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        audioSession = audioManager.generateAudioSessionId();

        // The effects below are created on this same session id, so they act on the audio the
        // native engine plays and records.
        handle = New(this, audioSession);

        if (AcousticEchoCanceler.isAvailable())
        {
            mAec = AcousticEchoCanceler.create(audioSession);
            if (mAec != null)
                mAec.setEnabled(true);
        }
        if(AutomaticGainControl.isAvailable())
        {
            mAgc = AutomaticGainControl.create(audioSession);

            if (mAgc != null)
                mAgc.setEnabled(true);
        }

	}

	public void Delete()
	{
		Stop();
		Delete(handle);
		handle = 0;
		if (mAec != null) { mAec.release(); mAec = null; }
		if (mAgc != null) { mAgc.release(); mAgc = null; }
	}

	public void Start() {
		Start(handle);
	}

	public void Stop() {
		Stop(handle);
	}

	public void Restart() {
		Restart(handle);
	}

	public void SetDeviceId(int deviceId) {
		SetDeviceId(handle, deviceId);
	}

    native static void Delete	 (long handle);

	static	native	long New(Audio object, int audioSession);
    native static void Start	 (long handle);
    native static void Stop		 (long handle);
    native static void Restart   (long handle);
    native static void SetDeviceId(long handle, int deviceId);

    static
    {
        System.loadLibrary("voice-lib");
    }
}
