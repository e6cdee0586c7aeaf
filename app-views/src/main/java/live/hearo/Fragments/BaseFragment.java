/*
 * A base for the app's fragments. onAttach stores the host as mActivity, which the helpers
 * null-check before using. isFragmentActive gates every UI touch. The progress dialog is created
 * once per fragment on first use, reused, and dismissed in onDestroyView.
 */
package live.hearo.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import live.hearo.Activity.MainActivity;
import live.hearo.Prefs.PrefsManager;
import live.hearo.Utils.HearoUtils;
import live.hearo.databinding.DialogProgressBarBinding;

/**
 * Base of the app's screens: the host MainActivity, the prefs, a progress dialog and the
 * full-screen and keyboard helpers of the activity.
 */
public class BaseFragment extends Fragment {

    public MainActivity mActivity;
    /**
     * Taken from the singleton when the fragment object is built.
     */
    public PrefsManager mPrefsManager = PrefsManager.getInstance();
    /**
     * Made on the first showProgressBar and kept for the fragment's life.
     */
    private Dialog progressDialog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other activity throws ClassCastException here.
        mActivity = (MainActivity) context;
    }

    /**
     * True while the fragment is attached and its view has not been destroyed.
     */
    public boolean isFragmentActive() {
        // mActivity is never cleared after detach, so the other checks decide.
        return isAdded() && !isDetached() && !isRemoving() && getView() != null && mActivity != null;
    }

    public void requestFullScreen() {
        if (mActivity != null) {
            mActivity.requestFullScreen();
        }
    }

    public void exitFullScreen() {
        if (mActivity != null) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void hideKeyboard() {
        if (mActivity != null) {
            mActivity.hideKeyboard();
        }
    }

    public <T> T getExistingFragment(Class<T> clazz) {
        return HearoUtils.getExistingFragment(clazz);
    }

    public void showProgressBar() {
        // Does nothing on a detached or view-less fragment.
        if (!isFragmentActive()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity);
            progressDialog.setContentView(DialogProgressBarBinding.inflate(getLayoutInflater()).getRoot());
            // Not cancelable: the user cannot close it, only hideProgressBar does.
            progressDialog.setCancelable(false);
            if (progressDialog.getWindow() != null) {
                // A transparent window background leaves only the progress layout visible.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // Calls are not counted: two shows still need only one hide.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showAlertBox(String message) {
        HearoUtils.showAlertBox(message);
    }

    /**
     * Focuses the view and opens the keyboard on it.
     */
    public void requestFocusForView(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes, so no dialog outlives the screen.
        hideProgressBar();
        super.onDestroyView();
    }
}
