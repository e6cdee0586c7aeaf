/*
 * Registers an email for the current user and sets a new password, in two steps that share one
 * screen. First, Next probes the address with a sign-up confirmation and reads only the exception
 * type. An unknown address then gets either a fresh email attribute or a resent code, and the
 * screen switches to code entry. Second, the code is verified against the email attribute, the
 * stored guest password is changed to the typed one, and UpdateRegisterHandler finishes the
 * registration. The isVerification flag records which step is showing, and the Next button is
 * disabled while a request is running until a handler enables it again.
 */
package live.hearo.Fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.amazonaws.AmazonServiceException
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException
import java.util.regex.Pattern
import live.hearo.Dialog.EndRegistrationDialog
import live.hearo.Prefs.AppHelper
import live.hearo.Prefs.Tracking
import live.hearo.Prefs.UserPrefs
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.Utils.trimSpace
import live.hearo.databinding.FragmentRegisterEmailBinding
import live.hearo.network.UpdateRegisterHandler

class RegisterEmailFragment : BaseFragment() {

    /**
     * Set in onCreateView. Every handler below reads it, so they all depend on the view having
     * been inflated.
     */
    lateinit var binding: FragmentRegisterEmailBinding
    /**
     * True only while the code-and-password layout is visible. It is written solely by
     * showVerificationLayout, and backButtonClick uses it to decide how to leave.
     */
    private var isVerification : Boolean = false

    /**
     * Last step of the flow, reached from codeVerificationHandler. On success, the typed password
     * replaces the guest password for the active environment (staging or production), so the prefs
     * match the account's new password.
     */
    private val passwordChangeHandler = object : GenericHandler {
        override fun onSuccess() {
            val password : String = binding.newPasswordField.text.toString()
            val emailid = binding.emailField.text.toString().lowercase().trimSpace()
            if (AppHelper.isStaging) mPrefsManager.stagingGuestPassword = password
            else mPrefsManager.productionGuestPassword = password
            val emailSetup = binding.newsSwitch.isChecked

            // The email, password and newsletter switch are passed in. finished() closes the flow
            // by logging the register event, hiding the progress bar and removing the fragment.
            object : UpdateRegisterHandler(emailid, password, emailSetup){
                override fun finished() {
                    Tracking.register()
                    hideProgressBar()
                    closeFragment()
                }
            }
        }

        // The progress bar is hidden even when the fragment is detached. An alert is shown only
        // while it is added: the service's own message for AmazonServiceException, otherwise a
        // generic error.
        override fun onFailure(exception: Exception) {
            hideProgressBar()
            if(isAdded){
                if(exception is AmazonServiceException){
                    HearoUtils.showAlertBox(exception.errorMessage)
                }else{
                    HearoUtils.showAlertBox(getString(R.string.some_error_occured))
                }
            }
        }
    }

    /**
     * Runs after the emailed code has been verified. The old password given to
     * changePasswordInBackground is the stored guest password for the current environment, so it
     * must still match the account.
     */
    private val codeVerificationHandler = object : GenericHandler {
        override fun onSuccess() {
            if(isAdded){
                val emailid = binding.emailField.text.toString().lowercase().trimSpace()
                val password : String = binding.newPasswordField.text.toString()
                AppHelper.getCurrentUser()
                        .changePasswordInBackground(
                                if (AppHelper.isStaging) mPrefsManager.stagingGuestPassword
                                else mPrefsManager.productionGuestPassword,
                                password,
                                passwordChangeHandler)

                // The user name and loggedUserId are set right after the password change starts,
                // without waiting for passwordChangeHandler's result.
                if (AppHelper.isStaging) {
                    mPrefsManager.stagingUserName = emailid
                } else {
                    mPrefsManager.productionUserName = emailid
                }
                AppHelper.loggedUserId = emailid
            }
        }

        override fun onFailure(exception: Exception) {
            hideProgressBar()
            if(isAdded){
                if(exception is AmazonServiceException){
                    HearoUtils.showAlertBox(exception.errorMessage)
                }else{
                    HearoUtils.showAlertBox(getString(R.string.some_error_occured))
                }
            }
        }
    }

    /**
     * Result of replacing the email attribute. On success the UI moves to code entry, and the
     * address is saved so that a later Next with the same address resends the code instead of
     * updating again.
     */
    private val updateAttributesHandler = object : UpdateAttributesHandler {
        override fun onSuccess(attributesVerificationList: List<CognitoUserCodeDeliveryDetails>) {
            hideProgressBar()
            if(isAdded){
                binding.nextButton.isEnabled = true
                binding.nextButton.setTextColor(resources.getColor(R.color.blue))
                showVerificationLayout(true)
            }
            // Trimmed before lowercasing here, lowercased before trimming elsewhere; both orders
            // give the same string.
            val enteredEmailId: String = binding.emailField.text.toString().trimSpace().lowercase()
            UserPrefs.setMailId(enteredEmailId)
        }

        override fun onFailure(exception: Exception) {
            hideProgressBar()
            if(isAdded){
                binding.nextButton.isEnabled = true
                binding.nextButton.setTextColor(resources.getColor(R.color.blue))
                if(exception is AmazonServiceException){
                    HearoUtils.showAlertBox(exception.errorMessage)
                }else{
                    HearoUtils.showAlertBox(getString(R.string.some_error_occured))
                }
            }
        }
    }

