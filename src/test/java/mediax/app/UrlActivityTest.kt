/*
 * Exercises UrlActivity's form under Robolectric: the DRM scheme dropdown, the more-options toggle
 * and the intent that the play button sends. JUnit creates a new test instance for each test
 * method, so the property initializer builds and sets up a fresh activity every time.
 */
package mediax.app

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UrlActivityTest {
    private val activity = Robolectric.buildActivity(UrlActivity::class.java).setup().get()
    /**
     * Generic finder, so callers name the view type once.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    @Test
    fun dropdownOffersTheSchemesAndMoreOptionsToggles() {
        val adapter = view<AutoCompleteTextView>(R.id.drmSchemeInput).adapter
        // The dropdown lists exactly these four schemes in this order.
        assertEquals(listOf("none", "clearkey", "widevine", "webvideo"), (0 until adapter.count).map { adapter.getItem(it) })

        val advanced = view<LinearLayout>(R.id.advancedOptions)
        assertEquals(View.GONE, advanced.visibility)
        // Each click on moreOptionsBtn flips the advanced panel between GONE and VISIBLE.
        view<TextView>(R.id.moreOptionsBtn).performClick()
        assertEquals(View.VISIBLE, advanced.visibility)
        view<TextView>(R.id.moreOptionsBtn).performClick()
        assertEquals(View.GONE, advanced.visibility)
    }

    @Test
    fun playSendsTheLinkWithHeadersInOrder() {
        // The surrounding spaces are expected to be trimmed from the link.
        view<EditText>(R.id.addedLink).setText(" example.com/v.mp4 ")
        view<EditText>(R.id.titleInput).setText("Title")
        // Though the dropdown says none, the expected scheme is clearkey, since the license field
        // holds a key:id pair.
        view<AutoCompleteTextView>(R.id.drmSchemeInput).setText("none")
        view<EditText>(R.id.licenseUrlInput).setText("k:id")
        view<EditText>(R.id.headerKeyInput).setText("A")
        view<EditText>(R.id.headerValueInput).setText("1")
        val container = view<LinearLayout>(R.id.headersContainer)
        // Adds two header rows; the second has a blank value and must be left out of headersJson.
        for ((key, value) in listOf("B" to "2", "C" to " ")) {
            view<TextView>(R.id.addHeaderBtn).performClick()
            // A new row is appended as the last child.
            val row = container.getChildAt(container.childCount - 1)
            row.findViewById<EditText>(R.id.newHeaderKey).setText(key)
            row.findViewById<EditText>(R.id.newHeaderValue).setText(value)
        }
        assertEquals(View.VISIBLE, container.visibility)
        view<SwitchMaterial>(R.id.sharedSwitch).isChecked = false
        view<View>(R.id.playBtn).performClick()

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, intent.component!!.className)
        // Headers keep entry order: the fixed row A first, then the added rows.
        val headers = """[{"key":"A","value":"1"},{"key":"B","value":"2"}]"""
        // Each value is sent twice, plain and with the "original" prefix, e.g. originalVideoUrl.
        for (prefix in listOf("", "original")) {
            fun key(name: String) = if (prefix.isEmpty()) name else prefix + name.replaceFirstChar(Char::uppercase)
            assertEquals("example.com/v.mp4", intent.getStringExtra(key("videoUrl")))
            assertEquals("Title", intent.getStringExtra(key("videoTitle")))
            assertEquals("clearkey", intent.getStringExtra(key("drmScheme")))
            assertEquals("k:id", intent.getStringExtra(key("licenseUrl")))
            assertEquals(headers, intent.getStringExtra(key("headersJson")))
        }
        // The switch turned off sends shared as false.
        assertEquals(false, intent.getBooleanExtra("shared", true))
    }
}
