/*
 * Writes use apply, so they return before reaching disk. getItem gives null for a key never set or
 * removed, and clear empties the whole local_storage file.
 */
package tv.dorromex.state

import android.content.Context
import com.caoccao.javet.values.reference.V8ValueObject
import tv.dorromex.Application

/**
 * The JS localStorage, kept in the app's shared preferences so it outlives the runtime.
 */
class LocalStorageNative(value: V8ValueObject?) : LocalStorage(value), LocalStorage.Native {
    private val preferences = Application.context.getSharedPreferences("local_storage", Context.MODE_PRIVATE)

    override fun setItem(key: String, value: String) = preferences.edit().putString(key, value).apply()

    override fun getItem(key: String): String? = preferences.getString(key, null)

    override fun removeItem(key: String) = preferences.edit().remove(key).apply()

    override fun clear() = preferences.edit().clear().apply()
}
