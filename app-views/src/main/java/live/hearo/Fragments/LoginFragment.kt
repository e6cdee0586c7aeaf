/*
 * Runs the email and password sign-in screen. It checks the typed fields, shows a loading overlay
 * while AuthViewModel logs in, and handles the view model's callbacks. The fragment registers
 * itself as the view model's SignUpListener, so login results arrive in onSuccess or onFailure.
 * Both clear isLoading, then either replace the container with TabFragment or show the error text.
 * While isLoading is true, the back and forgot buttons do nothing.
 */
package live.hearo.Fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import java.util.Locale
import live.hearo.Fragments.auth.AuthViewModel
import live.hearo.Prefs.AppHelper
import live.hearo.Prefs.Tracking
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.trimSpace
import live.hearo.databinding.FragmentLoginBinding

class LoginFragment : BaseFragment(), AuthViewModel.SignUpListener {
  lateinit var binding: FragmentLoginBinding
  /**
   * setUpLoadingView reads this flag to toggle the overlay, and the navigation buttons check it
   * before opening another screen.
   */
  var isLoading = false
  val authViewModel = AuthViewModel()

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View{
    binding = FragmentLoginBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    AppHelper.isStaging = mPrefsManager?.isStaging()!!
    binding.loginButton.setOnClickListener { loginClick() }

    binding.backButton.setOnClickListener {
      if (!isLoading) {
        val signUpFragment = SignUpFragment.newInstance()
        val ft = mActivity!!.supportFragmentManager.beginTransaction()
        // add, unlike replace, stacks the new screen over this fragment in the same container, so
        // this fragment stays underneath.
        ft.add(R.id.activity_splash_screen, signUpFragment, "SignUpFragment")
        ft.commit()
      }
    }

    binding.forgotButton.setOnClickListener {
      if (!isLoading) {
        val forgotPasswordFragment = ForgotPasswordFragment()
        val ft = mActivity!!.supportFragmentManager.beginTransaction()
        ft.add(R.id.activity_splash_screen, forgotPasswordFragment, "ForgotPasswordFragment")
        ft.commit()
      }
    }

    // login results come back through onSuccess and onFailure on this fragment.
    authViewModel.signUpListener = this
    setUpEditTextListeners()
    setUpLoadingView()
    binding.errorTextView.visibility = View.GONE
  }

  private fun loginClick() {
    val email: String = binding.emailField.text.toString().lowercase(Locale.ROOT).replace("!", "").trimSpace()
    val password = binding.passwordField.text.toString()
    // Validation runs on the text as typed, with any '!' still in it, while the stripped email is
    // what gets sent.
    if (!(HearoUtils.isValidLoginName(binding.emailField.text.toString().lowercase(Locale.ROOT).trimSpace()) && password.isNotEmpty())) {
      // If either field is empty, the method returns without showing an error.
      if (email.isNotEmpty() && password.isNotEmpty()) {
        binding.errorTextView.text = getString(R.string.email_invalid)
        binding.errorTextView.visibility = View.VISIBLE
      }
      return
    }
    requestFullScreen()
    isLoading = true
    setUpLoadingView()

    authViewModel.login(email, password, AppHelper.getUser(email), true)
  }

  private fun setUpLoadingView() {
    // When loading ends, the error text keeps its visibility, so onFailure can show the error
    // afterwards.
    if (isLoading) {
      binding.loadingView.visibility = View.VISIBLE
      binding.errorTextView.visibility = View.GONE
    } else {
      binding.loadingView.visibility = View.GONE
    }
  }

  override fun onSuccess() {
    // If the fragment is no longer active, the callback does nothing, so isLoading stays true.
    if (isFragmentActive()) {
      Tracking.signIn()
      isLoading = false
      setUpLoadingView()
      val fragment = TabFragment.newInstance()
      val ft = mActivity!!.supportFragmentManager.beginTransaction()
      ft.replace(R.id.activity_splash_screen, fragment, "TabFragment")
      // The switch to TabFragment still goes through even if the activity's state has already been
      // saved.
      ft.commitAllowingStateLoss()
    }
  }

  override fun onFailure(errorMsg: String) {
    if (isFragmentActive()) {
      isLoading = false
      setUpLoadingView()
      binding.errorTextView.text = errorMsg
      binding.errorTextView.visibility = View.VISIBLE
    }
  }

  companion object {
    fun newInstance(): LoginFragment {
      return LoginFragment()
    }
  }

  private fun setUpEditTextListeners() {
    val textWatcher: TextWatcher = object : TextWatcher {
      override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        // Without this check, activity!! would throw once the fragment is detached.
        if (isAdded) {
          val email = binding.emailField.text.toString()
          val password = binding.passwordField.text.toString()
          // Only the button colour changes here; loginClick still runs its own checks on every
          // tap.
          if(email.isNotEmpty() && password.isNotEmpty()) {
            binding.loginButton.setTextColor(ContextCompat.getColor(activity!!, R.color.blue))
          } else {
            binding.loginButton.setTextColor(ContextCompat.getColor(activity!!, R.color.dark_gray))
          }
        }
      }

      override fun afterTextChanged(editable: Editable?) {}
    }
    binding!!.emailField.addTextChangedListener(textWatcher)
    binding.passwordField.addTextChangedListener(textWatcher)
  }
}
