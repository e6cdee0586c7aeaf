/*
 * Shows a form for sending feedback, reporting an issue or reporting another user, chosen by the
 * "type" argument that newInstance stores. onCreateView focuses the title field and raises the
 * keyboard, and onViewCreated fills in the saved email, sets the bar title and wires the buttons.
 * One shared text watcher on the title and comment fields recolors the submit button as the user
 * types. submitClick sends the fields through DiscordReportHandler, and both of its callbacks
 * clear isLoading and remove the fragment. isLoading is the shared flag that blocks a second
 * submit while a request is pending.
 */
package live.hearo.Fragments

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import live.hearo.Dialog.FeedbackDialog
import live.hearo.Model.user.UserData
import live.hearo.Prefs.UserPrefs
import live.hearo.R
import live.hearo.Utils.JSON
import live.hearo.databinding.FragmentFeedbackBinding
import live.hearo.extractors.ExtractorInstance
import live.hearo.handler.DiscordReportHandler

class FeedbackFragment : BaseFragment() {

    lateinit var binding: FragmentFeedbackBinding

    /**
     * Set to true only in submitClick and cleared in either callback; while it is true, taps on
     * submit are ignored and the button stays gray.
     */
    var isLoading = false
    /**
     * Filled only for "report_user"; for the other types it stays null and is passed on as null.
     */
    var userData: UserData? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentFeedbackBinding.inflate(inflater, container, false)

        binding.titleEditText.requestFocus()
        binding.titleEditText.isFocusable = true
        showKeyboard(binding.titleEditText)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpEditTextListeners()

        // A missing type falls back to "feedback"; an unrecognised type leaves the bar title as
        // the layout set it, because the when has no else.
        val type = arguments?.getString("type") ?: "feedback"
        // A null saved email leaves the field empty, and submitClick then sends "Unspecified".
        binding.emailEditText.setText(UserPrefs.getMailId() ?: "")
        when (type) {
            "feedback" -> binding.actionBarTitle.text = getString(R.string.feedback)
            "report_issue" -> binding.actionBarTitle.text = getString(R.string.report_issue)
            "report_user" -> {
                userData = JSON.parse(
                    arguments?.getString("userData"),
                    UserData::class.java
                )
                binding.actionBarTitle.text =
                    String.format(getString(R.string.report_user_name), userData?.username)
            }
        }

        binding.submitButton.setOnClickListener {
            val title = binding.titleEditText.text.toString()
            val description = binding.commentEditText.text.toString()
            // Uses the same test as submitButtonProperty, so a tap on a gray button does nothing.
            if (title.isNotEmpty() && description.isNotEmpty() && !isLoading)
                submitClick()
        }
        binding.backButton.setOnClickListener { closeFragment() }

        submitButtonProperty()
    }

    override fun onDestroy() {
        requestFullScreen()
        super.onDestroy()
    }

    internal fun closeFragment() {
        // commitAllowingStateLoss lets this run from the network callback even after the activity
        // has saved its state, where a plain commit would throw.
        mActivity.supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    private fun showKeyboard(textView: View) {
        val imm = textView.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT)
        // The forced toggle still opens the keyboard if the implicit request is ignored, which can
        // happen because the view is not yet attached inside onCreateView.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun submitClick() {
        // Returns without touching isLoading, so the button stays blue and the user can tap again.
        if (ExtractorInstance.getInstance() == null)
            return

        isLoading = true
        submitButtonProperty()

        // A blank email is sent as "Unspecified" rather than as an empty string.
        val email = binding.emailEditText.text.toString().let { if (it.isEmpty()) "Unspecified" else it }

        val type = arguments?.getString("type") ?: "feedback"
        DiscordReportHandler.callDiscordApi(
            type,
            binding.titleEditText.text.toString(),
            binding.commentEditText.text.toString(),
            email,
            {
                // The handler's result value goes to FeedbackDialog as its third argument; user
                // reports close without showing a dialog.
                if (type != "report_user")
                    FeedbackDialog(
                        binding.titleEditText.text.toString(),
                        binding.commentEditText.text.toString(),
                        it
                    ).show()
                isLoading = false
                closeFragment()
            },
            {
                isLoading = false
                closeFragment()
            },
            userData
        )
    }

    private fun setUpEditTextListeners() {
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // The isAdded check matters because submitButtonProperty calls requireActivity,
                // which throws once the fragment is detached.
                if (isAdded)
                    submitButtonProperty()
            }
            override fun afterTextChanged(editable: Editable) {}
        }

        binding.titleEditText.addTextChangedListener(textWatcher)
        binding.commentEditText.addTextChangedListener(textWatcher)
    }

    private fun submitButtonProperty() {
        val title = binding.titleEditText.text.toString()
        val description = binding.commentEditText.text.toString()
        if (title.isNotEmpty() && description.isNotEmpty() && !isLoading) {
            binding.submitButton.setTextColor(
                ContextCompat.getColor(requireActivity(), R.color.blue)
            )
        } else {
            binding.submitButton.setTextColor(
                ContextCompat.getColor(requireActivity(), R.color.dark_gray)
            )
        }
    }

    companion object {

        fun newInstance(type: String) = FeedbackFragment().apply {
            arguments = Bundle().apply {
                putString("type", type)
            }
        }

        fun newInstance(type: String, userData: UserData) = FeedbackFragment().apply {
            arguments = Bundle().apply {
                putString("type", type)
                // The user is stored as a JSON string and parsed back into userData in
                // onViewCreated.
                putString("userData", JSON.stringify(userData))
            }
        }
    }
}
