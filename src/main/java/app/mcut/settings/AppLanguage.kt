package app.mcut.settings

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

import app.mcut.generated.AppLanguages

import java.util.Locale

/** The app's language, read and written through AppCompat's application
 *  locales. */
internal object AppLanguage {
    /** The chosen language, or null while following the system. An exact tag
     *  match wins; otherwise the first language with the same base language. */
    fun current(): AppLanguages.Language? {
        // Index 0 of an empty list gives null, and an empty list is what choose(null) stores, so
        // null here means following the system.
        val locale = AppCompatDelegate.getApplicationLocales()[0] ?: return null
        val tag = locale.toLanguageTag()
        return AppLanguages.all.firstOrNull { it.code.equals(tag, ignoreCase = true) }
            ?: AppLanguages.all.firstOrNull {
                Locale.forLanguageTag(it.code).language == locale.language
            }
    }

    /** Null follows the device, anything else pins that language. */
    fun choose(language: AppLanguages.Language?) {
        // An empty list, not null, tells AppCompat to follow the system locale.
        val locales = language?.let { LocaleListCompat.forLanguageTags(it.code) }
            ?: LocaleListCompat.getEmptyLocaleList()
        AppCompatDelegate.setApplicationLocales(locales)
    }
}
