/*
 * Builds, on demand, the log text for a failed debug-flag decode in RuntimeBindInlinedBind9.
 */
package tv.dorromex.state

object RuntimeBindInlinedBind91 : Function0<Any>{
    override fun invoke(): Any { 
        return "Unable to decode state value ${Boolean::class}"
    }
}
