/*
 * Builds the log text for a Boolean state value that fails to decode.
 */
package tv.dorromex.state

internal object ServicesBindInlined3Message : () -> Any {
  override fun invoke(): Any = "Unable to decode state value ${Boolean::class}"
}
