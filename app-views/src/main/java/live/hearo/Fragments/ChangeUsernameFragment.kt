/*
 * Lets the user pick a new username, starting from their stored name without its tag. A text
 * watcher turns the button blue only while the text differs from that stored name. On click,
 * changeClick validates the trimmed name and sends it to the server. On success it saves the
 * returned user data, restarts the call, and closes both the SettingsFragment and this screen. The
 * button is disabled while the request runs and is restored whether it succeeds or fails.
 */
package live.hearo.Fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import live.hearo.App.HearoApp
import live.hearo.Audio.HearoCall
import live.hearo.Model.user.User
import live.hearo.Model.user.UserData
import live.hearo.Prefs.UserPrefs
import live.hearo.R
import live.hearo.Utils.trimSpace
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.FragmentChangeUsernameBinding
import live.hearo.network.retrofit.MakeConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeUsernameFragment : BaseFragment() {
    lateinit var binding: FragmentChangeUsernameBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = FragmentChangeUsernameBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The binding set in onCreateView already exists here. The listeners and the text watcher are
     * attached once per view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The field starts with the same tag-stripped form that changeClick and the watcher
        // compare against. Submitting without edits is therefore treated as no change.
        binding.userName.setText(HearoUtils.getUserWithoutTag(UserPrefs.getMyUserName()))


        textWatcher()

        binding.changePasswordButton.setOnClickListener {
            changeClick()
        }

        binding.backButton.setOnClickListener { backButtonClick() }
    }

    fun backButtonClick() {
        hideKeyboard()
        // This removes only this fragment rather than popping a back stack.
        // commitAllowingStateLoss lets it run from a network callback even after the activity
        // saved its state.
        mActivity.supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    fun changeClick() {
        // Empty text and an unchanged name are ignored silently. Because of the && short-circuit,
        // validateName and its alerts run only for a changed name.
        if (binding.userName.text.toString().isNotEmpty()) {
            if (binding.userName.text.toString() != HearoUtils.getUserWithoutTag(
                    UserPrefs.getMyUserName()
                ) && validateName()
            ) {

                // Disabling the button stops duplicate requests while one is in flight. Both
                // callbacks below enable it again.
                binding.changePasswordButton.isEnabled = false
                binding.changePasswordButton.setTextColor(resources.getColor(R.color.dark_gray))
                binding.changePasswordButton.text = getString(R.string.changing)

                // The name sent is the trimSpace form, which is the same string validateName
                // checked.
                val userData = UserData().apply {
                    username =
                        binding.userName.text.toString().trimSpace()
                }

                MakeConnection.execute(
                    HearoApp.getApiClient().updateMyUser(userData),
                    object : Callback<User?> {
                        override fun onResponse(call: Call<User?>, response: Response<User?>) {
                            if (response.isSuccessful) {
                                val userResponse = response.body()
                                // A successful status alone is not enough; the body must also
                                // carry data. A body without data shows its message. A null body
                                // shows nothing, and only the button is restored.
                                if (userResponse?.data != null) {
                                    UserPrefs.setMyUserData(userResponse.data)
                                    HearoCall.restartMumbleCall()
                                    // The SettingsFragment is removed as well as this fragment, so
                                    // both screens close after a successful change.
                                    val fragment =
                                        getExistingFragment(SettingsFragment::class.java)
                                    if (fragment != null) {
                                        mActivity.supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                                    }

                                    backButtonClick()

                                } else if (userResponse != null) {
                                    HearoUtils.showAlertBox(userResponse.message)
                                }
                            }
                            // Reached for every response while attached, whatever its status.
                            if (isAdded) {
                                binding.changePasswordButton.isEnabled = true
                                binding.changePasswordButton.text =
                                    getString(R.string.change_username)
                                binding.changePasswordButton.setTextColor(resources.getColor(R.color.blue))
                            }
                        }

                        override fun onFailure(call: Call<User?>, t: Throwable) {
                            // Binding, resources and strings need an attached fragment, so a
                            // failure that arrives after detaching does nothing.
                            if (!isAdded) return
                            binding.changePasswordButton.isEnabled = true
                            binding.changePasswordButton.text = getString(R.string.change_username)
                            binding.changePasswordButton.setTextColor(resources.getColor(R.color.blue))
                            HearoUtils.showAlertBox(getString(R.string.some_error_occured))
                        }
                    })
            }
        }
    }


    /**
     * A name is accepted when it is 1 to 25 characters, passes HearoUtils.isValidName and starts
     * with a letter. On rejection, the checks run in a fixed order. A 30-character name starting
     * with a digit reports the length alert, not the first-letter alert. A name that trims to
     * empty fails with no alert. For example, "9abc" gets the must-start-with alert. A name that
     * passes the length and first-letter checks but fails isValidName gets the may-only-contain
     * alert.
     */
    private fun validateName(): Boolean {
        val name = binding.userName.text.toString().trimSpace()
        return if ((name.isNotEmpty() && name.length < 26) && HearoUtils.isValidName(name) && name[0].isLetter()) {
            true
        } else if (name.length > 25) {
            HearoUtils.showAlertBox(
                getString(R.string.unable_to_change_username),
                getString(R.string.username_cannot_be_longer)
            )
            false
        } else if (name.isEmpty()) {
            false
        } else if (!name[0].isLetter()) {
            HearoUtils.showAlertBox(
                getString(R.string.unable_to_change_username),
                getString(R.string.usernames_must_start_with)
            )
            false
        } else {
            HearoUtils.showAlertBox(
                getString(R.string.unable_to_change_username),
                getString(R.string.usersnames_may_only_contain)
            )

            false
        }
    }

    private fun textWatcher() {
        // The button starts gray because the field is prefilled with the current name. Only its
        // color changes; it stays enabled whatever the text.
        binding.changePasswordButton.setTextColor(resources.getColor(R.color.dark_gray))
        binding.userName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The isAdded check guards the resources and binding access against text events
                // that arrive while the fragment is detached.
                if (isAdded) {
                    if (binding.userName.text.toString().isNotEmpty() && binding.userName.text.toString() != HearoUtils.getUserWithoutTag(
                            UserPrefs.getMyUserName()
                        )
                    ) {
                        binding.changePasswordButton.setTextColor(resources.getColor(R.color.blue))

                    } else {
                        binding.changePasswordButton.setTextColor(resources.getColor(R.color.dark_gray))

                    }

                }
            }

            override fun afterTextChanged(s: Editable) {}

        })

    }

}
