/*
 * Supplies the log message for a failed aspect decode, rendered as "Unable to decode state value
 * class kotlin.Double".
 */
package tv.dorromex.state

object AspectDecodeError: () -> Any {
	override fun invoke(): Any = "Unable to decode state value ${Double::class}"
}
