/*
 * Keeps only the notes that pass all three filters (folder, tag and text search), where a null or
 * blank filter lets every note through.
 */
package com.example.viewmodel

import com.example.data.model.NoteEntity

/**
 * Pure filtering function used by [InkpadViewModel.displayedNotes].
 */
fun displayedNotes(
    notes: List<NoteEntity>,
    query: String,
    folderId: Long?,
    tag: String?
): List<NoteEntity> {
    return notes.filter { note ->
        val inFolder = folderId == null || note.folderId == folderId
        // The whole tags string must equal the tag, ignoring case.
        val hasTag = tag == null || note.tags.equals(tag, ignoreCase = true)
        val matchesSearch = query.isBlank() ||
                note.title.contains(query, ignoreCase = true) ||
                note.content.contains(query, ignoreCase = true)
        inFolder && hasTag && matchesSearch
    }
}
