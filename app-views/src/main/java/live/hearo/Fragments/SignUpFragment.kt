/*
 * Collects a username, checks it locally and submits it through AuthViewModel.signUpWithName, with
 * the fragment registered as the view model's SignUpListener so the result comes back through
 * onSuccess or onFailure. The shared isLoading flag is set just before the request and cleared in
 * either callback. Every click path checks the flag first, so taps during a request neither send a
 * second sign-up nor navigate away. A TextWatcher on the name field shows the terms text and turns
 * the next button blue once the trimmed input is non-empty. Success replaces the fragment in
 * activity_splash_screen with TabFragment; failure shows the returned message.
 */
package live.hearo.Fragments

import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import live.hearo.Fragments.auth.AuthViewModel
import live.hearo.Prefs.AppHelper
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.trimSpace
import live.hearo.databinding.FragmentSignupBinding

class SignUpFragment : BaseFragment(), AuthViewModel.SignUpListener {

    companion object {
        fun newInstance(): SignUpFragment {
            return SignUpFragment()
        }
    }

    lateinit var binding: FragmentSignupBinding
    /**
     * Built directly as a field, so each fragment instance gets its own view model and a recreated
     * fragment starts with a fresh one.
     */
    private val authViewModel = AuthViewModel()
    /**
     * True from the moment a sign-up request is sent until onSuccess or onFailure runs; click
     * handlers and setUpLoadingView read it.
     */
    var isLoading = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = FragmentSignupBinding.inflate(inflater, container, false)

        // Focus the name field and show the keyboard
        binding.name.requestFocus()
        binding.name.isFocusable = true
        // Called from onCreateView, before the view is attached to a window.
        showKeyboard(binding.name)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copies the stored staging setting into the shared AppHelper flag before any request can
        // be made from this screen.
        AppHelper.isStaging = mPrefsManager.isStaging()

        // Build the terms text with the terms of service underlined
        val termsLink = SpannableStringBuilder()
            .append(getString(R.string.by_continuing_you_agree))
            .append(" ")

        val uspans = UnderlineSpan()
        // Start index of the underline, taken after the prefix and space are appended; with a
        // 20-character prefix the span runs from 21 to the end, so only the terms words are
        // underlined.
        val span = termsLink.length
        termsLink.append(getString(R.string.terms_of_service))
        // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the span from being
        // underlined.
        termsLink.setSpan(uspans, span, termsLink.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Set up text view with underlined span
        binding.termsLayout.text = termsLink

        // Click Listeners
        binding.termsLayout.setOnClickListener {
            if (!isLoading) {
                termsView()
            }
        }
        binding.nextButton.setOnClickListener {
            signUpClick()
        }
        // The touch view submits exactly like the next button, including the isLoading guard
        // inside signUpClick.
        binding.touchView.setOnClickListener {
            signUpClick()
        }
        binding.loginButton.setOnClickListener {
            if (!isLoading) {
                val fragment: Fragment = LoginFragment.newInstance()
                val fm: FragmentManager = mActivity.supportFragmentManager
                val transaction: FragmentTransaction = fm.beginTransaction()
                // The replace is not added to the back stack, so back does not return here.
                // commitAllowingStateLoss commits even after state is saved, at the risk of the
                // change being lost on restore.
                transaction.replace(R.id.activity_splash_screen, fragment, "LoginFragment")
                transaction.commitAllowingStateLoss()
            }
        }
        // The listener is assigned before any request can start, since signUpClick is only
        // reachable through the click handlers above.
        authViewModel.signUpListener = this
        setUpEditTextListeners()
        setUpLoadingView()
        binding.errorTextView.visibility = View.GONE
        // INVISIBLE keeps the terms text's layout space while it is hidden; the TextWatcher shows
        // it and recolors the button once a name is typed.
        binding.termsLayout.visibility = View.INVISIBLE
        binding.nextButton.setTextColor(ContextCompat.getColor(mActivity, R.color.dark_gray))
    }

    /**
     * Asks the input method to show the keyboard implicitly, then also calls a forced toggle.
     */
    private fun showKeyboard(view: View) {
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun signUpClick() {
        if (isLoading) return
        val username = binding.name.text.toString().trimSpace()
        when {
            // All rejection rules are joined here; the branches below choose one message in a
            // fixed order. For example, a 30-character name starting with a digit shows the length
            // message, not the first-letter one.
            username.isEmpty() || username.length > 25 || !HearoUtils.isValidName(username) || !username[0].isLetter() -> {
                if (username.length > 25) {
                    binding.errorTextView.visibility = View.VISIBLE
                    binding.errorTextView.text = getString(R.string.username_cannot_be_longer)
                } else if (username.isEmpty()) {
                    // An empty name makes the error view visible but gives it empty text.
                    binding.errorTextView.visibility = View.VISIBLE
                    binding.errorTextView.text = ""
                } else if (!username[0].isLetter()) {
                    binding.errorTextView.visibility = View.VISIBLE
                    binding.errorTextView.text = getString(R.string.usernames_must_start_with)
                } else {
                    // Reached only when the name is 1–25 characters, starts with a letter and
                    // fails HearoUtils.isValidName.
                    binding.errorTextView.visibility = View.VISIBLE
                    binding.errorTextView.text = getString(R.string.usersnames_may_only_contain)
                }
            }
            else -> {
                requestFullScreen()
                // The flag is set before the request, so a second tap during the call is rejected
                // by the guard at the top.
                isLoading = true
                setUpLoadingView()
                // The result is delivered asynchronously to onSuccess or onFailure below.
                authViewModel.signUpWithName(username)
            }
        }
    }

    /**
     * While loading, the error is hidden. When not loading, the error's visibility is left as it
     * is, so onFailure sets the message after this call.
     */
    private fun setUpLoadingView() {
        if (isLoading) {
            binding.loadingView.visibility = View.VISIBLE
            binding.errorTextView.visibility = View.GONE
        } else {
            binding.loadingView.visibility = View.GONE
        }
    }

    private fun termsView() {
        HearoUtils.openWebPage("https://app.example/eula")
    }

    /***** AuthViewModel.SignUpListener *****/
    override fun onSuccess() {
        // The callback may arrive after the fragment has been removed; the guard keeps it from
        // touching bindings or starting a transaction then.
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
        }
    }

    private fun setUpEditTextListeners() {
        binding.name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Text changes can fire while the fragment is not added, so both the isAdded check
                // and the nullable context guard the color lookup.
                if (isAdded) {
                    // Re-reads the field instead of using s, so the check always matches what
                    // signUpClick will trim and submit.
                    var username = binding.name.text.toString()
                    username = username.trimSpace()
                    if (username.isNotEmpty()) {
                        binding.termsLayout.visibility = View.VISIBLE
                        context?.let {
                            binding.nextButton.setTextColor(
                                ContextCompat.getColor(
                                    it,
                                    R.color.blue
                                )
                            )
                        }
                    } else {
                        context?.let {
                            binding.nextButton.setTextColor(
                                ContextCompat.getColor(
                                    it,
                                    R.color.dark_gray
                                )
                            )
                        }
                        // Clearing the field, or leaving only what trimSpace strips, hides the
                        // terms again and resets the button to gray.
                        binding.termsLayout.visibility = View.INVISIBLE
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }
}
