/*
 * Sets the app-wide locale from a language tag, through the platform LocaleManager on Android 13
 * and later and through AppCompat's per-app locale API on older releases.
 */
package live.hearo.App

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

import java.util.Locale

fun Context.changeLocale(language: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val c = LocaleList(Locale.forLanguageTag(language))
        this.getSystemService(LocaleManager::class.java)
            ?.applicationLocales = c
    } else {
        val appLocale = LocaleListCompat.forLanguageTags(language)
        AppCompatDelegate.setApplicationLocales(appLocale)
    }
}
