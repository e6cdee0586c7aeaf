/*
 * Thin wrappers over Firebase Analytics and Crashlytics. They log named events with optional
 * string parameters or a single context string, set the Crashlytics user id, and add Crashlytics
 * log lines.
 */
package tv.dorromex.runtime.util

import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.crashlytics
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class Tracking {
    companion object {
        fun event(name: String, parameters: JsonObject? = null) {
            var params: Bundle? = null;

            if (parameters != null) {
                params = Bundle()
                for ((key, value) in parameters) {
                    // Each value must be a JSON primitive, because a nested object or array makes
                    // jsonPrimitive throw. content stores strings without their quotes and stores
                    // numbers or booleans as text.
                    params.putString(key, value.jsonPrimitive.content)
                }
            }

            // With no parameters, the event is logged with a null bundle.
            Firebase.analytics.logEvent(name, params)
        }

        fun event(name: String, context: String) {
            Firebase.analytics.logEvent(name, Bundle().apply {
                putString("context", context)
            })
        }

        fun uid(id: String) {
            Firebase.crashlytics.setUserId(id)
        }

        fun crashlytics(name: String) {
            Firebase.crashlytics.log(name)
        }
    }
}
