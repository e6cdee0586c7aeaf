/*
 * Builds an error message string that names the AppError class.
 */
package tv.dorromex.state

import tv.dorromex.runtime.AppError

object AppErrorMessage : () -> Any {
    override fun invoke(): Any =
        "Unable to decode state value ${AppError::class}"
}
