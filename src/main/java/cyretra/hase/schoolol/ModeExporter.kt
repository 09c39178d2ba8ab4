package cyretra.hase.schoolol

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File

/**
 * Saves an item's file from the assets into the public Downloads folder, then opens it with the app
 * that handles it, handed over through the FileProvider with read permission.
 */
object ModeExporter {

    fun saveAndOpen(activity: Activity, fileName: String) {
        // The public Downloads folder, under the external storage root that the FileProvider's paths name.
        val dir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
        // An existing folder is fine here; a folder that can't be made only shows up when the
        // output stream fails to open.
        dir.mkdirs()
        val file = File(dir, fileName)
        // Overwrites a file of the same name, and both streams close even if the copy throws.
        activity.assets.open(fileName).use { input -> file.outputStream().use { input.copyTo(it) } }
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        // Null for an extension MimeTypeMap doesn't know, and the intent then carries no type.
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        activity.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }
}
