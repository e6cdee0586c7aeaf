/*
 * Supplies a generic state decoding error text, ending with the Boolean class's string form.
 */
package tv.dorromex.state

internal object StateDecodeErrorMessage : () -> Any {
  override fun invoke(): Any = "Unable to decode state value " + Boolean::class
}
