/*
 * Builds the Retrofit call that fetches Murmur data for an event, passing a quality mode of
 * "force" or "allow". The mode comes from a stored preference when one exists, and from the remote
 * config flag otherwise.
 */
package live.hearo.repository

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import live.hearo.App.HearoApp
import live.hearo.Model.murmur.Murmur
import live.hearo.Prefs.PrefsManager

import retrofit2.Call

class PartyRepository {

    companion object {
        /**
         * Created eagerly when the companion loads. getInstance always returns this same object.
         */
        private val instance: PartyRepository = PartyRepository()

        fun getInstance(): PartyRepository {
            return instance
        }
    }

    fun getMurmurData(eventId: String): Call<Murmur>  {
        val key = FirebaseRemoteConfig.getInstance().getBoolean("halvahOverride")
        val prefsManager = PrefsManager.getInstance()

        // A locally stored preference takes precedence over the remote config value
        val quality = when {
            prefsManager.containHalvah() -> {
                // For example, a stored preference of false gives "allow" even when the remote
                // flag is true.
                if (prefsManager.isHalvah()) "force" else "allow"
            } else -> {
                if (key) "force" else "allow"
            }
        }
        // The call is returned unexecuted, so the caller must execute or enqueue it.
        return HearoApp.getApiClient().getPartyMurmur(eventId, quality)
    }

}
