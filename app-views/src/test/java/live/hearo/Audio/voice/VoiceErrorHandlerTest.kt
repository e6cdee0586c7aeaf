/*
 * Checks how VoiceErrorHandler reads a disconnect reason. getErrorType maps the reason to an
 * ErrorType, and getErrorMessage cuts out the human text.
 */
package live.hearo.Audio.voice

import live.hearo.Audio.voice.VoiceErrorHandler.ErrorType
import org.junit.Assert.assertEquals
import org.junit.Test

/** The voice server's disconnect reasons decide between ban, kick, another device and a retry. */
class VoiceErrorHandlerTest {

    @Test
    fun reasonsMapToTheirErrorTypes() {
        assertEquals(ErrorType.BANNED, VoiceErrorHandler.getErrorType("kicked: You have been banned from the party."))
        assertEquals(ErrorType.KICKED, VoiceErrorHandler.getErrorType("kicked: You have been kicked from the party."))
        assertEquals(ErrorType.CONNECTED_ANOTHER, VoiceErrorHandler.getErrorType("kicked: You connected to the server from another device"))
        assertEquals(ErrorType.REJECTED, VoiceErrorHandler.getErrorType("rejected: Username already in use"))
        // Any reason starting with "kicked:" that is not a ban or another device counts as a kick.
        assertEquals(ErrorType.KICKED, VoiceErrorHandler.getErrorType("kicked: idle"))
        // Only the username-in-use rejection is REJECTED; other rejections and an empty reason
        // fall back to DISCONNECTED.
        assertEquals(ErrorType.DISCONNECTED, VoiceErrorHandler.getErrorType("rejected: server full"))
        assertEquals(ErrorType.DISCONNECTED, VoiceErrorHandler.getErrorType(""))
    }

    @Test
    fun messageIsTheTextAfterTheFirstColon() {
        // The space after the colon is kept, and a reason with no colon gives an empty message.
        assertEquals(" idle", VoiceErrorHandler.getErrorMessage("kicked: idle"))
        assertEquals("", VoiceErrorHandler.getErrorMessage("closed"))
    }
}
