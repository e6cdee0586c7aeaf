/*
 * Named integer error codes; ERROR_NOT_FOUND and ERROR_FORBIDDEN reuse the HTTP status values 404
 * and 403.
 */
package live.hearo.Utils

object HearoErrors {
    const val ERROR_BLOCKED = 120
    const val ERROR_BANNED = 130
    const val ERROR_INVITE_REQUIRED = 140
    const val ERROR_CLOSED_PARTY = 141

    const val ERROR_NO_CAPACITY = 100
    const val ERROR_AT_CAPACITY_ = 101

    const val ERROR_NOT_FOUND = 404
    const val ERROR_FORBIDDEN = 403
    const val UPGRADE_REQUIRED = 1
}
