/*
 * A no-argument function object that always returns "Promise rejected".
 */
package tv.dorromex.runtime

object PromiseRejected : () -> String {
    override fun invoke(): String {
        return "Promise rejected"
    }
}
