/*
 * Supplies BindInlinedBind1's log message; each call builds text naming User's class.
 */
package tv.dorromex.state

object BindInlinedBind1Error: () -> Any {
    override fun invoke(): Any {
        return "Unable to decode state value ${User::class}"
    }
}
