/*
 * Shows TV providers from a LoginsData passed in the arguments as Gson JSON, in a main list plus a
 * second list holding only the entries whose isTop() is true. A text field filters the main list
 * by case-insensitive name prefix and hides the top list while the query is not blank.
 * openPrimeTimeWebFragment stores the chosen provider's mso and requestor in the logins data and
 * adds a PrimeTimeWebFragment to the activity_splash_screen container. If the data already has
 * both values when the view is created, that web fragment is opened at once. newInstance first
 * removes any existing instance of this fragment.
 */
package live.hearo.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import live.hearo.Activity.MainActivity;
import live.hearo.Adapter.TvProviderAdapter;
import live.hearo.Model.LoginsData;
import live.hearo.Model.tv.ExtractorMvpd;
import live.hearo.R;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.FragmentTvProviderBinding;

public class PrimeTimeListFragment extends BaseFragment {
    FragmentTvProviderBinding binding;
    /**
     * Only passed on to each TvProviderAdapter and to the web fragment; never read for anything
     * else here.
     */
    private String mVideoUrl;
    /**
     * Rebuilt from the arguments in onViewCreated and stays null without them, in which case both
     * lists stay empty and typing changes nothing.
     */
    private LoginsData loginsData;

    /**
     * The removal of an earlier instance uses a plain commit on MainActivity.mContext's manager.
     * The logins data travels as a Gson JSON string under logins_data and is turned back into a
     * LoginsData in onViewCreated.
     */
    public static PrimeTimeListFragment newInstance(String videoUrl, LoginsData loginsData) {
        PrimeTimeListFragment registeredProviderFragment = HearoUtils.getExistingFragment(PrimeTimeListFragment.class);
        if (registeredProviderFragment != null) {
            MainActivity.mContext.getSupportFragmentManager().beginTransaction().remove(registeredProviderFragment).commit();
        }
        Bundle bundle = new Bundle();
        PrimeTimeListFragment fragment = new PrimeTimeListFragment();
        bundle.putString("video_url", videoUrl);
        bundle.putString("logins_data", new GsonBuilder().create().toJson(loginsData));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentTvProviderBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are decoded again each time the view is created, so a recreated view starts
        // from the JSON in the arguments rather than from the previous LoginsData object.
        if (getArguments() != null) {
            mVideoUrl = getArguments().getString("video_url");
            String extractorMvpdJson = getArguments().getString("logins_data");
            if (extractorMvpdJson != null)
                loginsData = new GsonBuilder().create().fromJson(extractorMvpdJson, LoginsData.class);
        }
        binding.backButton.setOnClickListener(view1 -> closeClick());
        binding.recyclerview.setHasFixedSize(true);
        binding.recyclerviewTop.setHasFixedSize(true);
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(mActivity));
        binding.recyclerviewTop.setLayoutManager(new LinearLayoutManager(mActivity));
        if (loginsData != null) {
            if (loginsData.getMvpds() != null) {
                binding.recyclerview.setAdapter(new TvProviderAdapter(loginsData.getMvpds(), mVideoUrl));
                // Same source list, in the same order, keeping only the top entries; for example,
                // three providers where only the second is top give a one-item top list.
                List<ExtractorMvpd> mvpds = new ArrayList<>();
                for (ExtractorMvpd extractorMvpd : loginsData.getMvpds()) {
                    if (extractorMvpd.isTop())
                        mvpds.add(extractorMvpd);
                }
                binding.recyclerviewTop.setAdapter(new TvProviderAdapter(mvpds, mVideoUrl));
            }
        }
        binding.searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String search = binding.searchView.getText().toString();
                // A whitespace-only query counts as empty and restores the full list and the top
                // list. isAdded() gates only the filtering branch; when the fragment is not added,
                // control falls to the restore branch instead.
                if (isAdded() && search.trim().length() > 0) {
                    if (loginsData != null && loginsData.getMvpds() != null) {
                        List<ExtractorMvpd> extractorMvpds = new ArrayList<>();
                        for (ExtractorMvpd extractorMvpd : loginsData.getMvpds()) {
                            // Prefix match only, after lowercasing both sides: the query "fo"
                            // matches "Fox" but not "Info".
                            if (extractorMvpd.getName().toLowerCase().startsWith(search.toLowerCase()))
                                extractorMvpds.add(extractorMvpd);
                        }
                        // Each keystroke builds a new adapter over the filtered copy; the source
                        // list in loginsData is not changed.
                        binding.recyclerview.setAdapter(new TvProviderAdapter(extractorMvpds, mVideoUrl));
                        binding.recyclerviewTop.setVisibility(View.GONE);
                    }
                } else if (loginsData != null) {
                    if (loginsData.getMvpds() != null) {
                        binding.recyclerview.setAdapter(new TvProviderAdapter(loginsData.getMvpds(), mVideoUrl));
                        binding.recyclerviewTop.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // Both previous values set, for example by openPrimeTimeWebFragment before the data was
        // serialized, mean the sign-in page opens straight away over this list.
        if (loginsData != null && loginsData.getPreviousMso() != null && loginsData.getPreviousRequestor() != null) {
            PrimeTimeWebFragment webFragment = PrimeTimeWebFragment.newInstance(mVideoUrl, loginsData);
            FragmentTransaction ft = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
            // Added through MainActivity.mContext's manager into an activity-level container, not
            // as a child of this fragment. commitAllowingStateLoss lets the add go through even
            // after state is saved.
            ft.add(R.id.activity_splash_screen, webFragment, "PrimeTimeWebFragment");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The local variable is the same object as the field, so the chosen mso and requestor stay on
     * this fragment's data as well as being serialized for the web fragment. Requires loginsData
     * to be non-null.
     */
    public void openPrimeTimeWebFragment(ExtractorMvpd extractorMvpd) {
        LoginsData loginsData = this.loginsData;
        loginsData.setPreviousMso(extractorMvpd.getMso());
        loginsData.setPreviousRequestor(extractorMvpd.getRequestor());
        PrimeTimeWebFragment webFragment = PrimeTimeWebFragment.newInstance(mVideoUrl, loginsData);
        FragmentTransaction ft = MainActivity.mContext.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.activity_splash_screen, webFragment, "PrimeTimeWebFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes only this fragment; a web fragment added on top of it is not touched.
     */
    private void closeClick() {
        requestFullScreen();
        mActivity.getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }
}
