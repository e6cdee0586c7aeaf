/*
 * Builds the log text for a Service array that fails to decode.
 */
package tv.dorromex.state

internal object ServicesBindInlined1Message : () -> Any {
  override fun invoke(): Any = "Unable to decode state value ${Array<Service>::class}"
}
