package com.example.viewmodel

import com.example.data.model.NoteEntity

/** Restores a note from the trash. */
suspend fun InkpadViewModel.restoreNote(note: NoteEntity) {
    // Only isDeleted and updatedAt change, so a pin cleared by trashing stays cleared.
    val updated = note.copy(isDeleted = false, updatedAt = System.currentTimeMillis())
    noteDao.updateNote(updated)
    if (_autoSyncEnabled.value) triggerCloudBackup()
}
