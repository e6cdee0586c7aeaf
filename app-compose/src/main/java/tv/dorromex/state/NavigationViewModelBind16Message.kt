/*
 * Lazily supplies the same decode-failure message text that the binders log.
 */
package tv.dorromex.state

object NavigationViewModelBind16Message : () -> Any {
    override fun invoke(): Any = "Unable to decode state value ${Boolean::class}"
}
