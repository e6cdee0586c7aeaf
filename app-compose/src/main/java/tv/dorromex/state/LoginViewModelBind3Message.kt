/*
 * Supplies the log message for a failed Boolean decode, naming that class.
 */
package tv.dorromex.state

internal object LoginViewModelBind3Message : () -> Any {
	override fun invoke(): Any = "Unable to decode state value ${Boolean::class}"
}
