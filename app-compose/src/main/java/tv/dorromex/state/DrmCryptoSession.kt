package tv.dorromex.state

import android.media.MediaDrm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * A MediaDrm session opened for an extractor, with its crypto session (sign, encrypt, decrypt with
 * the session keys). Calls into the DRM run one at a time, off the main thread.
 */
class DrmCryptoSession(uuid: String, cipherAlgorithm: String, macAlgorithm: String) {
    val drm: MediaDrm = MediaDrm(UUID.fromString(uuid))
    val id: ByteArray = drm.openSession()
    val crypto: MediaDrm.CryptoSession = drm.getCryptoSession(id, cipherAlgorithm, macAlgorithm)
    private val lock = Mutex()

    suspend fun <T> withDrm(action: (MediaDrm) -> T): T? = withContext(Dispatchers.IO) {
        lock.withLock { action(drm) }
    }
}
