/*
 * Builds the log text, naming AppError, for decode failures in BrowseViewModelBindInlined3.test.
 */
package tv.dorromex.state

import tv.dorromex.runtime.AppError

object BrowseViewModelBindInlined3Message : () -> Any {
    override fun invoke(): Any {
        return "Unable to decode state value ${AppError::class}"
    }
}
