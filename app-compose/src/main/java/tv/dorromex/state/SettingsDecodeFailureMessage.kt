/*
 * Builds, when invoked, the log message for a failed settings decode.
 */
package tv.dorromex.state

object SettingsDecodeFailureMessage : () -> Any {
    override fun invoke() = "Unable to decode state value ${PartySettings::class}"
}
