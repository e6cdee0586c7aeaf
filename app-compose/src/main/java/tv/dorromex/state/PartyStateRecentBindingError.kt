/*
 * Builds the log message for failed Array<User> state decoding.
 */
package tv.dorromex.state

object PartyStateRecentBindingError : () -> Any {
  override fun invoke(): Any = "Unable to decode state value ${Array<User>::class}"
}
