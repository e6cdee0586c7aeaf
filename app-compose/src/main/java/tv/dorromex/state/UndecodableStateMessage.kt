/*
 * Supplies, when invoked, the log text for an undecodable state value.
 */
package tv.dorromex.state

object UndecodableStateMessage : () -> Any {
    override fun invoke(): Any = "Unable to decode state value ${String::class}"
}
