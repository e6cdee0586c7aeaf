/*
 * Application-scoped view model whose only method, getData, prints a fixed tag to standard output.
 */
package live.hearo.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class CallViewModel(
    application: Application
) : AndroidViewModel(application){
    companion object {
    }


    fun getData() {
        print("CallViewModel.ViewModel ")
    }
}
