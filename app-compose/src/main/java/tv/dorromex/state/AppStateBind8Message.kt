/*
 * Gives the logged error text for a failed fcm decode, naming the String class.
 */
package tv.dorromex.state

object AppStateBind8Message : Function0<Any> {
    override fun invoke(): Any {
        return "Unable to decode state value " + String::class
    }
}
