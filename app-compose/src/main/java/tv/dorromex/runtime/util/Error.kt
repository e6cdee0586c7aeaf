/*
 * Exception with an optional code that toString appends, e.g. "Timeout (404)"; without a code it
 * prints the message alone.
 */
package tv.dorromex.runtime.util

class Error(message: String, val code: Int? = null) : Exception(message) {
    override fun toString(): String {
        return if (code != null) {
            "$message ($code)"
        } else {
            message!!
        }
    }
}
