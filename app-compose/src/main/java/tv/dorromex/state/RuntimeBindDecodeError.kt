/*
 * Invoking this object yields a fixed message saying a state value of type String could not be
 * decoded.
 */
package tv.dorromex.state

object RuntimeBindDecodeError : () -> Any {
    override fun invoke(): Any = "Unable to decode state value ${String::class}"
}
