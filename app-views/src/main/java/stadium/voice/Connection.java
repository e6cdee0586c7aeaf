/*
 * Runs a native connection to ipAddress and port on its own thread: New builds the native object,
 * start() makes run() enter the native Run loop, and native code can pass callback pointers to
 * PerformOnMainThread to run them on the main looper. EndConnection waits for Run to return, then
 * drops callbacks still queued.
 */
package stadium.voice;

import android.os.Handler;
import android.os.Looper;

public class Connection extends Thread
{
    public Connection(String ipAddress, int port)
    {
        mainHandler = new Handler(Looper.getMainLooper());
        handle = New(this,ipAddress,port);
    }

    @Override
    public void run()
    {
        Run(handle);
    }

    public void Delete()
    {
        Delete(handle);
    }

    void StartConnection()
    {
        start();
    }

    void EndConnection()
    {
        try
        {
            join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // A null token removes every pending post on this handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    //Run callback on Main thread.
    public void PerformOnMainThread(final long Callback)
    {
        Runnable myRunnable = new Runnable()
        {
            public void run()
            {
                CallCallback(Callback);
            }
        };

        mainHandler.post(myRunnable);

    }

    Handler   mainHandler;
    long      handle = 0;

    static  native  void	CallCallback(long callback);
    static	native	long	New(Connection connection, String ipAddress, int port);
    static  native  void    Run(long handle);
    static	native	void	Delete(long handle);

    static
    {
        System.loadLibrary("voice-lib");
    }

}
