/*
 * Named loggers for networking, extractor and general output, created once in the companion so
 * every caller shares the same three instances.
 */
package tv.dorromex.runtime.util

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

class Log {
    companion object {
        val networking: KLogger = KotlinLogging.logger("Networking")
        val extractors: KLogger = KotlinLogging.logger("Extractors")
        val general: KLogger = KotlinLogging.logger("General")
    }
}
