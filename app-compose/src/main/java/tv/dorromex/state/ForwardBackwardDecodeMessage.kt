/*
 * Supplies the decode-failure log message that ShowForwardBackwardBinding hands to the error
 * logger when a value cannot be read.
 */
package tv.dorromex.state

object ForwardBackwardDecodeMessage : () -> Any{
    override fun invoke(): Any {
        return "Unable to decode state value " + Boolean::class
    }
}
