/*
 * Wraps one decryption as a (MediaDrm) -> String function: three Base64 strings go in, and the
 * bytes returned by session.crypto.decrypt come back Base64-encoded.
 */
package tv.dorromex.state

import android.media.MediaDrm
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import tv.dorromex.decodeStringb

internal class DrmDecryptAction(
    private val session: DrmCryptoSession,
    private val keyId: String,
    private val ciphertext: String,
    private val iv: String
) : (MediaDrm) -> String {

    /**
     * Each input goes through Base64.decodeStringb first, and the order key id, ciphertext, iv
     * must match the parameter order of decrypt.
     */
    @OptIn(ExperimentalEncodingApi::class)
    override fun invoke(drm: MediaDrm): String =
        Base64.encode(
            session.crypto.decrypt(
                Base64.decodeStringb(keyId),
                Base64.decodeStringb(ciphertext),
                Base64.decodeStringb(iv)
            )
        )
}
