/*
 * Supplies a fixed error message string that embeds the Map class reference.
 */
package tv.dorromex.state

object DecodeErrorMessage : Function0<Any> {
    override fun invoke(): Any {
        return "Unable to decode state value ${Map::class}"
    }
}
