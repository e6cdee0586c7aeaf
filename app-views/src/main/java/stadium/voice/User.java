/*
 * Declares read-only native queries on a voice user's state, each looked up by a native handle.
 */
package stadium.voice;

public class User {

  public static native boolean IsDeafened(long userHandle);

  public static native boolean IsMuted(long userHandle);

  public static native boolean IsLocalMuted(long userHandle);

  public static native boolean IsTalking(long userHandle);

  public static native float Volume(long userHandle);

  public static native float LocalVolume(long userHandle);

  public static native String Name(long userHandle);

}
