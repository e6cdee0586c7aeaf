/*
 * Builds the log text, naming Browse, for decode failures in BrowseViewModelBindInlined1.test.
 */
package tv.dorromex.state

object BrowseViewModelBindInlined1Message : () -> Any {
    override fun invoke(): Any {
        return "Unable to decode state value ${Browse::class}"
    }
}
