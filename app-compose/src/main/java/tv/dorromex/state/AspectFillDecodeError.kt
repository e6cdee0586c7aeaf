/*
 * Supplies the log message for a failed aspect-fill decode, rendered with the target type as
 * "class kotlin.Boolean".
 */
package tv.dorromex.state

object AspectFillDecodeError: () -> Any {
	override fun invoke(): Any = "Unable to decode state value ${Boolean::class}"
}
