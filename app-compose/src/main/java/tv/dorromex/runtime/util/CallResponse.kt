/*
 * Bundles an OkHttp Response with a byte array kept alongside it.
 */
package tv.dorromex.runtime.util

import okhttp3.Response

data class CallResponse(val response: Response, val buffer: ByteArray)
