/*
 * Builds, on demand, the log text for a failed country decode in RuntimeBindInlinedBind8.
 */
package tv.dorromex.state

object RuntimeBindInlinedBind81 : Function0<Any>{
    override fun invoke(): Any { 
        return "Unable to decode state value ${String::class}"
    }
}
