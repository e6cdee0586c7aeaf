/*
 * Supplies the log message used when a JavaScript boolean fails to decode.
 */
package tv.dorromex.state

object BooleanDecodeErrorMessage : () -> Any {
    override fun invoke() = "Unable to decode state value ${Boolean::class}"
}
