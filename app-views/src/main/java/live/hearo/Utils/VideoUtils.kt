/*
 * Picks an MP4 format for a requested height and turns player error codes into localized messages.
 * Format choice tries an exact height, then a lower one, then the first entry.
 */
package live.hearo.Utils

import android.content.Context

import live.hearo.App.HearoApp
import live.hearo.Model.tv.Mp4Format
import live.hearo.R

object VideoUtils {

    fun getBestMp4Video(mp4s: List<Mp4Format>, quality: Int): Mp4Format? {
        if (mp4s.isEmpty()) return null

        // Try to find the video with the exact height
        val mp4WithExactHeight = mp4s.find { it.height == quality }
        if (mp4WithExactHeight != null) return mp4WithExactHeight

        // If an exact match is not found, take the first one below the requested height
        val mp4WithNextHighestQuality = mp4s.find { it.height < quality }
        if (mp4WithNextHighestQuality != null) return mp4WithNextHighestQuality

        // If no suitable quality found, return the first MP4
        return mp4s[0]
    }

    fun getPlayerError(errorCode: Int): String {
        val context: Context = HearoApp.getAppContext().applicationContext
        // Codes 3001–3004 share the no-internet message with 2001, and 5001/5002 share the
        // decoding message with the 4xxx codes; any other code, e.g. 1005, gets
        // some_error_occured.
        return when (errorCode) {
            1001, 1000, 1004 -> context.getString(R.string.unknown_error_occurred)

            1003 -> context.getString(R.string.request_timeout)
            1002 -> context.getString(R.string.video_sync_issue)

            2008, 2007, 2006, 2005, 2004, 2003, 2000 -> context.getString(R.string.unknown_network_issue)
            2001 -> context.getString(R.string.no_internet_connection)
            2002 -> context.getString(R.string.network_connection_timeout)

            4004, 4003, 4002, 4001, 4005 -> context.getString(R.string.decoding_issue)

            3003, 3004, 3001, 3002 -> context.getString(R.string.no_internet_connection)

            5001, 5002 -> context.getString(R.string.decoding_issue)

            6008, 6007, 6006, 6005, 6004, 6003, 6002, 6001, 6000 -> context.getString(R.string.drm_issue)
            else -> context.getString(R.string.some_error_occured)
        }
    }
}
