/*
 * Builds the log text for a ListItem array that fails to decode.
 */
package tv.dorromex.state

internal object ServicesBindInlined2Message : () -> Any {
  override fun invoke(): Any = "Unable to decode state value ${Array<ListItem>::class}"
}
