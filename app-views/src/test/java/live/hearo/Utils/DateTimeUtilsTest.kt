/*
 * Points the network time lookup at a local UDP socket that is bound but never replies, and checks
 * that the result falls between two readings of the device clock. The property is cleared in
 * finally so later tests see the default host.
 */
package live.hearo.Utils

import java.net.DatagramSocket
import java.net.InetAddress
import org.junit.Assert.assertTrue
import org.junit.Test

/** The network clock that the debug overlay shows. */
class DateTimeUtilsTest {

    @Test(timeout = 20000)
    fun aTimeServerThatDoesNotAnswerGivesTheDeviceTime() {
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { silent ->
            System.setProperty("host.time.google.com", "udp://127.0.0.1:${silent.localPort}")
            try {
                val before = System.currentTimeMillis()
                val time = DateTimeUtils.currentNTPTime.time
                assertTrue(time >= before && time <= System.currentTimeMillis())
            } finally {
                System.clearProperty("host.time.google.com")
            }
        }
    }
}
