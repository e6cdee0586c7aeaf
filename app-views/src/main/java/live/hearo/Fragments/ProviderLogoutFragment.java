/*
 * Shows a linked provider's name and description from a LoginsData passed as Gson JSON, and offers
 * a logout button. The button calls logout on the Extractors object with the provider id. When
 * that callback fires, this fragment and any SettingsFragment are removed, whatever JSON the
 * callback carries.
 */
package live.hearo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;

import live.hearo.Model.LoginsData;
import live.hearo.databinding.FragmentProviderLogoutBinding;
import live.hearo.extractors.ExtractorInstance;

import stadium.voice.Extractors;

public class ProviderLogoutFragment extends BaseFragment {
    FragmentProviderLogoutBinding binding;
    private LoginsData mLoginsData;

    /**
     * Unlike the PrimeTime fragments, this does not remove an existing instance first.
     */
    public static ProviderLogoutFragment newInstance(LoginsData loginsData) {
        ProviderLogoutFragment fragment = new ProviderLogoutFragment();
        Bundle args = new Bundle();
        args.putString("logins_data", new GsonBuilder().create().toJson(loginsData));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentProviderLogoutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle= getArguments();
        if (bundle != null) {
            String extractorMvpdJson = bundle.getString("logins_data", null);
            if (extractorMvpdJson != null)
                mLoginsData = new GsonBuilder().create().fromJson(extractorMvpdJson, LoginsData.class);
        }
        // Requires arguments with logins_data; without them mLoginsData stays null and these calls
        // throw.
        binding.titleView.setText(mLoginsData.getName());
        binding.nameLabel.setText(mLoginsData.getDescription());
        binding.backButton.setOnClickListener(view1 -> closeClick());
        binding.logoutButton.setOnClickListener(view1 -> removeProvider());
    }

    public void closeClick() {
        requestFullScreen();
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    void removeProvider() {

        new ExtractorInstance() {
            @Override
            public void onExtractor(Extractors extractors) {
                // The callback's JSON is ignored, so the screens close as soon as the logout call
                // answers.
                extractors.logout(mLoginsData.getId(), json -> {
                    removeFragments();
                });
            }
        };
    }

    /**
     * requestFullScreen runs twice, here and again inside closeClick. This fragment and the
     * settings fragment are removed in separate transactions.
     */
    private void removeFragments() {
        requestFullScreen();
        closeClick();
        SettingsFragment settingsFragment = getExistingFragment(SettingsFragment.class);
        if (settingsFragment != null) {
            mActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(settingsFragment)
                    .commitAllowingStateLoss();
        }
    }

}
