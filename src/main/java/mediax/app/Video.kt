/*
 * Describes one video; its title, path and artwork URI can change later.
 */
package mediax.app

import android.net.Uri

data class Video(
    val id: String,
    var title: String,
    val duration: Long = 0,
    val folderName: String,
    val size: String,
    var path: String,
    var artUri: Uri
)
