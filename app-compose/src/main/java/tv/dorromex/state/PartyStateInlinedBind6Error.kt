/*
 * Supplies the log message for a Sync state value that fails to decode.
 */
package tv.dorromex.state

object PartyStateInlinedBind6Error : () -> Any {
	override fun invoke(): String = "Unable to decode state value ${Sync::class}"
}
