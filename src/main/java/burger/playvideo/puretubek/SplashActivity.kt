/*
 * Shows a splash screen while it settles which features to turn on, then opens MainActivity. On
 * launch it records the first-open time or, two days later, switches every feature flag on. When
 * online it fetches a remote JSON config, copies its fields into Pref, and races that request
 * against a six-second timer. Both paths end in goToHome, which passes the parsed ResponseSever
 * along and only runs once.
 */
package burger.playvideo.puretubek

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import burger.playvideo.puretubek.production.ResponseSever
import burger.playvideo.puretubek.production.utils.isConnectedInternet
import burger.playvideo.puretubek.production.utils.Pref

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.Gson

import java.util.Calendar

import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    /**
     * Guards goToHome so that the timer, the response and the error path together start
     * MainActivity only once.
     */
    private var isInMainAct = false
    /**
     * Stays null when offline, when the request fails, or when the timer fires before the
     * response, so MainActivity can receive a null extra.
     */
    private var responseSever: ResponseSever? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        initApp()

        // Offline launches skip both the config fetch and the delay, and use whatever flags Pref
        // already holds.
        if (isConnectedInternet(this)) {
            getConfig()
            // The timer bounds the wait if the network is slow. A response that arrives after it
            // still writes Pref, but MainActivity is already running without that ResponseSever.
            Handler(Looper.getMainLooper()).postDelayed({ goToHome() }, 6000)
        } else {
            goToHome()
        }
    }

    private fun initApp() {
        // The first-open flag defaults to true, so a fresh install takes this branch exactly once
        // and stores the time in seconds.
        if (Pref.getBoolean("IS_FIRST_OPEN", true)) {
            Pref.putBoolean("IS_FIRST_OPEN", false)
            Pref.putLong("TIME_FIRST_OPEN", Calendar.getInstance().timeInMillis / 1000)
        } else {
            // A missing TIME_FIRST_OPEN reads as 0, so the difference is huge and the options
            // unlock at once.
            val firstOpenTime =
                Pref.getLong("TIME_FIRST_OPEN", 0)
            val currentTime = Calendar.getInstance().timeInMillis / 1000
            // Unlock all options once two days have passed since the first launch
            if (currentTime - firstOpenTime > 2 * 24 * 60 * 60) {
                setFullOption()
            }
        }
    }

    private fun goToHome() {
        if (!isInMainAct) {
            isInMainAct = true
            val main = Intent(this, MainActivity::class.java)
            main.putExtra("KEY_RESPONSE_SEVER", responseSever)
            // finish is called before startActivity, but the launch still proceeds because the
            // activity's context is valid for the rest of this call.
            finish()
            startActivity(main)
        }
    }

    /**
     * Turns every feature flag on. Minimize-on-exit moves to the background mode only while it is
     * still the none value.
     */
    private fun setFullOption() {
        Pref.putBoolean("SHOW_TAB_TRENDING", true)
        Pref.putBoolean("SHOW_DOWNLOAD", true)
        Pref.putBoolean("SHOW_MUSIC_BACKGROUND", true)
        Pref.putBoolean("SHOW_VIDEO_POPUP", true)
        Pref.putBoolean("SHOW_BROWSER_SHARE", true)
        Pref.putBoolean("SHOW_ADS", true)
        Pref.putBoolean("PLAY_BACKGROUND", true)
        val value = getString(R.string.minimize_on_exit_none_key)
        // An unset preference falls back to the none key, so it counts as none and is also
        // switched.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.minimize_on_exit_key), value) == getString(
                R.string.minimize_on_exit_none_key
            )
        ) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(
                    getString(R.string.minimize_on_exit_key),
                    getString(R.string.minimize_on_exit_background_key)
                ).apply()
        }
    }

    private fun getConfig() {
        // Caching is disabled, so each launch reads the current server config rather than a stored
        // copy.
        AndroidNetworking.get(getString(R.string.link_sever)).setTag(this).doNotCacheResponse()
            .getResponseOnlyFromNetwork().build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // Each field is applied only when present in the JSON, so missing fields leave
                    // the earlier Pref value unchanged.
                    if (null != response) {
                        responseSever = Gson().fromJson(response.toString(), ResponseSever::class.java)

                        // OLD_USER is stored first because showAllWhenOld and hideTrendingNewUser
                        // read it back further down.
                        responseSever?.oldUser?.let {
                            Pref.putBoolean("OLD_USER", it)
                        }
                        // Both this block and the music block force SHOW_ADS to true, but an
                        // explicit showAds below is written later and wins.
                        responseSever?.showDownload?.let {
                            Pref.putBoolean("SHOW_DOWNLOAD", it)
                            Pref.putBoolean("SHOW_ADS", true)
                        }
                        responseSever?.showMusicBackground?.let {
                            Pref.putBoolean("SHOW_MUSIC_BACKGROUND", it)
                            Pref.putBoolean("SHOW_ADS", true)
                        }
                        responseSever?.showVideoPopup?.let {
                            Pref.putBoolean("SHOW_VIDEO_POPUP", it)
                        }
                        responseSever?.showBrowserShare?.let {
                            Pref.putBoolean("SHOW_BROWSER_SHARE", it)
                        }
                        responseSever?.showOptionLeftMenu?.let {
                            Pref.putBoolean("SHOW_OPTION_LEFT_MENU", it)
                        }
                        responseSever?.showAds?.let {
                            Pref.putBoolean("SHOW_ADS", it)
                        }

                        responseSever?.playBackground?.let {
                            Pref.putBoolean("PLAY_BACKGROUND", it)
                            val value = getString(R.string.minimize_on_exit_none_key)
                            // Only a true playBackground can move minimize-on-exit from none to
                            // background. A false one changes PLAY_BACKGROUND but leaves that
                            // setting alone.
                            if (it && PreferenceManager.getDefaultSharedPreferences(this@SplashActivity)
                                    .getString(
                                        getString(R.string.minimize_on_exit_key),
                                        value
                                    ) == getString(
                                    R.string.minimize_on_exit_none_key
                                )
                            ) {
                                PreferenceManager.getDefaultSharedPreferences(this@SplashActivity)
                                    .edit().putString(
                                        getString(R.string.minimize_on_exit_key),
                                        getString(R.string.minimize_on_exit_background_key)
                                    ).apply()
                            }
                        }

                        responseSever?.showAllWhenOld?.let {
                            // Unlocks the same features as setFullOption except trending, ads and
                            // PLAY_BACKGROUND, and only for users the server or an earlier launch
                            // marked old.
                            if (it && Pref.getBoolean("OLD_USER", false)) {
                                Pref.putBoolean("SHOW_DOWNLOAD", true)
                                Pref.putBoolean("SHOW_MUSIC_BACKGROUND", true)
                                Pref.putBoolean("SHOW_VIDEO_POPUP", true)
                                Pref.putBoolean("SHOW_BROWSER_SHARE", true)
                                val value = getString(R.string.minimize_on_exit_none_key)
                                if (PreferenceManager.getDefaultSharedPreferences(this@SplashActivity)
                                        .getString(
                                            getString(R.string.minimize_on_exit_key),
                                            value
                                        ) == getString(
                                        R.string.minimize_on_exit_none_key
                                    )
                                ) {
                                    PreferenceManager.getDefaultSharedPreferences(this@SplashActivity)
                                        .edit().putString(
                                            getString(R.string.minimize_on_exit_key),
                                            getString(R.string.minimize_on_exit_background_key)
                                        ).apply()
                                }
                            }
                        }

                        responseSever?.showTrending?.let {
                            Pref.putBoolean("SHOW_TAB_TRENDING", it)
                        }
                        // Runs after showTrending, so for a user not marked old,
                        // hideTrendingNewUser=true overrides showTrending=true.
                        responseSever?.hideTrendingNewUser?.let {
                            val isOldUser = Pref.getBoolean("OLD_USER", false)
                            if (it && !isOldUser) {
                                Pref.putBoolean("SHOW_TAB_TRENDING", false)
                            }
                        }
                    }

                    // Runs even when the response is null, so the splash never waits for the timer
                    // once the request has finished.
                    goToHome()
                }

                override fun onError(anError: ANError?) {
                   // A failed request leaves the stored flags as they were and moves on without a
                   // ResponseSever.
                   goToHome()
                }
            })
    }

}
