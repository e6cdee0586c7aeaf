/*
 * Caches UserData in memory keyed by id. Caching or updating a user with an id already present
 * replaces the stored entry.
 */
package live.hearo.storage

import live.hearo.Model.user.UserData

object UserManager {
    private val users = HashMap<String, UserData>()

    fun cacheUsers(userList: List<UserData>){
        for (user : UserData in userList){
            users[user.id] = user

        }
    }

    fun getUser(id : String): UserData? {
        return users[id]
    }

    fun updateUser(user: UserData){
        users[user.id] = user
    }
}
