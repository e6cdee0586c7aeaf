/*
 * Builds the log message for failed Array<InboxItem> state decoding.
 */
package tv.dorromex.state

object PartyStateInboxBindingError : () -> Any {
  override fun invoke(): Any = "Unable to decode state value ${Array<InboxItem>::class}"
}
