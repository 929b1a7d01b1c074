/*
 * Starts the app the way the launcher would: the application class, then the activity named by the
 * package's launch intent, set up under Robolectric with native graphics. It checks the toolbar's
 * color and title, then draws the whole window into target/url-screen.png.
 */
package mediax.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /** The README's start command: the manifest's application, then its launcher screen, saved as a PNG. */
    @Test
    fun startsAtTheUrlScreen() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass throws ClassCastException unless the launcher activity is a UrlActivity, so
        // the test also pins which screen launches.
        val activityClass = Class.forName(launch.component!!.className).asSubclass(UrlActivity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()

        val toolbar = activity.findViewById<android.view.View>(R.id.toolbar)
        assertEquals(activity.getColor(R.color.primary), (toolbar.background as ColorDrawable).color)
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)

        val root = activity.window.decorView
        // The bitmap takes the laid-out window's size. Native graphics mode makes the draw produce
        // real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/url-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
