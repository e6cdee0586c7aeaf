/*
 * Creating a Kronos replaces the shared companion clock and starts its background NTP sync; now
 * reads that clock and throws if no Kronos was created first.
 */
package tv.dorromex.state

import android.content.Context
import com.lyft.kronos.AndroidClockFactory
import com.lyft.kronos.KronosClock

class Kronos(context: Context) {
    companion object Internal {
        var kronosClock: KronosClock? = null

        // NTP-synced current time in seconds
        val now: Double get() {
            return kronosClock!!.getCurrentTimeMs() / 1000.0
        }
    }

    init {
        kronosClock = AndroidClockFactory.createKronosClock(
            context = context,
            ntpHosts = listOf(System.getProperty("host.pool.ntp.org", "pool.ntp.org").substringAfter("://").substringBefore(":").substringBefore("/"))
        )
        kronosClock!!.syncInBackground()
        println("kronosClock: Init")
    }
}
