/*
 * Builds the error text logged when a Boolean state value cannot be decoded.
 */
package tv.dorromex.state

object BooleanDecodeMessage : () -> Any {
    override fun invoke(): Any {
        return "Unable to decode state value " + Boolean::class
    }
}
