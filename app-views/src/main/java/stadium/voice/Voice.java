/*
 * Bridges Java to the native voice-lib library: construction creates a native object, starts an
 * Audio instance and observes system settings, and most methods forward to a static native
 * function with the stored handle. connect stores server and port before the native Connect, so
 * that _CreateConnection, called from native code, can build a Connection from them, while
 * _CreateAudio hands over the audio handle. Settings changes push the music and voice-call stream
 * volumes to native code when either differs from the last pair sent. close unregisters, stops
 * audio, frees the native object and deletes audio, leaving the handle zero.
 */
package stadium.voice;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.io.Closeable;
import java.nio.ByteBuffer;

public class Voice extends ContentObserver implements Closeable {

  private long       handle;
  public final Audio audio;

  public Voice(Context context, Handler handler) {
    super(handler);
    mContext = context;
    mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    // Passing this lets native code call back into _CreateConnection and _CreateAudio.
    handle = New(this);

    audio  = new Audio(context);
    audio.Start();

    // The true flag also covers URIs below Settings.System, so every system setting change reaches
    // onChange.
    mContext.getContentResolver().registerContentObserver(
        Settings.System.CONTENT_URI, true, this);
  }

  public Users listen(UsersListener listener) {
    // Users wraps the same native handle, so userCount and userAt read the current native list on
    // each call.
    Listen(handle, listener);
    return new Users(handle);
  }

  public void stopAudio() {
    if (audio != null)
      audio.Stop();
  }

  public void startAudio() {
    if (audio != null)
      audio.Start();
  }

  public void restartAudio() {
    if (audio != null)
      audio.Restart();
  }
  public void connect(ConnectionListener connectionListener, String server, int port, int type, String userId, String params) {
    this.server = server;
    this.port = port;
    Log.d("XTOR", "Voice::connect start ");
    // The timing around Connect logs how long the native call blocks the calling thread.
    long start = System.currentTimeMillis();
    Connect(handle, connectionListener, server, port, type, userId, params);
    long duration = System.currentTimeMillis() - start;
    Log.d("XTOR", "Voice::connect done, duration in ms = " + duration);
    // The static instance is set only after Connect returns, and close clears it.
    Voice.voiceInstance = this; 
  }

  public void mute(boolean mute) {
    Mute(handle, mute);
  }
  public void setMuteUser(long userIndex, boolean mute) {
    SetMuteUser(handle, userIndex, mute);
  }
  public void sendMediaAudio( ByteBuffer buffer, int sampleCount, int numChannels, int sampleRate) {
    SendMediaAudio(handle, buffer, sampleCount, numChannels, sampleRate);
  }
  public int getAudioState() {
    return GetAudioState(handle);
  }
  public static void setAudioVolume(int musicVolume, int voiceCallVolume) {
    // Static, so it passes 0 for the first native argument instead of this object's handle.
    SetAudioVolume(0, musicVolume, voiceCallVolume);
  }
  public void configureAudioVolume(float inVolume, float outVolume) {
    ConfigureAudioVolume(handle, inVolume, outVolume);
  }
  public void configureAudioEchoCancellation(boolean enable) {
    ConfigureAudioEchoCancellation(handle, enable);
  }
  public void enableAudioInput(boolean enable) {
    EnableAudioInput(handle, enable);
  }
  public void configureAudioLoopback(boolean enable) {
    ConfigureAudioLoopback(handle, enable);
  }
  public void onUserJoinedRoom(JoinedRoomListener listener) {
    OnUserJoinedRoom(handle, listener);
  }
  public void onControlMessage(ControlMessageListener listener) {
    OnControlMessage(handle, listener);
  }
  public void sendChannelControlMessage(String json) {
    SendChannelControlMessage(handle, json);
  }
  public float crowdVolume() {
    return CrowdVolume(handle);
  }
  public long me() {
    return Me(handle);
  }
  @Override
  public void close() {
    voiceInstance = null;

    mContext.getContentResolver().unregisterContentObserver(this);

    stopAudio();

    Free(handle);
    // Zeroing after Free means later calls pass 0 rather than the freed handle.
    handle = 0;

    audio.Delete();
  }

