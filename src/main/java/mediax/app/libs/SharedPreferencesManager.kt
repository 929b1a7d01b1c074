package mediax.app.libs

import android.content.Context

import mediax.app.MainApplication

/**
 * Reads the app's default preferences, the file PreferenceManager uses.
 */
object SharedPreferencesManager {
    fun getString(key: String): String? {
        val context = MainApplication.applicationContext()
        return context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
            .getString(key, null)
    }
}
