/*
 * Holds an in-memory community-mute flag, reachable by injection or through getInstance, which
 * creates its instance on first call.
 */
package live.hearo.storage

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppCacheData @Inject constructor() {

    var isCommunityMute: Boolean = false

    companion object {
        private var appCacheData: AppCacheData? = null
        fun getInstance(): AppCacheData {
            if (appCacheData == null) {
                appCacheData = AppCacheData()
            }
            return appCacheData!!
        }
    }
}
