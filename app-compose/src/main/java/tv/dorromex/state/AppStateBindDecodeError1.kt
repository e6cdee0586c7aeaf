/*
 * Supplies the logged message when a Boolean state value fails to decode.
 */
package tv.dorromex.state

object AppStateBindDecodeError1 : () -> Any {
  override fun invoke(): String = "Unable to decode state value ${Boolean::class}"
}