    /**
     * Same UI outcome as updateAttributesHandler, but the saved mail id is left alone because it
     * already equals the entered address.
     */
    private val resendCodeHandler = object : VerificationHandler {
        override fun onSuccess(verificationCodeDeliveryMedium: CognitoUserCodeDeliveryDetails) {
            hideProgressBar()
            if(isAdded){
                binding.nextButton.isEnabled = true
                binding.nextButton.setTextColor(resources.getColor(R.color.blue))
                showVerificationLayout(true)
            }
        }

        override fun onFailure(exception: Exception) {
            hideProgressBar()
            if(isAdded){
                binding.nextButton.isEnabled = true
                binding.nextButton.setTextColor(resources.getColor(R.color.blue))
                if(exception is AmazonServiceException){
                    HearoUtils.showAlertBox(exception.errorMessage)
                }else{
                    HearoUtils.showAlertBox(getString(R.string.some_error_occured))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentRegisterEmailBinding.inflate(inflater, container, false)
        // Focus and keyboard go to the email field as soon as the view exists.
        showKeyboard(binding.emailField)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An optional "user_name" argument pre-fills the email. It is set before the text watchers
        // are attached, so the checkTextEmail call below is what colours Next for a pre-filled
        // address.
        arguments?.apply {
            val emailid : String = getString("user_name","")
            binding.emailField.setText(emailid)
        }
        // Next starts grey; checkTextEmail turns it blue if the field already holds text.
        binding.nextButton.setTextColor(resources.getColor(R.color.dark_gray))
        showVerificationLayout(false)
        editTextWatcherSetUp()
        checkTextEmail()

        binding.backButton.setOnClickListener {
            backButtonClick()
        }

        binding.nextButton.setOnClickListener {
            nextButtonClick()
        }

        binding.changePasswordButton.setOnClickListener{
            changePasswordButtonClick()
        }
    }

    /**
     * While codes are being entered, back shows EndRegistrationDialog instead of removing the
     * fragment.
     */
    fun backButtonClick() {
        if (isVerification) {
            requestFullScreen()
            EndRegistrationDialog()
        } else {
            closeFragment()
        }
    }

    fun closeFragment() {
        requestFullScreen()
        // commitAllowingStateLoss lets the removal go through even if it is triggered from a
        // network callback after the activity's state was saved.
        mActivity.supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    /**
     * An empty address and a malformed one get different messages. A valid one disables Next, so a
     * second tap cannot start a parallel lookup before a handler re-enables it.
     */
    private fun nextButtonClick() {
        val emailid = binding.emailField.text.toString().lowercase().trimSpace()
        requestFullScreen()
        if (emailid.isNotEmpty()) {
            if (isValid(emailid)) {
                binding.nextButton.isEnabled = false
                binding.nextButton.setTextColor(resources.getColor(R.color.dark_gray))
                showProgressBar()
                getDetailForMail(emailid)
            } else {
                HearoUtils.showInNotificationMessage(getString(R.string.email_invalid))
            }
        } else {
            HearoUtils.showInNotificationMessage(getString(R.string.missing_email))
        }
    }

    /**
     * Probes whether the address is already registered by confirming a sign-up for it, and
     * branches only on the exception type. onSuccess is empty, so a successful confirmation
     * changes nothing on screen.
     */
    private fun getDetailForMail(mailId: String) {
        val resdiscountHandler: GenericHandler = object : GenericHandler {
            override fun onSuccess() {
            }

            override fun onFailure(exception: Exception) {
                if (exception is NotAuthorizedException) {
                    if (isAdded){
                        hideProgressBar()
                        binding.nextButton.isEnabled = true
                        binding.nextButton.setTextColor(resources.getColor(R.color.blue))
                        HearoUtils.showAlertBox(getString(R.string.emails_is_already_registered))
                    }
                } else if (exception is UserNotFoundException) {
                    // user not found
                    if (mailId == UserPrefs.getMailId()) {
                        AppHelper.getCurrentUser()?.getAttributeVerificationCodeInBackground("email", resendCodeHandler)
                    } else {
                        // The address is new to this user, so the email attribute is replaced,
                        // which leads to a verification code being sent.
                        val userAttributes = CognitoUserAttributes()
                        userAttributes.addAttribute("email", mailId)
                        AppHelper.getCurrentUser()?.updateAttributesInBackground(userAttributes, updateAttributesHandler)
                    }
                } else {
                    // Any exception other than the two above is reported as a lost connection.
                    if (isAdded){
                        hideProgressBar()
                        binding.nextButton.isEnabled = true
                        binding.nextButton.setTextColor(resources.getColor(R.color.blue))
                        HearoUtils.showInNotificationMessage(getString(R.string.no_internet_connection))
                    }
                }
            }
        }
        AppHelper.getUser(mailId).confirmSignUpInBackground("000000", false, resdiscountHandler)
    }

    /**
     * With no validation error but a blank email, the click does nothing and shows no message.
     */
    private fun changePasswordButtonClick() {
        val password = binding.newPasswordField.text.toString()
        val emailId = binding.emailField.text.toString()
        val codeOfUser = binding.codeField.text.toString()
        val error = validateField(password, codeOfUser)
        if (null == error && emailId.trimSpace().isNotEmpty()) {
            requestFullScreen()
            showProgressBar()
            AppHelper.getCurrentUser().verifyAttributeInBackground(
                    "email",
                    codeOfUser,
                    codeVerificationHandler)
        } else if (null != error) {
            HearoUtils.showInNotificationMessage(error)
        }
    }

    /**
     * Checks run in a fixed order, and the first failure focuses its field and returns its
     * message. Example: "abc1234" passes the space check and fails the length check (7 ≤ 7); "
     * password" fails the space check first.
     */
    private fun validateField(password: String, code: String): String? {
        val error: String?
        if(code.trimSpace().isEmpty()){
            showKeyboard(binding.codeField)
            error = getString(R.string.missing_verification_code)
            return error
        }
        if (password.isEmpty()) {
            showKeyboard(binding.newPasswordField)
            error = getString(R.string.missing_password)
            return error
        }
        if (password.startsWith(" ") || password.endsWith(" ")) {
            error = getString(R.string.password_must_not_start_space)
            showKeyboard(binding.newPasswordField)
            return error
        } else if (password.length <= 7) {
            error = getString(R.string.password_length_must_be_eight)
            showKeyboard(binding.newPasswordField)
            return error
        }
        return null
    }

    /**
     * Any edit of the email runs checkTextEmail, which clears the code and password and returns to
     * the email step, so a code is never kept for a different address.
     */
    private fun editTextWatcherSetUp() {
        binding.emailField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkTextEmail()
                checkTextCodeAndPassword()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        binding.newPasswordField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkTextCodeAndPassword()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        binding.codeField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // A 6-character code moves focus on to the password field.
                if (s.toString().length == 6) {
                    binding.newPasswordField.requestFocus()
                    binding.newPasswordField.isFocusableInTouchMode = true

                }
                checkTextCodeAndPassword()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * Both showSoftInput and toggleSoftInput are called with SHOW_FORCED to push the keyboard
     * open.
     */
    private fun showKeyboard(v: View) {
        v.requestFocus()
        v.isFocusableInTouchMode = true
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Also fills the description by putting the current email text into the register_info format
     * string.
     */
    private fun showVerificationLayout(enable: Boolean) {
        isVerification = enable
        if (enable) {
            showKeyboard(binding.codeField)
            binding.nextButton.visibility = View.GONE
            binding.newsLayout.visibility = View.GONE
            val str = getString(R.string.register_info)
            val desctxt = String.format(str, binding.emailField.text.toString())
            binding.descTextview.text = desctxt
            binding.verificationLayout.visibility = View.VISIBLE
        } else {
            binding.verificationLayout.visibility = View.GONE
            binding.nextButton.visibility = View.VISIBLE
            binding.newsLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Only recolours the change-password button; it stays clickable, and validateField decides on
     * click.
     */
    private fun checkTextCodeAndPassword() {
        if (isAdded) {
            if (binding.codeField.text.isNotEmpty() && binding.newPasswordField.text.isNotEmpty()) {
                binding.changePasswordButton.setTextColor(resources.getColor(R.color.blue))
            } else {
                binding.changePasswordButton.setTextColor(resources.getColor(R.color.dark_gray))
            }
        }
    }

    /**
     * Non-empty text clears the code and password fields, which fires their watchers. The layout
     * is reset to the email step on every call, including from onViewCreated.
     */
    private fun checkTextEmail() {
        if (isAdded) {
            if (binding.emailField.text.isNotEmpty()) {
                binding.nextButton.setTextColor(resources.getColor(R.color.blue))
                binding.codeField.setText("")
                binding.newPasswordField.setText("")
            } else {
                binding.nextButton.setTextColor(resources.getColor(R.color.dark_gray))
            }
        }
        showVerificationLayout(false)
    }

    /**
     * The input must contain "/verify/". The text after it becomes the code, e.g.
     * "x/verify/123456" gives "123456"; with a second marker, only the text between the first and
     * second is used.
     */
    fun setCodeToUi(verifyCode: String) {
        val separatedcode = verifyCode.split("/verify/".toRegex()).toTypedArray()
        val code = separatedcode[1]
        binding.codeField.setText(code)
        checkTextCodeAndPassword()
    }

    private fun isValid(email : String?) : Boolean {
        if (email == null) return false
        val regex = "^[a-zA-Z0-9_+&*-]+(?:\\."+ "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$"

        val pat: Pattern = Pattern.compile(regex)
        return pat.matcher(email).matches();
    }

}
