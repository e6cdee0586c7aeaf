/*
 * Produces, on each call, the decode-failure message naming the boxed Boolean class.
 */
package tv.dorromex.state

object BooleanDecodeMessage : () -> Any {
    override fun invoke(): Any = "Unable to decode state value ${Boolean::class.javaObjectType.kotlin}"
}
