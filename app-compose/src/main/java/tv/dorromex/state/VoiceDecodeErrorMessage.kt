/*
 * Supplies the error text for failed voice flag decoding, ending with the Boolean class's string
 * form.
 */
package tv.dorromex.state

internal object VoiceDecodeErrorMessage : () -> Any {
  override fun invoke(): Any = "Unable to decode state value " + Boolean::class
}
