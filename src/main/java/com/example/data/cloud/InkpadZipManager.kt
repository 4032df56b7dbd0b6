/*
 * Packs notes, folders and tags into an in-memory ZIP with one JSON-array entry per table, and
 * restores such a ZIP into the Room database. Export and import share this package's converters,
 * so both sides agree on entry names and keys. Import reads every entry first, then parses the
 * three lists, and only then writes them.
 */
package com.example.data.cloud

import com.example.data.local.AppDatabase
import com.example.data.model.FolderEntity
import com.example.data.model.NoteEntity
import com.example.data.model.TagEntity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.json.JSONArray

/**
 * Carries the outcome together with a ready-made text for either case.
 */
data class ZipImportResult(val success: Boolean, val message: String)

/** A ZIP backup holds notes.json, folders.json and tags.json. */
object InkpadZipManager {
    fun createExportZip(notes: List<NoteEntity>, folders: List<FolderEntity>, tags: List<TagEntity>): ByteArray {
        val out = ByteArrayOutputStream()
        // Closing the ZipOutputStream writes the archive's central directory, so out is read only
        // after use ends.
        ZipOutputStream(out).use { zip ->
            mapOf("notes.json" to notesToJson(notes), "folders.json" to foldersToJson(folders), "tags.json" to tagsToJson(tags))
                .forEach { (name, json) ->
                    zip.putNextEntry(ZipEntry(name))
                    zip.write(json.toString().toByteArray())
                    zip.closeEntry()
                }
        }
        return out.toByteArray()
    }

    /** Reads the three entries and writes them into the database; nothing is written unless all parse. */
    suspend fun importFromZipBytes(bytes: ByteArray, db: AppDatabase): ZipImportResult {
        val entries = try {
            val found = mutableMapOf<String, JSONArray>()
            ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                generateSequence { zip.nextEntry }.forEach { found[it.name] = JSONArray(zip.readBytes().decodeToString()) }
            }
            found
        } catch (e: Exception) {
            return ZipImportResult(false, "ZIP dosyası okunamadı: ${e.message}")
        }
        val notesJson = entries["notes.json"] ?: return ZipImportResult(false, "Geçerli bir yedek dosyası değil.")
        return try {
            val notes = notesFromJson(notesJson)
            // A missing folders.json or tags.json gives an empty list, while a missing notes.json
            // is rejected above.
            val folders = entries["folders.json"]?.let { foldersFromJson(it) }.orEmpty()
            val tags = entries["tags.json"]?.let { tagsFromJson(it) }.orEmpty()
            // With the REPLACE strategy, rows whose id already exists are overwritten; folders and
            // tags go in before the notes that refer to them by folderId and tag name.
            db.folderDao().insertAll(folders)
            db.tagDao().insertAll(tags)
            db.noteDao().insertAll(notes)
            ZipImportResult(true, "${notes.size} not, ${folders.size} klasör ve ${tags.size} etiket içe aktarıldı.")
        } catch (e: Exception) {
            ZipImportResult(false, "Yedek dosyası bozuk: ${e.message}")
        }
    }
}
