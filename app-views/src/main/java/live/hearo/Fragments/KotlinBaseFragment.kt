/*
 * Shows a fragment with a toolbar, a user-name field and OK, play and cancel buttons. The
 * toolbar's navigation icon hides the keyboard and removes the fragment, and OK also requests the
 * current user's details. That request goes through MakeConnection with a callback that logs a
 * successful body under TAG and prints the stack trace on failure. Handlers are attached in
 * onViewCreated, after onCreateView has set the binding they use.
 */
package live.hearo.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import live.hearo.App.HearoApp
import live.hearo.Model.user.User
import live.hearo.Utils.AppLog
import live.hearo.databinding.FragmentKotlinBaseBinding
import live.hearo.network.retrofit.MakeConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class KotlinBaseFragment : BaseFragment() {
    lateinit var binding : FragmentKotlinBaseBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentKotlinBaseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationOnClickListener { backButtonClick() }
        binding.okButton.setOnClickListener { okClick() }
        binding.playButton.setOnClickListener { playClick() }
        binding.cancelButton.setOnClickListener { cancelClick() }
    }


    /**
     * Handles the back button action.
     */
    private fun backButtonClick() {
        hideKeyboard()
        // commitAllowingStateLoss lets the removal run even after the activity has saved its
        // state, but such a removal is then not recorded in that state.
        mActivity.supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    private fun okClick() {
        binding.userName.getText().toString()
        getMyUser()
    }

    private fun playClick() {
        binding.userName.getText().toString()
    }

    private fun cancelClick() {
        binding.userName.getText().toString()
    }

    private fun getMyUser() {
        val call: Call<User> = HearoApp.getApiClient().myUserDetails

        MakeConnection.execute(call, object : Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {
                // Only 2xx responses reach the body checks; other status codes are not logged.
                if (response.isSuccessful) {
                    val data = response.body()
                    AppLog.v(TAG, "data", response.body())
                    if (data != null && data.data != null) {
                    } else if (data != null) {
                        data.message
                    }
                }
            }

            override fun onFailure(call: Call<User>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }


    companion object {
        const val TAG = "KotlinBaseFragment.DATA"

        /**
         * Takes no arguments, so the fragment is built without a Bundle.
         */
        fun newInstance(): KotlinBaseFragment {
            return KotlinBaseFragment()
        }
    }
}
