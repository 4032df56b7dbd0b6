package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.model.ChecklistItem

// Read and write helpers for the editor's state cells.

internal fun readTitle(title: MutableState<String>) = title.value

internal fun writeTitle(title: MutableState<String>, value: String) {
    // Assigning to a Compose state cell makes composables that read it recompose.
    title.value = value
}

internal fun readContent(content: MutableState<String>) = content.value

internal fun writeContent(content: MutableState<String>, value: String) {
    content.value = value
}

internal fun readIsChecklist(isChecklist: MutableState<Boolean>) = isChecklist.value

internal fun writeIsChecklist(isChecklist: MutableState<Boolean>, value: Boolean) {
    isChecklist.value = value
}

internal fun readChecklistItems(checklistItems: MutableState<List<ChecklistItem>>) = checklistItems.value

internal fun writeChecklistItems(checklistItems: MutableState<List<ChecklistItem>>, value: List<ChecklistItem>) {
    // Readers see a change only when a new list is assigned here; the List type offers no in-place
    // edits.
    checklistItems.value = value
}

internal fun readNewItemText(newItemText: MutableState<String>) = newItemText.value

internal fun writeNewItemText(newItemText: MutableState<String>, value: String) {
    newItemText.value = value
}

internal fun readShowMenu(showMenu: MutableState<Boolean>) = showMenu.value

internal fun writeShowMenu(showMenu: MutableState<Boolean>, value: Boolean) {
    showMenu.value = value
}

internal fun readShowAiDialog(showAiDialog: MutableState<Boolean>) = showAiDialog.value

internal fun writeShowAiDialog(showAiDialog: MutableState<Boolean>, value: Boolean) {
    showAiDialog.value = value
}

internal fun readShowFolderDialog(showFolderDialog: MutableState<Boolean>) = showFolderDialog.value

internal fun writeShowFolderDialog(showFolderDialog: MutableState<Boolean>, value: Boolean) {
    showFolderDialog.value = value
}

internal fun readShowTagDialog(showTagDialog: MutableState<Boolean>) = showTagDialog.value

internal fun writeShowTagDialog(showTagDialog: MutableState<Boolean>, value: Boolean) {
    showTagDialog.value = value
}

// Hands the current note to the save callback; checklist items are passed only for checklist notes.
internal fun persist(
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit,
    title: MutableState<String>,
    content: MutableState<String>,
    isChecklist: MutableState<Boolean>,
    checklistItems: MutableState<List<ChecklistItem>>
) {
    // Plain notes send null, never an empty list, so a checklist with no items stays distinct from
    // a plain note. Items left in the cell while the flag is off are not saved.
    onSaveNote(
        readTitle(title),
        readContent(content),
        if (readIsChecklist(isChecklist)) readChecklistItems(checklistItems) else null
    )
}
