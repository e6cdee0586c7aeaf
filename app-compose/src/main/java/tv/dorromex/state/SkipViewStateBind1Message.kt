/*
 * Supplies the log text for failed Skip decodes in SkipViewStateBind1, naming Skip's class.
 */
package tv.dorromex.state

object SkipViewStateBind1Message : () -> Any {
    override fun invoke() = "Unable to decode state value ${Skip::class}"
}
