/*
 * Supplies the log text for a failed Array<DebugImage> decode.
 */
package tv.dorromex.state

object StacktraceBindInlined2Message : () -> Any {
  override fun invoke(): Any {
    return "Unable to decode state value ${Array<DebugImage>::class}"
  }
}
