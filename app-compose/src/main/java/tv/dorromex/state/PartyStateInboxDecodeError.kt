/*
 * Supplies, as a lambda, the message logged when inbox decoding fails.
 */
package tv.dorromex.state

object PartyStateInboxDecodeError : () -> Any {
    override fun invoke(): Any = "Unable to decode state value ${Array<InboxItem>::class}"
}
