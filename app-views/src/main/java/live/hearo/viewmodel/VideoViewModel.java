/*
 * Exposes a Boolean that flips on every refreshData call, so each call produces a new emission
 * while the value only alternates. getInstance returns the instance scoped to
 * MainActivity.mContext.
 */
package live.hearo.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import live.hearo.Activity.MainActivity;

public class VideoViewModel extends ViewModel {

    private final MutableLiveData<Boolean> mutableLiveData = new MutableLiveData<>();

    @SuppressWarnings("unused")
    public VideoViewModel() {

    }

    public LiveData<Boolean> getUiData() {

        return mutableLiveData;
    }

    public void refreshData() {
        boolean mFlag;
        // A null start counts as true, so successive calls publish false, then true, then false.
        if (mutableLiveData.getValue() == null)
            mFlag = true;
        else
            mFlag = mutableLiveData.getValue();

        mutableLiveData.setValue(!mFlag);
    }

    public static VideoViewModel getInstance() {
        ViewModelProvider mViewModelProvider = new ViewModelProvider(MainActivity.mContext);
        return mViewModelProvider.get(VideoViewModel.class);
    }
}
