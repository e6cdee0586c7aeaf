/*
 * Gives the app static access to a started and bound VoiceService through a lazily created
 * singleton. Binding is asynchronous: voiceService stays null until onServiceConnected runs and
 * goes back to null on disconnect, so every accessor checks it and returns null or false, or does
 * nothing, in the meantime. Connecting, disconnecting, control messages, notifications and volume
 * changes are forwarded to the service or to its Voice. The first getInstance call needs
 * MainActivity.mContext set, since the constructor starts and binds the service through it.
 */
package live.hearo.Audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.JoinedUserAdapter;
import live.hearo.Audio.voice.VoiceService;
import live.hearo.Model.event.EventData;
import live.hearo.Model.murmur.MurmurData;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Utils.AppLog;

import stadium.voice.Voice;

public class HearoCall {

    private static HearoCall sHearoCall = null;

    public synchronized static HearoCall getInstance() {
        if (sHearoCall == null) {
            sHearoCall = new HearoCall();
        }
        return sHearoCall;
    }

    /**
     * Written only by the connection callbacks below.
     */
    VoiceService voiceService;

    HearoCall() {
        bindService();
    }

    private void bindService() {

        // A started service keeps running when no client is bound, until it is stopped, so the
        // voice session does not depend on this binding alone.
        MainActivity.mContext.startService(new Intent(MainActivity.mContext, VoiceService.class));

        // Bind the service
        Intent intent = new Intent(MainActivity.mContext, VoiceService.class);
        MainActivity.mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AppLog.v("MainActivity.Voice onServiceConnected ");
            // Bound to the local service, cast the binder and get the service instance
            VoiceService.LocalBinder binder = (VoiceService.LocalBinder) iBinder;

            // The binder is cast to VoiceService.LocalBinder to reach the service object directly
            // in this process.
            voiceService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            voiceService = null;
            AppLog.v("MainActivity.Voice onServiceDisconnected ");
        }
    };

    public static Voice getVoice() {

        if (getInstance().voiceService == null)
            return null;

        return getInstance().voiceService.getVoice();
    }

    public static Voice.Users getUser() {

        if (getInstance().voiceService == null)
            return null;

        return getInstance().voiceService.getUsers();
    }

    public static boolean isCallConnected() {

        if (getInstance().voiceService == null)
            return false;

        return getInstance().voiceService.getVoice() != null;
    }

    public static boolean isUserConnected() {

        if (getInstance().voiceService == null)
            return false;

        // True only with a bound service, an active Voice and a Users object that reports at least
        // one user.
        return getInstance().voiceService.getVoice() != null
                && getUser() != null
                && getUser().userCount() > 0;
    }

    public static void  restartMumbleCall() {

        // The joined-user list is refreshed even when no service is bound; the reconnect happens
        // only when one is.
        JoinedUserAdapter.getInstance().notifyDataSetChanged();

        if (getInstance().voiceService != null) {
            getInstance().voiceService.reconnectCall();
        }
    }

    public void connectMumbleCall(MurmurData murmurData, EventData eventData) {

        try {
            Intent serviceIntent = new Intent(MainActivity.mContext, VoiceService.class);
            // The service is started again before connecting; if binding has not completed yet,
            // the connect is skipped and only the log line is written.
            MainActivity.mContext.startService(serviceIntent);

            if (voiceService != null) {
                voiceService.connectCall(murmurData, eventData);
            }
            AppLog.v("Voice.connectMumbleCall");
        } catch (Exception e) {
            // Any exception from starting or connecting is logged instead of reaching the caller.
            AppLog.v("Voice.connectMumbleCall crash " + e);
        }
    }

    public void sendControlMessage(String message) {
        if (voiceService != null && voiceService.getVoice() != null) {
            voiceService.getVoice().sendChannelControlMessage(message);
        }
    }

    public void showNotification(boolean connected) {
        if (voiceService != null) {
            voiceService.showNotification(connected);
        }
    }

    public void disconnectMumbleCall(EventData eventData) {
        if (voiceService != null) {
            voiceService.disconnectCall(eventData);
        }
    }

    public void disconnectMumbleCall() {
        if (voiceService != null) {
            // Disconnects without event data by passing null.
            voiceService.disconnectCall(null);
        }
    }

    public void updateVolume() {

        if (voiceService == null
                || voiceService.getVoice() == null)
            return;

        AppLog.v("MainActivity.Voice configureAudioVolume");
        // Input and output volumes are read from stored preferences on each call.
        voiceService.getVoice().configureAudioVolume(new PrefsManager().getInputVolume(), new PrefsManager().getOutputVolume());
        AppLog.v("MainActivity.Voice configureAudioVolume OUT");
    }

}
