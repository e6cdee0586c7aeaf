/*
 * Two static helpers build alert dialogs for a permission the user has denied: one for photo
 * access and one for the microphone. They differ only in the message. The positive button opens
 * this app's page in system settings so the user can grant access there, and the negative button
 * just closes the dialog.
 */
package live.hearo.Dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import live.hearo.R;

public class PermissionDenyDialog {
    /**
     * Used when photo access was denied. mContext must be a themed context that can host an
     * AlertDialog and start an activity.
     */
    public static void show(Context mContext) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.settings_caps), (dialog, which) -> {
            dialog.cancel();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI with this app's package name makes the settings action open this
            // app's details page rather than a generic list.
            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
            intent.setData(uri);
            mContext.startActivity(intent);
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.not_now), (dialog, which) -> dialog.cancel());
        alertDialog.setMessage(mContext.getString(R.string.allow_access_to_device_photo));
        alertDialog.show();
    }

    /**
     * Same flow as show, with the microphone permission message.
     */
    public static void microPhonePermission(Context mContext) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.settings_caps), (dialog, which) -> {
            dialog.cancel();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
            intent.setData(uri);
            mContext.startActivity(intent);
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.not_now), (dialog, which) -> dialog.cancel());
        alertDialog.setMessage(mContext.getString(R.string.permission_msg));
        alertDialog.show();
    }
}
