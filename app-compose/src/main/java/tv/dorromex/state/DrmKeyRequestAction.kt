/*
 * Builds a license key request for the session and returns its opaque request bytes as Base64,
 * ready to be sent to a license server.
 */
package tv.dorromex.state

import android.media.MediaDrm
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import tv.dorromex.decodeStringb

internal class DrmKeyRequestAction(
    private val session: DrmCryptoSession,
    private val init: String,
    private val mimeType: String,
    private val offline: Boolean
) : (MediaDrm) -> String {

    /**
     * init goes through Base64.decodeStringb and session.id is the scope. offline selects
     * KEY_TYPE_OFFLINE, otherwise KEY_TYPE_STREAMING, and the optional parameter map is null.
     */
    @OptIn(ExperimentalEncodingApi::class)
    override fun invoke(drm: MediaDrm): String =
        Base64.encode(
            session.drm.getKeyRequest(
                session.id,
                Base64.decodeStringb(init),
                mimeType,
                if (offline) MediaDrm.KEY_TYPE_OFFLINE else MediaDrm.KEY_TYPE_STREAMING,
                null
            ).data
        )
}
