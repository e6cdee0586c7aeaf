/*
 * Lazily supplies a log message for a failed state decode that names the Boolean class.
 */
package tv.dorromex.state

object BooleanStateDecodeMessage : () -> Any{
    override fun invoke(): Any {
        return "Unable to decode state value " + Boolean::class
    }
}
