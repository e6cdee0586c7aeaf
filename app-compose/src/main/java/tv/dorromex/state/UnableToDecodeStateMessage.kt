/*
 * Function object producing the decode-failure log message, which names the AppError class.
 */
package tv.dorromex.state

import tv.dorromex.runtime.AppError

internal object UnableToDecodeStateMessage : () -> Any {
    override fun invoke(): Any = "Unable to decode state value ${AppError::class}"
}
