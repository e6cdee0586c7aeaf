/*
 * Supplies the log message for a failed string-array state decode.
 */
package tv.dorromex.state

object PartyStateBindHandler11Log : () -> Any? {
    override fun invoke() = "Unable to decode state value ${Array<String>::class}"
}
