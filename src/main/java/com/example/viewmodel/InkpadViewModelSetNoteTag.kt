package com.example.viewmodel

import com.example.data.model.NoteEntity

/** Sets the tag of a note. */
suspend fun InkpadViewModel.setNoteTag(note: NoteEntity, tagName: String) {
    // tagName is stored as given; displayedNotes matches tags ignoring case.
    val updated = note.copy(tag = tagName, updatedAt = System.currentTimeMillis())
    noteDao.updateNote(updated)
    _activeNote.value = updated
    if (_autoSyncEnabled.value) triggerCloudBackup()
}
