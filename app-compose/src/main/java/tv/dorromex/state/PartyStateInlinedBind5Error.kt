/*
 * Supplies the log message for a Video state value that fails to decode.
 */
package tv.dorromex.state

object PartyStateInlinedBind5Error : () -> Any {
	override fun invoke(): String = "Unable to decode state value ${Video::class}"
}
