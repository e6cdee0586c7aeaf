/*
 * Keeps a shared, observable list of blocked users and keeps it in step with the server. Adding or
 * removing a user updates the list at once, then sends the block or unblock request, and whatever
 * response comes back triggers a full refetch that replaces the local list. Failed requests are
 * ignored, so a local change stays until the next successful fetch. Because the list is held in
 * LiveData and set with setValue, the methods that change it must run on the main thread.
 */
package live.hearo.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import live.hearo.App.HearoApp
import live.hearo.Model.user.UserData
import live.hearo.Model.user.Users
import live.hearo.network.retrofit.MakeConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UsersRepo {
    private val blockUserList = MutableLiveData<List<UserData>>()

    val blockedUsers: LiveData<List<UserData>>
        get() = blockUserList

    /**
     * Returns false while no list has been loaded yet, because a null value makes the lookup yield
     * null.
     */
    fun isUserBlockedUser(userId: String): Boolean {
        return blockUserList.getValue()?.find { it.getId() == userId } != null
    }

    fun isUserBlockedUserByName(name: String): Boolean {
        return blockUserList.getValue()?.find { it.username == name } != null
    }

    /**
     * Builds a new list instead of changing the current one, so observers receive a new value;
     * adding the same user twice gives two entries until a refetch replaces the list.
     */
    fun addBlockedUser(userData: UserData) {
        val users: MutableList<UserData> =
            blockUserList.getValue()?.toMutableList() ?: ArrayList()
        users.add(userData)
        blockUserList.setValue(users)
        blockUser(userData.getId(), true)
    }

    private fun blockUser(userId: String, block: Boolean) {
        MakeConnection.execute(
            if (block) HearoApp.getApiClient()!!.blockUser(userId) else HearoApp.getApiClient()!!
                .unBlockUser(userId), object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Refresh the list from the server after each block/unblock request
                    fetchBlockedUserList()
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {}
            })
    }

    /**
     * Keeps every entry whose id differs, so all matching entries are dropped; the unblock request
     * is still sent when none matched.
     */
    fun removeBlockedUser(userId: String) {
        val users: List<UserData> = blockUserList.getValue()?.toList() ?: ArrayList()
        val updateUsers: MutableList<UserData> = ArrayList()
        for (i in users.indices) {
            if (users.get(i).getId() != userId) updateUsers.add(users.get(i))
        }

        blockUserList.setValue(updateUsers)
        blockUser(userId, false)
    }

    fun fetchBlockedUserList() {
        MakeConnection.execute(
            HearoApp.getApiClient()!!.blockedUsers,
            object : Callback<Users> {
                override fun onResponse(call: Call<Users>, response: Response<Users>) {
                    // A non-success code, an empty body or missing data leaves the current list as
                    // it is.
                    if (response.isSuccessful()) {
                        val users: Users? = response.body()
                        if (users != null && users.getData() != null) blockUserList.setValue(
                            users.getData()!!.getResults()
                        )
                    }
                }

                override fun onFailure(call: Call<Users>, t: Throwable) {
                }
            })
    }

    companion object {
        private val sharedInstance: UsersRepo = UsersRepo()

        val instance: UsersRepo
            get() = Companion.sharedInstance
    }
}
