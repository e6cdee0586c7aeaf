/*
 * Builds the error text logged when an InviteViewModel state value cannot be decoded.
 */
package tv.dorromex.state

object InviteStateDecodeMessage : () -> Any {
    override fun invoke(): Any {
        return "Unable to decode state value " + InviteViewModel::class
    }
}
