/*
 * Supplies log text that names String as the type that failed decoding.
 */
package tv.dorromex.state

object StacktraceBindInlined3Message : () -> Any {
  override fun invoke(): Any {
    return "Unable to decode state value ${String::class}"
  }
}
