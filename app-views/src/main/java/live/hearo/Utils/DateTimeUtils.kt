package live.hearo.Utils

import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.apache.commons.net.ntp.NTPUDPClient
import org.apache.commons.net.ntp.TimeInfo

object DateTimeUtils {
    /**
     * Performs a network NTP request on every read. Any failure falls back to the device clock, so
     * this always yields a Date.
     */
    val currentNTPTime: Date
        get() {
            try {
                val TIME_SERVER = "time.google.com"
                // host.time.google.com (a URL such as udp://127.0.0.1:1123) points it elsewhere.
                val base = Hosts.get(TIME_SERVER)?.let { java.net.URI(it) }
                val timeClient = NTPUDPClient()
                // A server that does not answer within 5 s falls back to the device time below.
                timeClient.defaultTimeout = 5000
                val inetAddress =
                    InetAddress.getByName(base?.host ?: TIME_SERVER)
                val timeInfo: TimeInfo = try { if (base != null && base.port > 0) timeClient.getTime(inetAddress, base.port) else timeClient.getTime(inetAddress) } finally { timeClient.close() }
                // Uses the server's receive timestamp with no round-trip delay correction.
                val returnTime: Long = timeInfo.getMessage().getReceiveTimeStamp().getTime()
                return Date(returnTime)
            } catch (e: Exception) {
                // fall back to the device time
            }
            return Date()
        }

    val invitationExpireTime: String
        get() {
            val sdf =
                SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    Locale.US
                )
            // GMT keeps the output consistent with the literal 'Z' suffix.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"))
            val time: Long = currentNTPTime.getTime()
            // 20 * 60 * 1000 = 1,200,000 ms, or 20 minutes.
            val returnTime = time + 20 * 60 * 1000 //add 20 min
            return sdf.format(Date(returnTime))
        }
}
