/*
 * Typed get and put wrappers over the SharedPreferences file named pref, which is separate from
 * the default preferences that the settings screen uses.
 */
package burger.playvideo.puretubek.production.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's flags, kept in one SharedPreferences; the Application gives it the Context. */
object Pref {
    /**
     * This is lateinit, so any call before init throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
    }

    /**
     * The elvis operator turns a stored null into default, so the result is never null.
     */
    fun getString(key: String, default: String) = prefs.getString(key, default) ?: default
    /**
     * apply writes to memory at once and to disk in the background.
     */
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
    fun getBoolean(key: String, default: Boolean) = prefs.getBoolean(key, default)
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun getInt(key: String, default: Int) = prefs.getInt(key, default)
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun getLong(key: String, default: Long) = prefs.getLong(key, default)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
}
