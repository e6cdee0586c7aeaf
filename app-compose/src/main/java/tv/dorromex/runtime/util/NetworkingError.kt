/*
 * Exception with an optional code that toString leaves out, printing only the message.
 */
package tv.dorromex.runtime.util

class NetworkingError(message: String, val code: Int? = null) : Exception(message) {
    override fun toString(): String {
        return message!!
    }
}
