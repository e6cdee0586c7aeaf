package tv.dorromex.runtime.util

import kotlinx.serialization.json.Json

/**
 * The shared configuration that decodes JS objects (JSON.stringify output) into the @Serializable
 * state types: keys the Kotlin side does not declare are skipped, and a missing nullable key reads
 * as null.
 */
val json: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}
