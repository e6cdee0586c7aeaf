package live.hearo.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;

import java.util.regex.Pattern;

import live.hearo.Prefs.AppHelper;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.FragmentForgotPasswordBinding;

/**
 * Two-step reset: the Next button asks for a reset code for the entered email, then the code, new
 * password and stored continuation complete the reset.
 */
public class ForgotPasswordFragment extends BaseFragment {
    FragmentForgotPasswordBinding binding;
    /**
     * Forgot password continuation for setting new password
     */
    private ForgotPasswordContinuation forgotPasswordContinuation;
    /**
     * Interactions for forgot password.
     */
    private final ForgotPasswordHandler forgotPasswordHandler = new ForgotPasswordHandler() {
        @Override
        public void onSuccess() {
            // The continuation has been used up, so it is dropped before the fragment is removed.
            forgotPasswordContinuation = null;
            closeFragment();
            hideProgressBar();
        }

        @Override
        public void getResetCode(final ForgotPasswordContinuation forgotPasswordContinuation) {
            // Kept so changePasswordButtonClick can continue this same request; editing the
            // username or tapping Next again clears it.
            ForgotPasswordFragment.this.forgotPasswordContinuation = forgotPasswordContinuation;
            /* Show fields to enter verification code and new password
             */
            hideProgressBar();
            showVerificationLayout(true);
        }

        @Override
        public void onFailure(final Exception exception) {
            // The progress bar is hidden before isAdded() is checked, so a reply after removal
            // still stops the spinner.
            hideProgressBar();
            // The callback can arrive after the fragment is removed, and getResources() and
            // getString() need it attached.
            if (isAdded()) {
                // Re-highlights Next, which nextButtonClick greyed while the request was running.
                binding.nextButton.setTextColor(getResources().getColor(R.color.blue));
                // UserNotFoundException is a subclass of AmazonServiceException, so it must be
                // tested first to get its own message.
                if (exception instanceof UserNotFoundException) {
                    HearoUtils.showAlertBox(getString(R.string.user_not_found_message));
                } else if (exception instanceof AmazonServiceException) {
                    HearoUtils.showAlertBox(((AmazonServiceException) exception).getErrorMessage());
                } else {
                    HearoUtils.showAlertBox(getString(R.string.some_error_occured));
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentForgotPasswordBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.nextButton.setTextColor(getResources().getColor(R.color.dark_gray));
        // The code and password fields stay hidden until a reset code has been sent.
        showVerificationLayout(false);
        editTextWatcherSetUp();
        // Runs after the watchers are attached, so clearing code and password here also sets the
        // change-password colour.
        checkTextUserName();
        binding.backButton.setOnClickListener(view1 -> closeFragment());
        binding.nextButton.setOnClickListener(view12 -> nextButtonClick());
        binding.changePasswordButton.setOnClickListener(view13 -> changePasswordButtonClick());
    }

    /**
     * closing the fragment
     */
    private void closeFragment() {
        requestFullScreen();
        mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Next button click listener
     */
    private void nextButtonClick() {
        final String userName = binding.userName.getText().toString().toLowerCase().trim();
        if (userName.length() > 0) {
            if (isValid(userName)) {
                binding.nextButton.setTextColor(getResources().getColor(R.color.dark_gray));
                // Drops any earlier continuation so a new request never completes with an old one.
                forgotPasswordContinuation = null;
                AppHelper.getUser(userName).forgotPasswordInBackground(forgotPasswordHandler);
                showProgressBar();

            } else {
                HearoUtils.showAlertBox(getString(R.string.email_invalid));
            }
        } else {
            HearoUtils.showAlertBox(getString(R.string.missing_email));
        }
    }

    /**
     * Change password click listener
     */
    private void changePasswordButtonClick() {
        final String newPassword = binding.newPassword.getText().toString();
        // Only checked for being non-empty; the reset uses the continuation from the earlier Next
        // request, not this text.
        final String userName = binding.userName.getText().toString();
        final String code = binding.code.getText().toString();
        // Returns the first failing rule's message, or null when code and password pass.
        final String info = validateField(newPassword, code);
        // Check all validations and field values,then only ask for network call
        if (info == null && userName.trim().length() > 0) {
            // Without a continuation from getResetCode the tap does nothing and shows no message.
            if (forgotPasswordContinuation != null) {
                showProgressBar();
                forgotPasswordContinuation.setPassword(newPassword);
                forgotPasswordContinuation.setVerificationCode(code);
                forgotPasswordContinuation.continueTask();
            }

        } else if (info != null) {
            // A valid code and password with an empty username show nothing.
            showAlertBox(info);
        }
    }

    /**
     * User name watcher
     */
    private void editTextWatcherSetUp() {
        // Set listener changes for the user field
        binding.userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Editing the username discards the pending reset, clears code and password, and
                // hides those fields.
                checkTextUserName();
                checkTextCodeAndPassword();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
        });

        // Set listener changes for the code and password field
        binding.newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                checkTextCodeAndPassword();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
        });

        // Set listener changes for the code and password field
        binding.code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                checkTextCodeAndPassword();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
        });
    }

    /**
     * Show or hide the code and password fields for new password.
     *
     * @param shouldShow whether to show or hide the fields
     */
    private void showVerificationLayout(boolean shouldShow) {
        if (shouldShow) {
            binding.nextButton.setVisibility(View.GONE);
            // Formats with the raw field text, not the lower-cased value that was sent.
            final String info = String.format(getString(R.string.register_info), binding.userName.getText().toString());
            binding.descTextview.setText(info);
            binding.verificationLayout.setVisibility(View.VISIBLE);
        } else {
            binding.verificationLayout.setVisibility(View.GONE);
            binding.nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Check if the new password and code are entered; if both fields are filled, highlight the change
     * password button.
     */
    private void checkTextCodeAndPassword() {
        if (isAdded()) {
            // Only colours the button; the actual rules are in validateField.
            if (binding.code.getText().length() > 0 && binding.newPassword.getText().length() > 0) {
                binding.changePasswordButton.setTextColor(getResources().getColor(R.color.blue));
            } else {
                binding.changePasswordButton.setTextColor(getResources().getColor(R.color.dark_gray));
            }
        }
    }

    /**
     * Check if the username is entered; if it is, highlight the next button and clear the code and
     * password fields. Always hides the verification fields.
     */
    private void checkTextUserName() {
        if (isAdded()) {
            if (binding.userName.getText().length() > 0) {
                // A changed username makes the continuation invalid, so it is cleared.
                forgotPasswordContinuation = null;
                binding.nextButton.setTextColor(getResources().getColor(R.color.blue));
                // Setting these texts fires their watchers, which greys the change-password
                // button.
                binding.code.setText("");
                binding.newPassword.setText("");
            } else {
                binding.nextButton.setTextColor(getResources().getColor(R.color.dark_gray));
            }
        }
        // Outside the isAdded() check, so the fields are hidden on every call.
        showVerificationLayout(false);
    }

    /**
     * setting the pasted code to respective code field for auto verification
     *
     * @param link pasting url of the deep link
     */
    public void setCodeToUi(String link) {
        // The link must contain "/verify/"; the part after it is the code. Example:
        // ".../verify/482913" fills in "482913".
        String[] splitArr = link.split("/verify/");
        String code = splitArr[1];
        binding.code.setText(code);
        checkTextCodeAndPassword();
    }

    /**
     * To validate the email format.
     *
     * @param email     entered value
     * @return true or false based on validation
     */
    private boolean isValid(String email) {
        if (email == null) {
            return false;
        }
        String pattern = "^[a-zA-Z0-9_+&*-]+(?:\\.[a-zA-Z0-9_+&*-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,7}$";
        return Pattern.compile(pattern).matcher(email).matches();
    }

    /**
     * Validate the fields
     *
     * @param password         entered value
     * @param verificationCode entered value
     * @return error message to show, or null if the fields are valid
     */

    private String validateField(final String password, final String verificationCode) {
        String info = null;
        // The checks run in order and only the first failure is reported, so a missing code hides
        // a missing password.
        if (verificationCode.trim().length() == 0) {
            info = getString(R.string.missing_verification_code);
        } else if (password.length() == 0) {
            info = getString(R.string.missing_password);
        } else if (password.startsWith(" ") || password.endsWith(" ")) {
            info = getString(R.string.password_must_not_start_space);
        } else if (password.length() <= 7) {
            info = getString(R.string.password_length_must_be_eight);
        }
        return info;
    }
}
