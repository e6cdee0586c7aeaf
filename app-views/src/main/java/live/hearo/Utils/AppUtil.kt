package live.hearo.Utils

import live.hearo.Model.user.UserData

/**
 * Chat text helpers.
 */
object AppUtil {

    /**
     * The text of a chat message as it is shown: each mention "<@userId>" of a mentioned user
     * becomes "@username"; mentions of unknown users stay as written. Null text gives "".
     */
    @JvmStatic
    fun getChatTextString(text: String?, users: List<UserData>?): CharSequence {
        var result = text ?: return ""
        users?.forEach { user ->
            if (user.id != null && user.username != null) {
                result = result.replace("<@${user.id}>", "@${user.username}")
            }
        }
        return result
    }
}
