/*
 * Turns script bytes into source and runs them in a V8 runtime. Bundled data is unpacked by
 * debundle, which AES-CTR decrypts it with a key and IV stored in the data itself and then
 * zlib-inflates it with inflate. Unbundled data is read as plain UTF-8.
 */
package tv.dorromex.runtime

import com.caoccao.javet.interop.V8Runtime
import java.io.ByteArrayOutputStream
import java.util.zip.Inflater
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The filename becomes the script's resource name, so V8 errors and stack traces point at it; any
 * script error surfaces as a Javet exception thrown from executeVoid.
 */
fun V8Runtime.evaluate(filename: String, data: ByteArray, bundled: Boolean)
{
    if (bundled)
        getExecutor(debundle(data))
            .setResourceName(filename)
            .executeVoid()
    else
        getExecutor(data.decodeToString())
            .setResourceName(filename)
            .executeVoid()
}

fun inflate(data: ByteArray): ByteArray
{
    val inflater = Inflater()
    ByteArrayOutputStream().use { outputStream ->
        val buffer = ByteArray(1024)
        inflater.setInput(data)
        var count = -1
        while (count != 0) {
            count = inflater.inflate(buffer)
            // On the final pass count is 0, so zero bytes are written. The loop stops at the first
            // call that yields nothing, whether the stream ended or the inflater needs more input
            // or a dictionary.
            outputStream.write(buffer, 0, count)
        }
        inflater.end()
        return outputStream.toByteArray()
    }
}

/**
 * Layout: bytes 0–15 are the key, 16–31 the IV, and the rest is ciphertext. Data shorter than 32
 * bytes makes slice throw IndexOutOfBoundsException.
 */
fun debundle(data: ByteArray): String
{
    val key = data.slice(0..15).toByteArray()
    val iv = data.slice(16..31).toByteArray()
    val encrypted = data.slice(32..<data.size).toByteArray()
    val cipher = Cipher.getInstance("AES/CTR/NoPadding")
    val keySpec = SecretKeySpec(key, "AES")
    val ivSpec = IvParameterSpec(iv)
    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)

    // CTR mode with no padding gives exactly one output byte per ciphertext byte, so decrypted has
    // the same length as encrypted.
    val decrypted = cipher.doFinal(encrypted)
    val inflated = inflate(decrypted)
    return inflated.decodeToString()
}
