/*
 * Classifies voice-server disconnect reasons of the form "prefix: message" into an ErrorType and
 * pulls out the message part.
 */
package live.hearo.Audio.voice

object VoiceErrorHandler {
    fun getErrorType(value: String): ErrorType {
        val errorsList = value.split(":".toRegex()).toTypedArray()
        val errorType = if (errorsList.isNotEmpty()) errorsList[0] else null

        // Known full strings are matched exactly first. Any other text whose part before the first
        // colon is "kicked" gives KICKED, and everything else, including an empty string, gives
        // DISCONNECTED.
        return if (value == "kicked: You have been banned from the party.") {
            ErrorType.BANNED
        } else if (value == "kicked: You have been kicked from the party.") {
            ErrorType.KICKED
        }  else if (value == "kicked: You connected to the server from another device") {
            ErrorType.CONNECTED_ANOTHER
        } else if (value == "rejected: Username already in use"){
            ErrorType.REJECTED
        } else if (errorType == "kicked"){
            ErrorType.KICKED
        } else {
            ErrorType.DISCONNECTED
        }
    }

    fun getErrorMessage(value: String): String {
        val errorsList = value.split(":".toRegex()).toTypedArray()
        // Returns only the piece between the first and second colon, with its leading space: "a:
        // b: c" gives " b", and text with no colon gives "".
        val msgText = if (errorsList.isNotEmpty() && errorsList.size > 1) errorsList[1] else ""
        return msgText ?: ""
    }

    enum class ErrorType {
        CONNECTED_ANOTHER,
        DISCONNECTED,
        BANNED,
        KICKED,
        REJECTED
    }
}