  // Called from native code
  long _CreateConnection() {
    // Keeping the Connection in a field holds a reference to it while native code uses its handle.
    connection = new Connection(server, port);
    return connection.handle;
  }
  // Called from native code
  long _CreateAudio() {
    return audio.handle;
  }

  /**
   * -1 matches no stream volume, so the first onChange always pushes volumes; with music 7 and
   * voice 5 both differ and are sent, and a later change with the same 7 and 5 sends nothing.
   */
  int prevVoiceVolume = -1;
  int prevMusicVolume = -1;

  Context mContext;
  public AudioManager  mAudioManager;

  @Override
  public void onChange(boolean selfChange, Uri uri) {
    super.onChange(selfChange, uri);

    // onChange fires for any system setting, so the volumes are compared before calling native
    // code.
    int musicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    int voiceVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

    if (musicVolume != prevMusicVolume || voiceVolume != prevVoiceVolume) {
      prevMusicVolume = musicVolume;
      prevVoiceVolume = voiceVolume;

      setAudioVolume(musicVolume, voiceVolume);
    }
  }

  
  static public Voice voiceInstance = null; 
  private String server;
  private int port;
  private Connection connection;

  /**
   * Inner class tied to a Voice; its handle is the Voice's native handle passed in by listen.
   */
  public class Users {

    long handle;

    public Users(long _handle) {
      handle = _handle;
    }

    public long userAt(int index) {
      return UserAt(handle, index);
    }

    public int userCount() {
      return UserCount(handle);
    }

  }

  /**
   * Receives user-list events registered through listen; all but onUpdated carry a user handle and
   * its index.
   */
  public static interface UsersListener {
    void onUpdated();

    void onAdded(long handle, int index);

    void onTalkStateChanged(long handle, int index);

    void onMuteStateChanged(long handle, int index);

    void onRemoved(long handle, int index);
  }

  public static interface JoinedRoomListener {
    void onUserJoinedRoom(long handle);
  }

  public static interface ControlMessageListener {
    void onControlMessage(String json, String uid);
  }

  public static interface ConnectionListener {
    void onConnected();

    void onDisconnected(String reason);
  }

  static native long   New(Voice callback);

  static native void   Free(long handle);

  static native long   Me(long handle);

  static native void   Listen(long handle, UsersListener listener);

  static native void   Connect(long handle, ConnectionListener listener, String server, int port, int type, String userId, String authToken);

  /**
   * setAudioVolume always passes 0 for the AndroidAudioTrack argument.
   */
  static native void   SetAudioVolume(long AndroidAudioTrack,int musicVolume, int voiceCallVolume);

  static native void   Mute(long handle, boolean mute);
  static native void   SetMuteUser(long handle, long userIndex, boolean mute);
  static native void   SendMediaAudio(long handle, ByteBuffer buffer, int sampleCount, int numChannels, int sampleRate);

  static native float  CrowdVolume(long handle);

  static native int    GetAudioState(long handle);

  static native void   ConfigureAudioVolume(long handle, float inVolume, float outVolume);
  static native void   ConfigureAudioEchoCancellation(long handle, boolean enable);
  static native void   ConfigureAudioLoopback(long handle, boolean enable);
  static native void   EnableAudioInput(long handle, boolean enable);
  static native void   OnUserJoinedRoom(long handle, JoinedRoomListener listener);
  static native void   OnControlMessage(long handle, ControlMessageListener listener);
  static native void   SendChannelControlMessage(long handle, String json);
  static native long   UserAt(long handle, int index);

  static native int    UserCount(long handle);

  static {
    // Loads the native library when the class is first initialized, before any native method here
    // can run.
    System.loadLibrary("voice-lib");
  }
}
