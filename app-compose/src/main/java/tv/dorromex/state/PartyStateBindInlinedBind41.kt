/*
 * Supplies the fixed log message used when a String state value cannot be decoded.
 */
package tv.dorromex.state

object PartyStateBindInlinedBind41 : () -> Any? {
    override operator fun invoke() = "Unable to decode state value ${String::class}"
}
