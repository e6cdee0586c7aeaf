/*
 * Supplies the log message for a failed AppError decode, naming that class.
 */
package tv.dorromex.state

import tv.dorromex.runtime.AppError

internal object LoginViewModelBind2Message : () -> Any {
	override fun invoke(): Any = "Unable to decode state value ${AppError::class}"
}
