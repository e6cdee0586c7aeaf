/*
 * Supplies the error message logged when a state value fails to decode.
 */
package tv.dorromex.state

object HttpServerBindMessage : () -> Any {
    override fun invoke(): Any = "Unable to decode state value ${ String::class }";
}
