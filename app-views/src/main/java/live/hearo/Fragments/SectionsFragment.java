/*
 * Shows a list of sections fetched for one URL passed in through the fragment arguments.
 * onViewCreated reads the URL and hands it to getProviders, which shows the loading indicator and
 * asks an Extractors instance for the list. The JSON reply is parsed into a SectionsModel, and
 * either the title and a SectionsAdapter are bound or an alert is shown. The close button removes
 * the fragment from the activity's fragment manager.
 */
package live.hearo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.SectionsAdapter;
import live.hearo.Model.sections.SectionsModel;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.FragmentSectionsBinding;
import live.hearo.extractors.ExtractorInstance;

import stadium.voice.Extractors;

public class SectionsFragment extends BaseFragment {

    FragmentSectionsBinding binding;

    /**
     * Stores the URL under the "url" key, which onViewCreated reads back.
     */
    public static SectionsFragment newInstance(String url) {
        SectionsFragment fragment = new SectionsFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentSectionsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String url = bundle.getString("url", null);
            // With no arguments or no URL, no request is made and the list stays empty, but the
            // close button still works.
            if (url != null) {
                getProviders(url);
            }
        }

        binding.recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));

        binding.closeButton.setOnClickListener(v -> closeClick());
    }

    private void getProviders(String url) {
        binding.aviIndicator.setVisibility(View.VISIBLE);
        new ExtractorInstance() {
            @Override
            public void onExtractor(Extractors extractors) {
                // The reply is a JSON string, and the branches below choose what to show: the
                // sections when the call succeeded with at least one section, the server message
                // when it failed with a non-empty message, and a generic error string otherwise.
                extractors.extractList(url, result -> {
                    Gson gson = new GsonBuilder().create();
                    SectionsModel sectionsModel = gson.fromJson(result, SectionsModel.class);

                    if (sectionsModel != null
                        && sectionsModel.isSuccess()
                        && sectionsModel.getData() != null
                        && sectionsModel.getData().getSections().size() > 0) {
                        binding.titleView.setText(sectionsModel.getData().getName());
                        binding.recyclerview.setAdapter(new SectionsAdapter(sectionsModel.getData().getSections()));
                    } else if (sectionsModel != null && !sectionsModel.isSuccess() && sectionsModel.getMessage() != null && !sectionsModel.getMessage().isEmpty()) {
                        HearoUtils.showAlertBox(sectionsModel.getMessage());
                    } else {
                        HearoUtils.showAlertBox(MainActivity.mContext.getString(R.string.some_error_occured));
                    }

                    // Runs after every branch, so the indicator is hidden whether sections or an
                    // alert were shown.
                    binding.aviIndicator.setVisibility(View.GONE);

                });
            }
        };
    }

    private void closeClick() {
        // commitAllowingStateLoss lets the removal go through even after the activity state was
        // saved.
        mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
