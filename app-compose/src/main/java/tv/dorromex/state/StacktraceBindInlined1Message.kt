/*
 * Supplies the log text for a failed Array<StackFrame> decode.
 */
package tv.dorromex.state

object StacktraceBindInlined1Message : () -> Any {
  override fun invoke(): Any {
    return "Unable to decode state value ${Array<StackFrame>::class}"
  }
}
