/*
 * Supplies the error message for a failed decode of a SettingsToggle array.
 */
package tv.dorromex.state

object SettingsViewModelBind6ErrorMessage : () -> Any {
    override fun invoke() = "Unable to decode state value ${Array<SettingsToggle>::class}"
}
