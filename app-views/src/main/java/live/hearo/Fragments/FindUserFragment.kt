/*
 * Searches users by the typed name when the keyboard's done or search action, or Enter, is used.
 * The reply picks one user and opens InviteUserDialog for them, with the id of any invite already
 * sent. No result or a failed request shows the not-found note. Callbacks check isFragmentActive,
 * since the reply can come after the screen is closed.
 */
package live.hearo.Fragments

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo

import live.hearo.App.HearoApp
import live.hearo.Dialog.InviteUserDialog
import live.hearo.Model.user.Users
import live.hearo.databinding.FragmentFindUserBinding
import live.hearo.network.retrofit.MakeConnection
import live.hearo.viewmodel.InviteViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Finds a user by name (GET /users?q=) and opens InviteUserDialog for them; shows a note when no
 * user has that name.
 */
class FindUserFragment : BaseFragment() {

    /**
     * Set in onCreateView; the callbacks use it only after isFragmentActive.
     */
    lateinit var binding: FragmentFindUserBinding

    companion object {
        fun newInstance(): FindUserFragment = FindUserFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentFindUserBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hidden until a search fails.
        binding.userNotFoundView.visibility = View.GONE
        binding.closeButton.setOnClickListener { closeFragment() }
        binding.userNameField.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
                || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                findUser(binding.userNameField.text.toString().trim())
                // Returning true consumes the key, so the field does not also act on it.
                true
            } else false
        }
    }

    /**
     * The user whose name matches (ignoring case and the "#" tag) is taken, else the first result.
     */
    fun findUser(name: String) {
        // An empty or blank entry is ignored, since the caller trims it.
        if (name.isEmpty()) return
        binding.userNotFoundView.visibility = View.GONE
        // Asks for at most 20 results.
        MakeConnection.execute(HearoApp.getApiClient().getSearchUsersList(name, 20), object : Callback<Users> {
            override fun onResponse(call: Call<Users>, response: Response<Users>) {
                if (!isFragmentActive()) return
                val results = response.body()?.data?.results
                // Example: for "alice" with results "bob#12" and "Alice#7", "Alice#7" is taken.
                // For "carol" there is no match, so "bob#12" is. A null username never matches.
                val user = results?.firstOrNull { it.username?.substringBefore('#').equals(name, true) }
                    ?: results?.firstOrNull()
                // A missing body, missing list or empty list all show the note.
                if (user == null) {
                    binding.userNotFoundView.visibility = View.VISIBLE
                    return
                }
                hideKeyboard()
                // A non-null invite id opens the dialog in revoke mode.
                val inviteData = InviteViewModel.getInstance().getInvitedData(user)
                InviteUserDialog(user, inviteData?.id)
            }

            override fun onFailure(call: Call<Users>, t: Throwable) {
                // A failed request shows the same note as no result.
                if (isFragmentActive()) binding.userNotFoundView.visibility = View.VISIBLE
            }
        })
    }

    private fun closeFragment() {
        hideKeyboard()
        // Removes only this fragment, with state loss allowed as in the other screens.
        mActivity.supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
