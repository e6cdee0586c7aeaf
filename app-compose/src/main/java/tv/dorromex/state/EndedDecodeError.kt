/*
 * Supplies the log message for a failed ended decode, naming the target type as "class
 * kotlin.Boolean".
 */
package tv.dorromex.state

object EndedDecodeError: () -> Any {
	override fun invoke(): Any = "Unable to decode state value ${Boolean::class}"
}
