/*
 * Shows a confirmation dialog for a user tied to an invite, with remove, block and report actions.
 * Building the dialog shows it at once, and that first show runs onCreate, which inflates the
 * layout and wires the buttons. Remove passes the user id and the optional invite id to Retriver,
 * which sends its requests from its own init block. Block records the user in UsersRepo and calls
 * the block endpoint. Report opens FeedbackFragment. Each response reloads InviteViewModel, and
 * failures are ignored.
 */
package live.hearo.Dialog

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import live.hearo.Activity.MainActivity
import live.hearo.App.HearoApp
import live.hearo.Fragments.FeedbackFragment
import live.hearo.Model.user.UserData
import live.hearo.Prefs.UserPrefs
import live.hearo.R
import live.hearo.Utils.HearoUtils
import live.hearo.databinding.DialogRemoveInviteUserBinding
import live.hearo.network.retrofit.MakeConnection
import live.hearo.viewmodel.InviteViewModel
import live.hearo.viewmodel.UsersRepo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteRemoveUserDialog(private val mUserData: UserData, private var mInviteId: String?) : Dialog(MainActivity.mContext) {
    lateinit var binding: DialogRemoveInviteUserBinding

    init {
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogRemoveInviteUserBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.let { window ->
            window.setBackgroundDrawableResource(R.drawable.curved_rec_white)

            MainActivity.mContext.requestWindowFullScreen(window)
        }

        binding.removeInviteDesc.text = String.format(
            MainActivity.mContext.getString(R.string.remove_invite_user_desc),
            HearoUtils.getUserWithoutTag(mUserData.username)
        )

        binding.removeButton.setOnClickListener {
            removeClick()
        }
        binding.blockButton.setOnClickListener {
            // The user is recorded as blocked locally before the request goes out, so the local
            // list changes even if the request later fails.
            UsersRepo.instance.addBlockedUser(mUserData)
            blockUser()
            cancel()
        }
        binding.reportButton.setOnClickListener {
            cancel()
            val fragment = FeedbackFragment.newInstance("report_user", mUserData)

            val transaction = MainActivity.mContext.supportFragmentManager.beginTransaction()
            // commitAllowingStateLoss lets the fragment be added even after the activity has saved
            // its state, instead of throwing.
            transaction.add(R.id.activity_splash_screen, fragment, "FeedbackFragment")
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * The window is shown while marked not focusable and is made focusable right after, so it does
     * not take focus as it appears; with no window the dialog is not shown.
     */
    override fun show() {
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            super.show()
            it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    fun removeClick() {
        cancel()
        // The Retriver instance is not kept: its requests are sent from its init block while the
        // dialog is already closing.
        Retriver(mUserData.id, mInviteId)
    }

    private fun blockUser() {
        MakeConnection.execute(HearoApp.getApiClient().blockUser(mUserData.id),
            object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    refreshList()
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                }
            })
    }

    private fun refreshList() {
        InviteViewModel.getInstance().loadData()
    }

    /**
     * Unfollows the user and deletes the invite only when an invite id is given. With a null
     * inviteId, one request is sent and the list reloads once. With an id, two requests run, and
     * each response reloads the list in whatever order they return.
     */
    private class Retriver(userId: String, inviteId: String?) {
        private var firstApiCalled = false

        init {
            unFriend(userId)
            if (inviteId != null)
                revokeInvite(inviteId)
            else
                firstApiCalled = true
        }

        private fun unFriend(userId: String) {
            MakeConnection.execute(HearoApp.getApiClient().userUnFollow(userId), object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    if (response.isSuccessful) {
                        UserPrefs.getFollowedUserId()
                    }
                    // The list is reloaded on any response, whether or not it succeeded.
                    refreshList()
                    firstApiCalled = true
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {

                }
            })
        }

        private fun revokeInvite(inviteId: String) {
            MakeConnection.proceed(HearoApp.getApiClient().deleteInvite(inviteId),
                object : Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        refreshList()
                        firstApiCalled = true
                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                    }

                })
        }

        private fun refreshList() {
            InviteViewModel.getInstance().loadData()
        }
    }
}
