/*
 * Gives the logged error text for a failed controls decode, naming the Boolean class.
 */
package tv.dorromex.state

object AppStateBind9Message : Function0<Any> {
    override fun invoke(): Any {
        return "Unable to decode state value " + Boolean::class
    }
}
