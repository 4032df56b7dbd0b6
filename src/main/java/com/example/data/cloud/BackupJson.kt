/*
 * Converts notes, folders and tags to and from org.json arrays, one object per row, with keys
 * matching the entity fields. Each writer is paired with a reader, so a key renamed on one side
 * must be renamed on the other or older backups stop loading.
 */
package com.example.data.cloud

import com.example.data.model.FolderEntity
import com.example.data.model.NoteEntity
import com.example.data.model.TagEntity
import org.json.JSONArray
import org.json.JSONObject

// JSON form of the notes, folders and tags, shared by the e-mail backup and the ZIP export.

internal fun notesToJson(notes: List<NoteEntity>) = JSONArray(notes.map {
    // Null checklistJson and folderId are written as JSON null so the key is still present; on
    // read, isNull treats a null value and a missing key alike.
    JSONObject().put("id", it.id).put("title", it.title).put("content", it.content)
        .put("isChecklist", it.isChecklist).put("checklistJson", it.checklistJson ?: JSONObject.NULL)
        .put("tags", it.tags).put("isPinned", it.isPinned).put("isDeleted", it.isDeleted)
        .put("folderId", it.folderId ?: JSONObject.NULL).put("createdAt", it.createdAt).put("updatedAt", it.updatedAt)
})

/**
 * Elements are read in array order, and one bad element throws out of the whole list.
 */
internal fun notesFromJson(array: JSONArray) = (0 until array.length()).map { i ->
    val o = array.getJSONObject(i)
    // id, title and content are required and throw if absent; the rest fall back to false, an
    // empty string or 0, so a note without createdAt comes back with 0, not the current time.
    NoteEntity(
        id = o.getLong("id"),
        title = o.getString("title"),
        content = o.getString("content"),
        isChecklist = o.optBoolean("isChecklist"),
        checklistJson = if (o.isNull("checklistJson")) null else o.getString("checklistJson"),
        tags = o.optString("tags"),
        isPinned = o.optBoolean("isPinned"),
        isDeleted = o.optBoolean("isDeleted"),
        folderId = if (o.isNull("folderId")) null else o.getLong("folderId"),
        createdAt = o.optLong("createdAt"),
        updatedAt = o.optLong("updatedAt")
    )
}

internal fun foldersToJson(folders: List<FolderEntity>) =
    JSONArray(folders.map { JSONObject().put("id", it.id).put("name", it.name) })

internal fun foldersFromJson(array: JSONArray) = (0 until array.length()).map { i ->
    val o = array.getJSONObject(i)
    // Both fields are required, and so are all three tag fields below.
    FolderEntity(id = o.getLong("id"), name = o.getString("name"))
}

internal fun tagsToJson(tags: List<TagEntity>) =
    JSONArray(tags.map { JSONObject().put("id", it.id).put("name", it.name).put("color", it.color) })

internal fun tagsFromJson(array: JSONArray) = (0 until array.length()).map { i ->
    val o = array.getJSONObject(i)
    TagEntity(id = o.getLong("id"), name = o.getString("name"), color = o.getString("color"))
}
