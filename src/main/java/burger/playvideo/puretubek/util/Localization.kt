/*
 * Works out the app's locale from the language setting and applies it to a context's resources and
 * to a shared relative-time formatter. The formatter must be built with resolvePrettyTime and
 * handed to initPrettyTime before prettyTime is read, because it stays null until then.
 */
package burger.playvideo.puretubek.util

import android.content.Context
import androidx.preference.PreferenceManager
import burger.playvideo.puretubek.R
import org.ocpsoft.prettytime.PrettyTime
import java.util.Locale

object Localization {
    /** The relative-time formatter of the pages. */
    var prettyTime: PrettyTime? = null
        private set

    /**
     * A missing setting or the value "system" falls back to the device locale. Any other value is
     * read as a language tag, so "de" gives a locale whose language is "de".
     */
    private fun appLocale(context: Context): Locale {
        val language = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(context.getString(R.string.app_language_key), "system")
        return if (language == null || language == "system") Locale.getDefault() else Locale.forLanguageTag(language)
    }

    /** Applies the language chosen in settings to the context's resources. */
    fun assureCorrectAppLanguage(context: Context) {
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(appLocale(context))
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * Builds a new formatter on every call and does not store it; only initPrettyTime makes it the
     * shared one.
     */
    fun resolvePrettyTime(context: Context) = PrettyTime(appLocale(context))

    fun initPrettyTime(prettyTime: PrettyTime) {
        this.prettyTime = prettyTime
    }
}
