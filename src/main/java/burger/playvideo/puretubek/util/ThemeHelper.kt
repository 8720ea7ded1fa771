/*
 * Maps the theme preference onto AppCompat's process-wide night mode and applies the single app
 * theme to a context.
 */
package burger.playvideo.puretubek.util

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import burger.playvideo.puretubek.R

object ThemeHelper {
    /** AppCompat's night mode from the theme setting: light, dark or following the system. */
    fun setDayNightMode(context: Context) {
        val theme = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(context.getString(R.string.theme_key), null)
        // An unset or unrecognised value falls back to following the system. The mode is global,
        // so it applies to every AppCompat activity in the process.
        AppCompatDelegate.setDefaultNightMode(when (theme) {
            "light_theme" -> AppCompatDelegate.MODE_NIGHT_NO
            "dark_theme" -> AppCompatDelegate.MODE_NIGHT_YES
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        })
    }

    /** One app theme serves every service; its day or night colours follow the night mode. */
    @Suppress("UNUSED_PARAMETER")
    fun setTheme(context: Context, serviceId: Int) = context.setTheme(R.style.AppTheme)
}
