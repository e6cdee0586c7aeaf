/*
 * Restores previously saved keys into a DRM session, passing keysetId through Base64.decodeStringb
 * before MediaDrm.restoreKeys.
 */
package tv.dorromex.state

import android.media.MediaDrm
import kotlin.io.encoding.Base64
import tv.dorromex.decodeStringb

internal class RestoreKeysAction(
    private val session: DrmCryptoSession,
    private val keysetId: String,
) : (MediaDrm) -> Unit {

    override fun invoke(drm: MediaDrm) {
        session.drm.restoreKeys(session.id, Base64.decodeStringb(keysetId))
    }
}
