package com.example.viewmodel

import com.example.data.model.NoteEntity

suspend fun InkpadViewModel.togglePin(note: NoteEntity) {
    // Pinning also bumps updatedAt, and the row is saved before any backup starts.
    val updatedNote = note.copy(
        isPinned = !note.isPinned,
        updatedAt = System.currentTimeMillis()
    )
    noteDao.updateNote(updatedNote)
    
    // Back up the change right away when auto-sync is on
    if (_autoSyncEnabled.value) {
        triggerCloudBackup()
    }
}
