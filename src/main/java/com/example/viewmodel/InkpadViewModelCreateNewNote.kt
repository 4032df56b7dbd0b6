package com.example.viewmodel

import com.example.data.model.ChecklistItem
import com.example.data.model.ChecklistJsonConverter
import com.example.data.model.NoteEntity
import com.example.localization.AppLanguage

/** Creates a fresh empty note OR checklist and opens it in the editor. */
suspend fun InkpadViewModel.createNewNote(isChecklist: Boolean) {
    // This `when` has no else branch, so adding an AppLanguage value will not compile until it has
    // a title here.
    val defaultTitle = when (_language.value) {
        AppLanguage.TR -> if (isChecklist) "Yeni Liste" else "Yeni Not"
        AppLanguage.EN -> if (isChecklist) "New Checklist" else "New Note"
        AppLanguage.DE -> if (isChecklist) "Neue Checkliste" else "Neue Notiz"
        AppLanguage.FR -> if (isChecklist) "Nouvelle liste" else "Nouvelle note"
    }
    // A checklist starts with one blank unchecked item; a plain note stores the JSON of an empty
    // list.
    val emptyChecklist = if (isChecklist) listOf(ChecklistItem(text = "", isChecked = false)) else emptyList()
    val newNote = NoteEntity(
        title = defaultTitle,
        content = "",
        isChecklist = isChecklist,
        checklistItemsJson = ChecklistJsonConverter.toJson(emptyChecklist),
        folderId = _selectedFolderId.value,
        tag = _selectedTag.value ?: ""
    )
    val id = noteDao.insertNote(newNote)
    // The note is read back by the id returned from insert, so the active note carries that id
    // rather than newNote's.
    val inserted = noteDao.getNoteById(id)
    _activeNote.value = inserted
    _currentScreen.value = Screen.Editor(id)
    if (_autoSyncEnabled.value) triggerCloudBackup()
}
