package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A note or checklist; `tags` holds the tag's name ("" for none), `folderId` null for no folder. */
@Entity(tableName = "notes")
data class NoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val content: String,
    val isChecklist: Boolean = false,
    val checklistJson: String? = null,
    val tags: String = "",
    val isPinned: Boolean = false,
    val isDeleted: Boolean = false,
    val folderId: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
) {
    val checklistItems: List<ChecklistItem>
        get() = ChecklistJsonConverter.parseJson(checklistJson)
}
