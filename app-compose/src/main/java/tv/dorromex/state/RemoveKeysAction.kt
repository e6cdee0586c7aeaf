/*
 * Wraps MediaDrm.removeKeys for a session as a function value taking MediaDrm.
 */
package tv.dorromex.state

import android.media.MediaDrm

internal class RemoveKeysAction(
    private val session: DrmCryptoSession,
) : (MediaDrm) -> Unit {

    override fun invoke(drm: MediaDrm) {
        session.drm.removeKeys(session.id)
    }
}
