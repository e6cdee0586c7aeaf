/*
 * Shows a leave-party screen whose only wired control is a back button that removes the fragment
 * again, using commitAllowingStateLoss so removal does not throw after the activity has saved its
 * state.
 */
package live.hearo.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import live.hearo.Activity.MainActivity;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.FragmentLeavePartyBinding;

public class LeavePartyFragment extends BaseFragment {
    FragmentLeavePartyBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLeavePartyBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * If HearoUtils.getExistingFragment returns an instance already held by the activity, it is
     * removed first. A fresh fragment is always returned, and the caller still has to add it.
     */
    public static LeavePartyFragment newInstance() {
        LeavePartyFragment fragment = HearoUtils.getExistingFragment(LeavePartyFragment.class);
        if(fragment != null){
            MainActivity.mContext.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        return new LeavePartyFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding.backButton.setOnClickListener(view -> closeClick());
    }

    public void closeClick() {
        mActivity.getSupportFragmentManager().beginTransaction().remove(LeavePartyFragment.this).commitAllowingStateLoss();
    }
}
