/*
 * Confirms logout and, for accounts whose email is not verified, also offers to register instead.
 * The logout button closes the dialog and runs the static signOut, which clears the session state
 * and switches the screen to sign-up. Because signOut is static and only uses
 * MainActivity.mContext, it can also run without this dialog.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.messaging.FirebaseMessaging;

import live.hearo.Activity.MainActivity;
import live.hearo.DataRetriver.LogoutHandler;
import live.hearo.DataRetriver.PartyDataRetriver;
import live.hearo.Fragments.RegisterEmailFragment;
import live.hearo.Fragments.SignUpFragment;
import live.hearo.Fragments.TabFragment;
import live.hearo.Prefs.AppHelper;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Services.FirebaseDevice;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.DialogLogoutBinding;

public class LogoutDialog extends Dialog {
    DialogLogoutBinding binding;

    /**
     * Shows itself once built, like the other dialogs here, so constructing it is enough.
     */
    public LogoutDialog() {
        super(MainActivity.mContext);
        setContentView(R.layout.dialog_logout);
        binding = DialogLogoutBinding.bind(findViewById(R.id.parentLayout));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white);
            MainActivity.mContext.requestWindowFullScreen(window);
        }
        // Verified users get only the logout button; the others also see the register option, the
        // guest warning and the divider line.
        if (UserPrefs.isMailVerified()) {
            binding.registerAcc.setVisibility(View.GONE);
            binding.guestWarning.setVisibility(View.GONE);
            binding.lineView.setVisibility(View.GONE);
        } else {
            binding.registerAcc.setVisibility(View.VISIBLE);
            binding.guestWarning.setVisibility(View.VISIBLE);
            binding.lineView.setVisibility(View.VISIBLE);
        }
        binding.registerAcc.setOnClickListener(v -> {
            register();
        });
        binding.logoutButton.setOnClickListener(v -> {
            logout();
        });
        show();
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Dismisses first, then adds the registration screen on top of the activity_splash_screen
     * container under the tag "RegisterEmailFragment".
     */
    private void register() {
        dismiss();
        RegisterEmailFragment fragment = new RegisterEmailFragment();
        FragmentTransaction fragmentTransaction = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_splash_screen, fragment, "RegisterEmailFragment");
        fragmentTransaction.commit();
    }

    private void logout() {
        cancel();
        signOut();
    }


    /**
     * Clears the shared room id, the device id, stored prefs and party data. It stops voice
     * through the TabFragment if one exists, then replaces the screen with sign-up. The app
     * helper, user prefs and logout handler are reset after that, and the messaging token is
     * deleted last.
     */
    public static void signOut() {
        TabFragment.roomShareId = null;
        FirebaseDevice.deleteDeviceId();
        PrefsManager.getInstance().logOut();
        PartyDataRetriver.clearData();
        TabFragment tabFragment = HearoUtils.getExistingFragment(TabFragment.class);
        // TabFragment may not exist yet, for example before the main tabs were ever shown, so
        // voice cleanup is skipped in that case.
        if (tabFragment != null) {
            tabFragment.clearMumble();
        }

        SignUpFragment fragment = SignUpFragment.Companion.newInstance();
        FragmentManager fragmentManager = MainActivity.mContext.getSupportFragmentManager();
        // replace removes whatever fragments sit in the container. commitAllowingStateLoss lets
        // the switch happen even after the activity has saved its state.
        fragmentManager.beginTransaction().replace(R.id.activity_splash_screen, fragment, "SignUpFragment").commitAllowingStateLoss();
        AppHelper.signOut();
        UserPrefs.signOut();
        LogoutHandler.logout();
        FirebaseMessaging.getInstance().deleteToken();
    }
}
