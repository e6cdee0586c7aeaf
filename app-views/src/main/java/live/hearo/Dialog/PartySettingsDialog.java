/*
 * Offers three room privacy choices. Public closes the dialog and opens the event settings screen.
 * Opened stores private off and visible off, and closed stores private on and visible off. Both
 * then push the flags to the server, refresh the joined-event view model and close. The
 * constructor shows the dialog.
 */
package live.hearo.Dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import live.hearo.Activity.MainActivity;
import live.hearo.Fragments.EventSettingsFragment;
import live.hearo.Prefs.PrefsManager;
import live.hearo.R;
import live.hearo.databinding.DialogPartySettingsBinding;
import live.hearo.network.NetworkEventPost;
import live.hearo.viewmodel.JoinedEventViewModel;

public class PartySettingsDialog extends Dialog {
    DialogPartySettingsBinding binding;

    public PartySettingsDialog() {
        super(MainActivity.mContext);
        setContentView(R.layout.dialog_party_settings);
        binding = DialogPartySettingsBinding.bind(findViewById(R.id.parentLayout));
        Window window = getWindow();
        if (window != null) {
            // A transparent background, unlike the other dialogs here, so only the layout's own
            // shapes show around the buttons.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            MainActivity.mContext.requestWindowFullScreen(window);
        }
        binding.publicButton.setOnClickListener(v -> publicButtonClick());
        binding.openedButton.setOnClickListener(v -> openedButtonClick());
        binding.closedButton.setOnClickListener(v -> closedButtonClick());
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


    private void publicButtonClick() {
        // Closes the dialog first, then adds the settings screen on top of the
        // activity_splash_screen container under its tag.
        cancel();
        EventSettingsFragment eventSettingsFragment = EventSettingsFragment.newInstance();
        FragmentTransaction fragmentTransaction = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.activity_splash_screen, eventSettingsFragment, "EventSettingsFragment");
        // commitAllowingStateLoss avoids failing if the activity has already saved its state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void openedButtonClick() {
        // The flags are written before updateFlag so the stored values are set when the flag push
        // and the refresh run.
        PrefsManager.getInstance().setPrivateFlag(false);
        PrefsManager.getInstance().setVisibleFlag(false);
        updateFlag();
        cancel();
    }

    private void closedButtonClick() {
        PrefsManager.getInstance().setPrivateFlag(true);
        PrefsManager.getInstance().setVisibleFlag(false);
        updateFlag();
        cancel();
    }

    /**
     * Shared by the opened and closed choices: sends the stored flags through NetworkEventPost,
     * then refreshes the privacy flag in the joined-event view model.
     */
    private void updateFlag() {
        new NetworkEventPost().updateFlags();
        JoinedEventViewModel.getInstance().refreshPrivacyFlag();
    }


}
