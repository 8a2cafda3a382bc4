/*
 * Keeps the last known latitude and longitude in private shared preferences, each Double stored as
 * its raw bit pattern in a Long. init must run before either property is used; unset values read
 * back as 0.0.
 */
package soft.gelios.com.monolyth.ui

import android.content.Context
import android.content.SharedPreferences

object MainPrefs {

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE)
    }

    var lat: Double
        get() = Double.fromBits(prefs.getLong("lat", 0L))
        set(value) = prefs.edit().putLong("lat", value.toRawBits()).apply()

    var lon: Double
        get() = Double.fromBits(prefs.getLong("lon", 0L))
        set(value) = prefs.edit().putLong("lon", value.toRawBits()).apply()
}
