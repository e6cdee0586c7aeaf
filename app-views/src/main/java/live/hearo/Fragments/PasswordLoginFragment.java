/*
 * Collects an email and password for one login provider described by LoginsData and submits them
 * through the Extractors library. The factories store the LoginsData as Gson JSON, and optionally
 * a video URL, in the fragment arguments; onViewCreated reads them back before anything uses
 * loginsData. A next tap shows a loading state and calls login_password. On success it either
 * hands the stored video URL to TvUrlHandler or reloads the current video fragment, then closes
 * itself; on failure it shows an error message and re-enables the button.
 */
package live.hearo.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import live.hearo.DataRetriver.TvUrlHandler;
import live.hearo.Model.LoginsData;
import live.hearo.Model.event.EventData;
import live.hearo.Model.event.Video;
import live.hearo.Model.tv.ExtractorModel;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.FragmentPasswordLoginBinding;
import live.hearo.extractors.ExtractorInstance;

import stadium.voice.Extractors;

public class PasswordLoginFragment extends BaseFragment {
    FragmentPasswordLoginBinding binding;
    LoginsData loginsData;
    String videoUrl;

    /**
     * Serializes LoginsData to a JSON string under the key loginsData; onViewCreated parses it
     * back with Gson.
     */
    public static PasswordLoginFragment newInstance(LoginsData loginsData) {
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        Bundle args = new Bundle();
        Gson gson = new GsonBuilder().create();
        args.putString("loginsData", gson.toJson(loginsData));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like the other factory, plus the URL under video_url; its presence later makes a successful
     * login open this URL instead of reloading the current video.
     */
    public static PasswordLoginFragment newInstance(String url, LoginsData loginsData) {
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        Bundle args = new Bundle();
        Gson gson = new GsonBuilder().create();
        args.putString("loginsData", gson.toJson(loginsData));
        args.putString("video_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPasswordLoginBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            String loginsData1 = args.getString("loginsData");
            if (loginsData1 != null) {
                Gson gson = new GsonBuilder().create();
                loginsData = gson.fromJson(loginsData1, LoginsData.class);
            }
            // The containsKey check leaves videoUrl null when the single-argument factory was
            // used, which selects the reload path after login.
            if (args.containsKey("video_url")) {
                videoUrl = args.getString("video_url");
            }
        }

        // loginsData must be set by now, so the fragment is expected to be built through one of
        // the newInstance factories.
        binding.labelTextView.setText(loginsData.getName());
        showInitialLayout();
        editTextWatcherSetUp();

        binding.closeButton.setOnClickListener(view1 -> closeFragment());
        binding.nextButton.setOnClickListener(view12 -> nextButtonClick());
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
        // Only the email is trimmed; the password is passed exactly as typed, so leading or
        // trailing spaces are part of it.
        final String emailId = binding.emailField.getText().toString().trim();
        final String password = binding.passwordField.getText().toString();
        // The anonymous ExtractorInstance delivers an Extractors object to onExtractor; the
        // loading state and the login call happen only inside that callback.
        new ExtractorInstance() {
            @Override
            public void onExtractor(Extractors extractors) {
                showLoadingLayout();
                extractors.login_password(loginsData.getId(), emailId, password, jsonResponse -> {
                    // The JSON response is parsed into ExtractorModel; a null model and isSuccess
                    // false both take the error branch.
                    ExtractorModel extractorModel = new GsonBuilder().create().fromJson(jsonResponse, ExtractorModel.class);
                    if (extractorModel != null && extractorModel.isSuccess()) {
                        VideoDisplayFragment videoFragment = HearoUtils.getVideoFragment();
                        // A stored video URL wins over the existing video fragment: it is wrapped
                        // in a minimal EventData carrying only a Video URL and given to
                        // TvUrlHandler, while reloadClick runs only when there is no URL. Either
                        // way the fragment then closes.
                        if(videoUrl != null) {
                            EventData data = new EventData();
                            Video video = new Video();
                            video.setUrl(videoUrl);
                            data.setVideo(video);
                            new TvUrlHandler(data);
                        } else if (videoFragment != null) {
                            videoFragment.reloadClick();
                        }
                        closeFragment();
                    } else {
                        // The message from the response is shown when present. The fallback needs
                        // getString, hence the isFragmentActive check; if that check fails the
                        // previous text stays. The error layout is shown in every failure case.
                        if (extractorModel != null && extractorModel.getMessage() != null) {
                            binding.errorMessageView.setText(extractorModel.getMessage());
                        } else if(isFragmentActive()){
                            binding.errorMessageView.setText(getString(R.string.unknown_error));
                        }
                        showErrorLayout();
                    }
                });
            }
        };
    }

    private void editTextWatcherSetUp() {
        // Set listener changes for the user field
        binding.emailField.addTextChangedListener(new TextWatcher() {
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

        // Set listener changes for the password field
        binding.passwordField.addTextChangedListener(new TextWatcher() {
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
     * Check if the email and password are entered; if both fields are filled, highlight the next
     * button.
     */
    private void checkTextCodeAndPassword() {
        // Only recolors the next button as a hint; it stays enabled even when a field is empty.
        // The isAdded check guards getResources, which needs an attached context.
        if (isAdded()) {
            if (binding.emailField.getText().length() > 0 && binding.passwordField.getText().length() > 0) {
                binding.nextButton.setTextColor(getResources().getColor(R.color.blue));
            } else {
                binding.nextButton.setTextColor(getResources().getColor(R.color.dark_gray));
            }
        }
    }

    /**
     * Error state hides the spinner, shows the message and re-enables next so the user can retry.
     */
    private void showErrorLayout() {
        binding.aviIndicator.setVisibility(View.GONE);
        binding.errorMessageView.setVisibility(View.VISIBLE);
        binding.nextButton.setEnabled(true);
        if (isAdded()) {
            binding.nextButton.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    /**
     * Loading state disables next, so a second login request cannot be started from it while one
     * is running.
     */
    private void showLoadingLayout() {
        binding.aviIndicator.setVisibility(View.VISIBLE);
        binding.errorMessageView.setVisibility(View.GONE);
        binding.nextButton.setEnabled(false);
        if (isAdded()) {
            binding.nextButton.setTextColor(getResources().getColor(R.color.dark_gray));
        }
    }

    /**
     * Initial state matches loading except that the button stays enabled; its gray color turns
     * blue once both fields hold text.
     */
    private void showInitialLayout() {
        binding.aviIndicator.setVisibility(View.GONE);
        binding.errorMessageView.setVisibility(View.GONE);
        binding.nextButton.setEnabled(true);
        if (isAdded()) {
            binding.nextButton.setTextColor(getResources().getColor(R.color.dark_gray));
        }
    }
}
