/*
 * Lets the user change their account password through the Cognito user returned by AppHelper,
 * after checking both fields locally. Tapping the button validates the fields, locks the button,
 * shows progress and starts changePasswordInBackground with the shared handler. The handler's
 * success or failure callback then unlocks the button and reports the outcome. On success the new
 * password is also stored in preferences as the staging or production guest password, and both
 * this fragment and any open SettingsFragment are removed. The text watcher only recolours the
 * button; validation happens on tap.
 */
package live.hearo.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;

import live.hearo.Prefs.AppHelper;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.FragmentChangePasswordBinding;

public class ChangePasswordFragment extends BaseFragment{

    FragmentChangePasswordBinding binding;
    /**
     * One handler is reused for every attempt. Both callbacks check isAdded because the result can
     * arrive after the fragment has been removed, when getString and resources are not available.
     */
    private final GenericHandler handler=new GenericHandler(){

        @Override
        public void onSuccess(){

            //password Changed successfully.

            if(isAdded()){
                hideProgressBar();
                binding.changePasswordButton.setEnabled(true);
                // The new password is read back from the field when the callback runs. It is filed
                // under staging or production according to AppHelper.isStaging.
                if (AppHelper.isStaging){
                    mPrefsManager.setStagingGuestPassword(binding.newPassword.getText().toString());
                } else{
                    mPrefsManager.setProductionGuestPassword(binding.newPassword.getText().toString());

                }

                binding.changePasswordButton.setText(getString(R.string.success));
                binding.changePasswordButton.setTextColor(Color.GREEN);

                FragmentManager fm=mActivity.getSupportFragmentManager();
                FragmentTransaction ft=fm.beginTransaction();
                // Removing SettingsFragment in the same transaction as this fragment closes both
                // screens in one step.
                SettingsFragment fragment=getExistingFragment(SettingsFragment.class);
                if(fragment!=null){
                    ft.remove(fragment);

                }

                ft.remove(ChangePasswordFragment.this).commitAllowingStateLoss();

                showAlertBox(getString(R.string.password_changed));

            }

        }
        @Override
        public void onFailure(Exception exception){


            //password changed failed. Get the reason from exception object.
            if(isAdded()){
                hideProgressBar();
                binding.changePasswordButton.setTextColor(getResources().getColor(R.color.blue));
                binding.changePasswordButton.setText(getString(R.string.change_password));
                binding.changePasswordButton.setEnabled(true);

                // Only AmazonServiceException carries a service message. Any other exception, such
                // as the IllegalStateException raised when no user is signed in, shows the generic
                // text.
                String errorMessage=getString(R.string.some_error_occured);
                if(exception instanceof AmazonServiceException){
                    AmazonServiceException ex=(AmazonServiceException)exception;
                    errorMessage=ex.getErrorMessage();
                }
                showAlertBox(errorMessage);

            }

        }

    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentChangePasswordBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.backButton.setOnClickListener((v) -> backArrow());
        binding.changePasswordButton.setOnClickListener((v) -> changeClick());
        textWatcher();
    }

    public void backArrow(){
        hideKeyboard();
        FragmentManager fm=mActivity.getSupportFragmentManager();
        fm.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    void changeClick(){
        // Guards against taps delivered after the fragment is detached, since the body uses
        // getString and resources.
        if(isAdded()){
        String previousPassword=binding.currentPassword.getText().toString();
        String proposedPassword=binding.newPassword.getText().toString();
        String warning=validateField(previousPassword,proposedPassword);
        if(warning==null){
            // The button is disabled before the request starts so a second tap cannot launch a
            // parallel change; both handler callbacks enable it again.
            binding.changePasswordButton.setEnabled(false);
            binding.changePasswordButton.setTextColor(getResources().getColor(R.color.dark_gray));
            binding.changePasswordButton.setText(getString(R.string.changing));
            hideKeyboard();
            showProgressBar();

            CognitoUser currentUser=AppHelper.getCurrentUser();

            if(currentUser!=null){
                currentUser.changePasswordInBackground(previousPassword,proposedPassword,handler);

            } else{
                // With no current user, the handler's failure path is called directly, so the UI
                // unlocks and shows an error without any network call.
                handler.onFailure(new IllegalStateException());
            }

        } else{
            HearoUtils.showInNotificationMessage(warning,getString(R.string.unable_to_change_password));

        }

        }
    }

    /**
     * Returns the first failing rule's message, or null when both passwords pass. The new password
     * is checked first, so an empty new field hides any problem with the current one.
     */
    private String validateField(String previousPassword, String proposedPassword) {
        if (proposedPassword.length() == 0) {
            return getString(R.string.missing_password);
        } else {
            if (proposedPassword.startsWith(" ") ||
                    proposedPassword.endsWith(" ")) {
                return getString(R.string.password_must_not_start_space);
            }

            // A length of 7 or less fails, so at least eight characters are required: "abcdefgh"
            // (8) passes and "abcdefg" (7) fails. Spaces only matter at the ends, so "abcd efgh"
            // passes.
            if (proposedPassword.length()<=7) {
                return getString(R.string.password_length_must_be_eight);
            }

            // The current password gets the same empty, edge-space and eight-character checks as
            // the new one.
            if (previousPassword.length() == 0) {
                return getString(R.string.missing_prev_password);
            } else {
                if (previousPassword.startsWith(" ") ||
                        previousPassword.endsWith(" ")) {
                    return getString(R.string.prev_password_no_space_warning);
                }

                if (previousPassword.length()<=7) {
                    return getString(R.string.prev_password_length_warning);
                }
            }
        }

        return null;
    }

    private void textWatcher(){
        // Starts gray because both fields are empty on creation. The colour is only a hint; the
        // button stays clickable.
        binding.changePasswordButton.setTextColor(getResources().getColor(R.color.dark_gray));
        TextWatcher tw=new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence charSequence,int i,int i1,int i2){}

            @Override
            public void onTextChanged(CharSequence charSequence,int i,int i1,int i2){

                if(isAdded()){
                    // The button turns blue once both fields hold at least one character and gray
                    // if either is empty. The eight-character rule is not checked here.
                    if((binding.currentPassword.getText().toString().length()==0)||
                        (binding.newPassword.getText().toString().length()==0)){

                        binding.changePasswordButton.setTextColor(getResources().getColor(R.color
                                .dark_gray));

                    }else{

                        binding.changePasswordButton.setTextColor(getResources().getColor(R.color
                                .blue));

                    }

                }

            }

            @Override
            public void afterTextChanged(Editable editable){

            }

        };
        // One watcher serves both fields because it re-reads both on every change.
        binding.currentPassword.addTextChangedListener(tw);
        binding.newPassword.addTextChangedListener(tw);
    }


}
