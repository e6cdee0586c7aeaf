/*
 * Builds the error text for a failed Double state decode.
 */
package tv.dorromex.state

object SettingsStateBind10Message : () -> Any {
    override fun invoke(): Any {
        return "Unable to decode state value ${Double::class}"
    }
}
