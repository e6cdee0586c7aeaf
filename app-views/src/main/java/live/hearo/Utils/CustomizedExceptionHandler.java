/*
 * Writes each uncaught exception's stack trace to a timestamped file, then passes the exception on
 * to the handler that was the default when this one was built. Construct it before installing it
 * as the default, since the constructor captures the current default to chain to.
 */
package live.hearo.Utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultUEH;
    private final String localPath;

    public CustomizedExceptionHandler(String localPath) {
        this.localPath = localPath;
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();

        // Writing comes first so the trace is on disk before control goes to the previous handler.
        writeToFile(stacktrace);
        defaultUEH.uncaughtException(t, e);
    }

    private void writeToFile(String currentStacktrace) {
        try {
            // Names have one-second resolution, so two crashes in the same second write the same
            // file and the later replaces the earlier.
            String timestamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
            File logDir = new File(localPath + "/log");
            if (!logDir.exists())
                logDir.mkdir();

            String filename = "crash_" + timestamp + ".txt";
            File reportFile = new File(logDir, filename);
            FileWriter writer = new FileWriter(reportFile);
            writer.append(currentStacktrace);
            writer.flush();
            writer.close();

        } catch (Exception e) {
            // Write failures are only logged, so the crash still reaches the default handler.
            Log.e("ExceptionHandler", e.getMessage());
        }
    }
}
