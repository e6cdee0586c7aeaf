/*
 * Supplies the error text for failed camera flag decoding, ending with the Boolean class's string
 * form.
 */
package tv.dorromex.state

internal object CameraDecodeErrorMessage : () -> Any {
  override fun invoke(): Any = "Unable to decode state value " + Boolean::class
}
