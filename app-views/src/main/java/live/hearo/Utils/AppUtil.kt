package live.hearo.Utils

/**
 * Declares no members, so it offers nothing to call.
 */
object AppUtil {
}
