/*
 * Serializable record of one subtitle track's name, language, format, type and URL strings.
 */
package tv.dorromex.state

import kotlinx.serialization.Serializable

@Serializable
data class Subtitle(
  val name:String,
  val language:String,
  val format:String,
  val type:String,
  val url:String
)
