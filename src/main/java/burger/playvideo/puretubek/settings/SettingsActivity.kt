/*
 * Hosts the settings fragment. While resumed, the fragment watches the default preferences and
 * records a theme or language change as a boolean flag in the same preferences.
 */
package burger.playvideo.puretubek.settings

import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import burger.playvideo.puretubek.R

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the FragmentManager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) =
            setPreferencesFromResource(R.xml.settings, rootKey)

        override fun onResume() {
            super.onResume()
            // Listening only between onResume and onPause means changes made while the screen is
            // hidden raise no flag.
            preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
            super.onPause()
        }

        /** A theme change recreates the main screen; a language change rebuilds its pages. */
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
            val flag = when (key) {
                getString(R.string.theme_key) -> "key_theme_change"
                getString(R.string.app_language_key) -> "key_main_page_change"
                else -> return
            }
            // This write calls the listener again with the flag's key, which hits the else branch
            // and returns, so there is no loop.
            preferences.edit().putBoolean(flag, true).apply()
        }
    }
}
