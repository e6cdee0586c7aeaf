/*
 * Wraps any numeric HTTP status for NanoHTTPD, using the bare number as its description.
 */
package tv.dorromex.state

import fi.iki.elonen.NanoHTTPD

class Status(val status: Int) : NanoHTTPD.Response.IStatus {
    override fun getDescription(): String = status.toString()
    override fun getRequestStatus(): Int = status
}
