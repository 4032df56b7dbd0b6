package com.example.viewmodel

import com.example.data.model.NoteEntity

/** Moves a note to the trash (soft delete). */
suspend fun InkpadViewModel.moveToTrash(note: NoteEntity) {
    // Trashing also unpins the note, and restoreNote does not pin it again.
    val updated = note.copy(isDeleted = true, isPinned = false, updatedAt = System.currentTimeMillis())
    noteDao.updateNote(updated)
    // Only the screen changes; _activeNote still holds the trashed note.
    if (_activeNote.value?.id == note.id) {
        _currentScreen.value = Screen.Main
    }
    if (_autoSyncEnabled.value) triggerCloudBackup()
}
