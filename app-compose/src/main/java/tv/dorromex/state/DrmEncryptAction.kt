/*
 * Wraps one encryption as a (MediaDrm) -> String function: three Base64 strings go in, and the
 * bytes returned by session.crypto.encrypt come back Base64-encoded.
 */
package tv.dorromex.state

import android.media.MediaDrm
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import tv.dorromex.decodeStringb

internal class DrmEncryptAction(
    private val session: DrmCryptoSession,
    private val keyId: String,
    private val plaintext: String,
    private val iv: String
) : (MediaDrm) -> String {

    /**
     * Each input goes through Base64.decodeStringb first, and the order key id, plaintext, iv must
     * match the parameter order of encrypt.
     */
    @OptIn(ExperimentalEncodingApi::class)
    override fun invoke(drm: MediaDrm): String =
        Base64.encode(
            session.crypto.encrypt(
                Base64.decodeStringb(keyId),
                Base64.decodeStringb(plaintext),
                Base64.decodeStringb(iv)
            )
        )
}
