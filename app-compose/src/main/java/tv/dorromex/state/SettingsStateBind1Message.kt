/*
 * Builds the error text for a failed Boolean state decode.
 */
package tv.dorromex.state

object SettingsStateBind1Message : () -> Any {
    override fun invoke(): Any {
        return "Unable to decode state value ${Boolean::class}"
    }
}
