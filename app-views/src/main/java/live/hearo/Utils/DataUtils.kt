/*
 * Finds the first map value whose id equals userId, ignoring keys; null if none.
 */
package live.hearo.Utils

import live.hearo.Model.user.UserData

object DataUtils {

    fun getUserDataById(value: HashMap<String, UserData>, userId: String): UserData? {
        return value.values.find { it.id == userId }
    }
}
