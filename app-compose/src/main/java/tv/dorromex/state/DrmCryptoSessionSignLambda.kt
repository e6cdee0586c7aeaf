/*
 * Wraps a signing request as a function of MediaDrm, so a DrmCryptoSession can run it through
 * withDrm.
 */
package tv.dorromex.state

import android.media.MediaDrm
import kotlin.io.encoding.Base64
import tv.dorromex.decodeStringb

internal class DrmCryptoSessionSignLambda(
    private val session: DrmCryptoSession,
    private val keyId: String,
    private val message: String,
): (MediaDrm) -> String {
    override fun invoke(p1: MediaDrm): String {
        // Key ID and message arrive as Base64 text; the raw signature from session.crypto is
        // Base64-encoded back.
        return Base64.Default.encode(
            session.crypto.sign(
                Base64.Default.decodeStringb(keyId),
                Base64.Default.decodeStringb(message),
            )
        )
    }
}
