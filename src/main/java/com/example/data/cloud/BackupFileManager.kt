/*
 * Moves backup ZIP bytes between memory and storage, with each call switching to the IO dispatcher
 * so it can be called from the main thread. Saving to Downloads builds a time-stamped file name,
 * and the two Uri methods go through the content resolver for a document the user picked. Failures
 * come back as a false or null result rather than an exception.
 */
package com.example.data.cloud

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Moves ZIP bytes to the Downloads folder, to a document the user picked, and from one. */
object BackupFileManager {
    /** Gives (true, the file's path) or (false, the error). */
    suspend fun saveZipToDownloads(context: Context, bytes: ByteArray): Pair<Boolean, String> = withContext(Dispatchers.IO) {
        try {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            dir.mkdirs()
            // Names are unique only to the second, so two saves within one second write the same
            // file and the later one overwrites the earlier.
            val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val file = File(dir, "inkpad_backup_$stamp.zip")
            file.writeBytes(bytes)
            true to file.absolutePath
        } catch (e: Exception) {
            false to (e.message ?: e.toString())
        }
    }

    suspend fun writeZipToUri(context: Context, uri: Uri, bytes: ByteArray): Boolean = withContext(Dispatchers.IO) {
        try {
            // When the stream opens, use returns Unit, so the comparison is true only if a stream
            // was obtained and written; a null stream gives false.
            context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) } != null
        } catch (e: Exception) {
            false
        }
    }

    suspend fun readBytesFromUri(context: Context, uri: Uri): ByteArray? = withContext(Dispatchers.IO) {
        try {
            // Null comes back both when the resolver gives no stream and when reading throws.
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            null
        }
    }
}
