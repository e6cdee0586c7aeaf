/*
 * Supplies the message text for a PartySettings state value that fails to decode.
 */
package tv.dorromex.state

object PartyStateInlinedBind7Error : () -> Any {
	override fun invoke(): String = "Unable to decode state value ${PartySettings::class}"
}
