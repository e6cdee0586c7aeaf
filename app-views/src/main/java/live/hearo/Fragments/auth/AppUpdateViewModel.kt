/*
 * Holds an update flag as LiveData, starting at false, that checkUpdate sets to true when the
 * server reports an outdated version. Failures and completion are ignored, so on failure the flag
 * stays false.
 */
package live.hearo.Fragments.auth

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AppUpdateViewModel : ViewModel() {
    val update = MutableLiveData<Boolean>(false)

    fun checkUpdate() {
        val repository = AppUpdateRepository()
        repository.appUpdateCallback = object : AppUpdateRepository.AppUpdateCallback {
            override fun doWork() {}
            override fun hasUpdate(hasUpdate: Boolean) { this@AppUpdateViewModel.update.value = hasUpdate }
            override fun onFailure(errorMsg: String) {}
        }
        repository.checkUpdate()
    }
}
