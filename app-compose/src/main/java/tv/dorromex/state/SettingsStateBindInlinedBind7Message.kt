/*
 * Provides, as a no-argument function, the Boolean decode-failure log message.
 */
package tv.dorromex.state

object SettingsStateBindInlinedBind7Message : () -> Any {
    override fun invoke() = "Unable to decode state value ${Boolean::class.javaObjectType.kotlin}"
}
