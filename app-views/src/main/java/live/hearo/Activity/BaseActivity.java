/*
 * Shared base for the app's activities: it puts windows into sticky immersive fullscreen,
 * dismisses the soft keyboard, builds a user-agent string from the installed version name and OS
 * release, keeps one reusable no-internet dialog, and checks or requests the microphone and
 * Bluetooth runtime permissions. Permission requests carry request codes defined on MainActivity,
 * so their results are handled by MainActivity.onRequestPermissionsResult. The dialog field is the
 * only state it holds.
 */
package live.hearo.Activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import live.hearo.Dialog.NoInternetDialog;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created on first use by showNetworkAlertDialog and reused afterwards, so repeated network
     * errors share one dialog instance per activity.
     */
    NoInternetDialog alertDialog;

    /**
     * Hides the status and navigation bars in sticky immersive mode, where an edge swipe reveals
     * them only briefly; the layout flags let content keep drawing in the space the bars used. Any
     * exception is printed and ignored.
     */
    public void requestFullScreen() {
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flag set as requestFullScreen, but applied to a caller-supplied window, such as a
     * dialog's window, whose decor view is not the activity's.
     */
    public void requestWindowFullScreen(Window window) {
        try {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideKeyboard() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();

        if (view != null) {
            // Focus is dropped so no field is left focused once the keyboard is closed.
            view.clearFocus();
        }


        if (mgr != null) {
            //trying to close keyboard on all views in window
            mgr.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }

    @NonNull

    public String getUserAgent() {
        // Produces app.example/<versionName> (Android; <OS release>); for example, versionName
        // 1.24.0 gives app.example/1.24.0 (Android; <release>);. If the package lookup fails, the
        // version part stays Unknown.
        StringBuilder builder = new StringBuilder();
        String userName = "app.example/";
        String appVersion = "Unknown";
        try {
            appVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String system = " (Android; ";
        String version = Build.VERSION.RELEASE;
        String endString = ");";
        return builder.append(userName)
                .append(appVersion)
                .append(system)
                .append(version)
                .append(endString)
                .toString();
    }

    public void showNetworkAlertDialog(String message) {
        // The dialog is only touched while the activity is alive, because showing a dialog on a
        // finishing or destroyed activity fails.
        if (!isFinishing() && !isDestroyed()) {
            // If the existing dialog is already showing, neither branch runs, so the new message
            // is not applied.
            if (alertDialog != null && !alertDialog.isShowing()) {
                alertDialog.setMessage(message);
                alertDialog.show();
            } else if(alertDialog == null) {
                alertDialog = new NoInternetDialog(message);
                alertDialog.show();
            }
        }
    }

    /**
     * Checks RECORD_AUDIO only; Bluetooth is not considered.
     */
    public boolean hasAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When the microphone is not granted, asks for RECORD_AUDIO and BLUETOOTH_CONNECT together
     * under MICROPHONE_PERMISSION_CODE, whose result restarts audio or shows the deny dialog in
     * MainActivity. If the microphone is already granted, nothing is requested.
     */
    public void requestAudioPermission() {
        boolean hasAudioPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED;

        if (!hasAudioPermission) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.BLUETOOTH_CONNECT
            }, MainActivity.MICROPHONE_PERMISSION_CODE);
        }
    }

    public void requestBluetoothPermission() {
        // BLUETOOTH_CONNECT is a runtime permission only from API S, so older versions return
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return;
        }
        
        boolean hasBluetoothPermission = ContextCompat.checkSelfPermission(
                this, 
                Manifest.permission.BLUETOOTH_CONNECT
        ) == PackageManager.PERMISSION_GRANTED;
        
        if (!hasBluetoothPermission) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.BLUETOOTH_CONNECT
            }, MainActivity.BLUETOOTH_PERMISSION_CODE);
        }
    }

    /**
     * Requests, in one prompt, only the permissions still missing; for example, with the
     * microphone granted and Bluetooth denied on API S or later, only BLUETOOTH_CONNECT is sent.
     * Results arrive under BLUETOOTH_PERMISSION_CODE rather than the microphone code.
     */
    public void requestMicAndBluetoothPermission() {
        boolean hasAudioPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED;
        
        // Below API S, Bluetooth counts as granted, so there only a missing microphone permission
        // triggers a request.
        boolean hasBluetoothPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hasBluetoothPermission = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED;
        }

        if (!hasAudioPermission || !hasBluetoothPermission) {
            ArrayList<String> permissions = new ArrayList<>();
            if (!hasAudioPermission) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!hasBluetoothPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            
            ActivityCompat.requestPermissions(
                this,
                permissions.toArray(new String[0]),
                MainActivity.BLUETOOTH_PERMISSION_CODE
            );
        }
    }
}
