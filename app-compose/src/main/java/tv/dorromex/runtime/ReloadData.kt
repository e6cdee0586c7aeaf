/*
 * Serializable value holding one file string, for kotlinx.serialization encoding.
 */
package tv.dorromex.runtime

import kotlinx.serialization.Serializable

@Serializable
data class ReloadData(val file: String)
