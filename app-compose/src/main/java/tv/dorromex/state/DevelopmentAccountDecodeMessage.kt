/*
 * Supplies the log text for a failed development_account decode, naming Boolean.
 */
package tv.dorromex.state

internal object DevelopmentAccountDecodeMessage : () -> Any {
    override fun invoke(): Any = "Unable to decode state value ${Boolean::class}"
}
