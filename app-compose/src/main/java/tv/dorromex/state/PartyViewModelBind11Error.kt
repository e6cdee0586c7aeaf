/*
 * Returns, on each call, the log message for an undecodable Double state value.
 */
package tv.dorromex.state

object PartyViewModelBind11Error: (() -> Any) {
    override fun invoke(): Any = "Unable to decode state value ${Double::class}"
}
