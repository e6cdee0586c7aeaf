/*
 * Decides at launch whether to sign a stored user back in or send them to sign-up. When prefs hold
 * a logged-in user with a name for the current environment, login runs right away; otherwise a
 * 2-second Timer posts checkLogin to the UI thread, which checks again and shows SignUpFragment.
 * login shows the loading view and calls AuthViewModel.login(checkUpdate = true), and the result
 * returns through the SignUpListener callbacks. Success replaces this screen with TabFragment.
 * Failure shows the message and a retry button that calls login again.
 */
package live.hearo.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.util.Timer
import java.util.TimerTask
import live.hearo.Dialog.LogoutDialog
import live.hearo.Fragments.auth.AuthViewModel
import live.hearo.Prefs.AppHelper
import live.hearo.R
import live.hearo.databinding.FragmentSplashBinding

class SplashFragment : BaseFragment(), AuthViewModel.SignUpListener {

    lateinit var binding: FragmentSplashBinding
    val authViewModel = AuthViewModel()
    var isLoading = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSplashBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AppHelper.isStaging = mPrefsManager.isStaging()

        // All status views start hidden; login and onFailure reveal the ones they need.
        binding.backToLogin.visibility = View.GONE
        binding.errorTextView.visibility = View.GONE
        binding.retryView.visibility = View.GONE
        binding.loadingView.visibility = View.GONE

        binding.backToLogin.setOnClickListener {
            // Lets a user stuck on a failing stored login sign out instead of retrying.
            LogoutDialog.signOut()
        }
        binding.retryView.setOnClickListener {
            login()
        }

        if (isLoggedIn()) {
            checkLogin()
        } else {
            // TimerTask runs on a background thread, so checkLogin is posted to the UI thread,
            // where views and fragment transactions must be handled.
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    mActivity.runOnUiThread {
                        checkLogin()
                    }
                }
            }, 2000)
        }
    }

    private fun isLoggedIn(): Boolean {
        // The stored name must match the current environment. With staging on and only a
        // production name saved, the user counts as logged out and goes to sign-up.
        return mPrefsManager.isLoggedIn() && ((mPrefsManager.isStaging() && mPrefsManager.getStagingUserName() != null) || (!mPrefsManager.isStaging() && mPrefsManager.getProductionUserName() != null))
    }

    private fun checkLogin() {
        // The delayed call may run after the fragment is detached; returning here avoids using a
        // dead activity or binding.
        if (!isFragmentActive()) return

        // Checks again because login state may have changed during the 2-second wait.
        if (isLoggedIn()) {
            login()
        } else {
            val fragment: Fragment = SignUpFragment.newInstance()
            val fm: FragmentManager = mActivity.supportFragmentManager
            val transaction: FragmentTransaction = fm.beginTransaction()
            transaction.replace(R.id.activity_splash_screen, fragment, "SignUpFragment")
            transaction.commitAllowingStateLoss()
        }
    }

    private fun login() {
        // Replace back button action with logout
        binding.backToLogin.visibility = View.VISIBLE

        // Update the loading state
        isLoading = true
        setUpLoadingView()

        // Make Login Request
        authViewModel.signUpListener = this
        // The listener is reassigned on every call, including retries, before the request starts.
        authViewModel.login(checkUpdate = true)
    }

    /***** AuthViewModel.SignUpListener *****/
    override fun onSuccess() {
        if (isFragmentActive()) {
            isLoading = false
            setUpLoadingView()
            val fragment: Fragment = TabFragment.newInstance()
            val fm: FragmentManager = mActivity.supportFragmentManager
            val transaction: FragmentTransaction = fm.beginTransaction()
            transaction.replace(R.id.activity_splash_screen, fragment, "TabFragment")
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onFailure(errorMsg: String) {
        if (isFragmentActive()) {
            isLoading = false
            setUpLoadingView()
            binding.errorTextView.text = errorMsg
            binding.errorTextView.visibility = View.VISIBLE
            // Retry appears only after a failure; setUpLoadingView hides it again when the next
            // attempt begins.
            binding.retryView.visibility = View.VISIBLE
        }
    }

    private fun setUpLoadingView() {
        // Guards the binding because the callbacks can call this after the view is gone.
        if (!isFragmentActive()) return

        if (isLoading) {
            binding.loadingView.visibility = View.VISIBLE
            binding.errorTextView.visibility = View.GONE
            binding.retryView.visibility = View.GONE
        } else {
            binding.loadingView.visibility = View.GONE
        }
    }
}
