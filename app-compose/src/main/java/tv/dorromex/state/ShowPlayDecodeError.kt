/*
 * Message supplier ShowPlayBinder hands to the error log when decoding fails.
 */
package tv.dorromex.state

object ShowPlayDecodeError : () -> Any {
        override operator fun invoke(): Any {
                return run {
                        "Unable to decode state value ${Boolean::class}"
                }
        }
}
