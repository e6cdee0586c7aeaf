/*
 * Supplies, as a lambda, the message logged when invited-list decoding fails.
 */
package tv.dorromex.state

object PartyStateInvitedDecodeError : () -> Any {
    override fun invoke(): Any = "Unable to decode state value ${Array<InboxItem>::class}"
}
