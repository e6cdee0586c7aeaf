/*
 * The account screen, added over the activity_splash_screen container. Its buttons add sub-screens
 * to that same container, so this screen stays underneath them. refreshUIForRegister swaps the
 * guest and registered views from UserPrefs; it runs at view creation and is public. Deleting asks
 * for confirmation, shows the progress dialog and calls the server; only a success body closes the
 * screen and signs out.
 */
package live.hearo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import live.hearo.App.HearoApp;
import live.hearo.Dialog.DeleteAccountDialog;
import live.hearo.Dialog.LogoutDialog;
import live.hearo.Model.ApiData;
import live.hearo.Prefs.UserPrefs;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.network.retrofit.MakeConnection;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account screen opened from Settings: the account's email, registering a guest account, changing
 * the username or password, blocked users, deleting the account and logging out.
 */
public class AccountSettingsFragment extends BaseFragment {

    /**
     * Set in onCreateView and read by refreshUIForRegister.
     */
    private View root;

    public static AccountSettingsFragment newInstance() {
        return new AccountSettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_account_settings, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.backButton).setOnClickListener(v -> close());
        view.findViewById(R.id.registerButton).setOnClickListener(v -> open(new RegisterEmailFragment()));
        view.findViewById(R.id.changeUsernameButton).setOnClickListener(v -> open(new ChangeUsernameFragment()));
        view.findViewById(R.id.changePasswordButton).setOnClickListener(v -> open(new ChangePasswordFragment()));
        view.findViewById(R.id.blockedUsersButton).setOnClickListener(v -> open(new BlockedUsersFragment()));
        // DeleteAccountDialog takes a Kotlin function returning Unit, so the Java lambda must
        // return Unit.INSTANCE.
        view.findViewById(R.id.deleteAccountButton).setOnClickListener(v -> new DeleteAccountDialog(() -> {
            deleteAccount();
            return kotlin.Unit.INSTANCE;
        }));
        view.findViewById(R.id.logoutButton).setOnClickListener(v -> new LogoutDialog());
        refreshUIForRegister();
    }

    /**
     * A registered account shows its email and can change its password; a guest can register.
     */
    public void refreshUIForRegister() {
        // May be called when the view is gone. isFragmentActive checks getView(), so root is still
        // attached when this goes on.
        if (!isFragmentActive()) {
            return;
        }
        boolean registered = UserPrefs.isMailVerified();
        ((TextView) root.findViewById(R.id.emailText)).setText(registered ? UserPrefs.getMailId() : UserPrefs.getMyUserName());
        root.findViewById(R.id.registerButton).setVisibility(registered ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.changePasswordButton).setVisibility(registered ? View.VISIBLE : View.GONE);
    }

    private void open(Fragment fragment) {
        // Added, not replaced, and tagged with the class's simple name, e.g.
        // "ChangeUsernameFragment".
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_splash_screen, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void close() {
        // Removes only this screen. Sub-screens added above it stay.
        mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Deletes the account on the server, then signs out of this device.
     */
    private void deleteAccount() {
        showProgressBar();
        MakeConnection.execute(HearoApp.getApiClient().deleteUser(), new Callback<ApiData>() {
            @Override
            public void onResponse(@NonNull Call<ApiData> call, @NonNull Response<ApiData> response) {
                hideProgressBar();
                // Success needs a 2xx reply, a body and success true in it. Anything else shows
                // the generic error and keeps the user signed in.
                if (response.isSuccessful() && response.body() != null && response.body().success) {
                    // The screen is removed before signOut runs.
                    close();
                    LogoutDialog.signOut();
                } else {
                    HearoUtils.showAlertBox(HearoApp.getAppContext().getString(R.string.some_error_occured));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiData> call, @NonNull Throwable t) {
                hideProgressBar();
                // The progress dialog is hidden on failure too, since it cannot be cancelled.
                HearoUtils.showAlertBox(HearoApp.getAppContext().getString(R.string.some_error_occured));
            }
        });
    }
}
