package tv.dorromex.state

import kotlinx.serialization.Serializable

/** Cookies-Login Configuration */
@Serializable
data class CookiesLogin(
  val type: String,
  val signInUrl: String,
  val signInRedirectUrl: String,
  val signInRedirectScript: String?,
  val atDocumentEndScript: String?,
  val userAgent: String?,
)
