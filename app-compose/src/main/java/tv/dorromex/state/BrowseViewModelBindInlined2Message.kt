/*
 * Builds the log text, naming Boolean, for decode failures in BrowseViewModelBindInlined2.test.
 */
package tv.dorromex.state

object BrowseViewModelBindInlined2Message : () -> Any {
    override fun invoke(): Any {
        return "Unable to decode state value ${Boolean::class}"
    }
}
