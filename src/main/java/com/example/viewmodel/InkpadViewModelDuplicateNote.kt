package com.example.viewmodel

import com.example.data.model.NoteEntity

/** Duplicates an existing note with a new id. */
suspend fun InkpadViewModel.duplicateNote(note: NoteEntity) {
    // Only the id and both timestamps are reset; folder, tag, pin and checklist carry over.
    val duplicate = note.copy(
        id = 0,
        title = "${note.title} (Kopya)",
        createdAt = System.currentTimeMillis(),
        updatedAt = System.currentTimeMillis()
    )
    noteDao.insertNote(duplicate)
    if (_autoSyncEnabled.value) triggerCloudBackup()
}
