package com.example.viewmodel

import com.example.data.model.NoteEntity

/** Moves a note to a folder (null = no folder). */
suspend fun InkpadViewModel.moveNoteToFolder(note: NoteEntity, folderId: Long?) {
    val updated = note.copy(folderId = folderId, updatedAt = System.currentTimeMillis())
    noteDao.updateNote(updated)
    // The active note is set every time, even when `note` was not the open one.
    _activeNote.value = updated
    if (_autoSyncEnabled.value) triggerCloudBackup()
}
