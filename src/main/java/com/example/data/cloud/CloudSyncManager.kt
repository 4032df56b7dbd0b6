package com.example.data.cloud

import android.content.Context
import com.example.data.local.AppDatabase
import com.example.data.model.FolderEntity
import com.example.data.model.NoteEntity
import com.example.data.model.TagEntity
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** One e-mail's backup: its notes, folders, tags and display settings, and when it was written. */
data class CloudBackup(
    val notes: List<NoteEntity>,
    val folders: List<FolderEntity>,
    val tags: List<TagEntity>,
    val themeId: String,
    val fontName: String,
    val fontSize: Float,
    val linedPaper: Boolean,
    val strikethrough: Boolean,
    val languageCode: String,
    val timestamp: Long
)

/**
 * The e-mail keyed backup. No server is named, so each e-mail's backup is a JSON file in the app's
 * own storage, apart from the database; the sign-in state, last sync time and auto-sync switch
 * are kept in SharedPreferences.
 */
class CloudSyncManager(context: Context) {
    private val prefs = context.getSharedPreferences("cloud_sync", Context.MODE_PRIVATE)
    private val backupDir = File(context.filesDir, "cloud_backups")

    fun getCurrentEmail(): String? = prefs.getString("email", null)
    fun setCurrentEmail(email: String) = prefs.edit().putString("email", email).apply()
    fun isLoggedIn(): Boolean = prefs.getBoolean("logged_in", false)
    fun setLoggedIn(loggedIn: Boolean) = prefs.edit().putBoolean("logged_in", loggedIn).apply()
    fun getLastSyncTime(): Long = prefs.getLong("last_sync", 0L)
    fun setLastSyncTime(time: Long) = prefs.edit().putLong("last_sync", time).apply()
    fun getAutoSyncEnabled(): Boolean = prefs.getBoolean("auto_sync", false)
    fun setAutoSyncEnabled(enabled: Boolean) = prefs.edit().putBoolean("auto_sync", enabled).apply()

    // The file is named by a digest of the e-mail, so any address gives a valid file name.
    private fun backupFile(email: String): File {
        val digest = MessageDigest.getInstance("SHA-256").digest(email.trim().lowercase().toByteArray())
        return File(backupDir, digest.joinToString("") { "%02x".format(it) } + ".json")
    }

    suspend fun getCloudBackup(email: String): CloudBackup? = withContext(Dispatchers.IO) {
        val file = backupFile(email)
        if (!file.exists()) return@withContext null
        val o = JSONObject(file.readText())
        CloudBackup(
            notes = notesFromJson(o.getJSONArray("notes")),
            folders = foldersFromJson(o.getJSONArray("folders")),
            tags = tagsFromJson(o.getJSONArray("tags")),
            themeId = o.getString("themeId"),
            fontName = o.getString("fontName"),
            fontSize = o.getDouble("fontSize").toFloat(),
            linedPaper = o.getBoolean("linedPaper"),
            strikethrough = o.getBoolean("strikethrough"),
            languageCode = o.getString("languageCode"),
            timestamp = o.getLong("timestamp")
        )
    }

    suspend fun backupToCloud(
        email: String,
        notes: List<NoteEntity>,
        folders: List<FolderEntity>,
        tags: List<TagEntity>,
        themeId: String,
        fontName: String,
        fontSize: Float,
        linedPaper: Boolean,
        strikethrough: Boolean,
        languageCode: String
    ) = withContext(Dispatchers.IO) {
        val o = JSONObject()
            .put("notes", notesToJson(notes)).put("folders", foldersToJson(folders)).put("tags", tagsToJson(tags))
            .put("themeId", themeId).put("fontName", fontName).put("fontSize", fontSize.toDouble())
            .put("linedPaper", linedPaper).put("strikethrough", strikethrough)
            .put("languageCode", languageCode).put("timestamp", System.currentTimeMillis())
        backupDir.mkdirs()
        // Written beside and then renamed, so a reader never sees half a backup.
        val file = backupFile(email)
        val part = File(backupDir, file.name + ".part").apply { writeText(o.toString()) }
        part.renameTo(file)
    }

    /** Empties the notes, folders and tags tables. */
    suspend fun wipeLocalDatabase(db: AppDatabase) = withContext(Dispatchers.IO) { db.clearAllTables() }

    fun exportAllAsJson(notes: List<NoteEntity>, folders: List<FolderEntity>, tags: List<TagEntity>): String =
        JSONObject().put("notes", notesToJson(notes)).put("folders", foldersToJson(folders))
            .put("tags", tagsToJson(tags)).toString()
}
