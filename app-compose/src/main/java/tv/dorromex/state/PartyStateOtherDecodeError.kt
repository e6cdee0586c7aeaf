/*
 * Lazily builds a decode-failure message string naming the Array<InboxItem> class.
 */
package tv.dorromex.state

object PartyStateOtherDecodeError : () -> Any {
    override fun invoke(): Any = "Unable to decode state value ${Array<InboxItem>::class}"
}
