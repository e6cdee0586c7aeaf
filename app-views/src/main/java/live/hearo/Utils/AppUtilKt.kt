/*
 * Removes every space character from a string; null or empty gives "".
 */
@file:JvmName("AppUtilKt")

package live.hearo.Utils

fun String?.trimSpace(): String {
    return if (this.isNullOrEmpty()) {
        ""
    } else {
        this.replace(" ", "")
    }
}
