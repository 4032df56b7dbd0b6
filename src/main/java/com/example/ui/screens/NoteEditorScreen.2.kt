package com.example.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.example.data.model.NoteEntity
import com.example.localization.Strings
import com.example.ui.theme.InkpadPalette

// Top-bar actions and overflow menu pieces of the note editor.
internal fun onTitleChanged(
    titleDelegate: androidx.compose.runtime.MutableState<String>, contentDelegate: MutableState<String>, isChecklistDelegate: MutableState<Boolean>, checklistItemsDelegate: MutableState<List<ChecklistParser.ChecklistItem>>,
    onSaveNote: (String, String, List<String>) -> Unit,
    it: String
) {
    // The new title is stored before persisting, so every keystroke saves the current title and
    // not the previous one.
    titleDelegate.value = it
    persist(onSaveNote, titleDelegate, contentDelegate, isChecklistDelegate, checklistItemsDelegate)
}

internal fun showAiDialog(showAiDialogDelegate: MutableState<Boolean>) {
    showAiDialogDelegate.value = true
}

@Composable
internal fun AiAssistantIcon(strings: Strings) {
    Icon(Icons.Default.AutoAwesome, strings.aiAssistant, tint = Color(0xFFFFD54F))
}

internal fun onSaveClick(
    onSaveNote: (String, String, List<String>) -> Unit, titleDelegate: MutableState<String>, contentDelegate: MutableState<String>, isChecklistDelegate: MutableState<Boolean>, checklistItemsDelegate: MutableState<List<ChecklistParser.ChecklistItem>>
) {
    // The save button goes through the same persist path as title edits.
    persist(onSaveNote, titleDelegate, contentDelegate, isChecklistDelegate, checklistItemsDelegate)
}

@Composable
internal fun ShareIcon(strings: Strings, theme: InkpadPalette) {
    Icon(Icons.Default.Share, strings.share, tint = theme.headerContentColor)
}

internal fun openMenu(showMenuDelegate: MutableState<Boolean>) {
    showMenuDelegate.value = true
}

@Composable
internal fun MoreIcon(theme: InkpadPalette) {
    Icon(Icons.Default.MoreVert, "More", tint = theme.headerContentColor)
}

internal fun closeMenu(showMenuDelegate: MutableState<Boolean>) {
    showMenuDelegate.value = false
}

@Composable
internal fun ColumnScope.NoteMenuItems(
    isChecklistDelegate: MutableState<Boolean>, checklistItemsDelegate: MutableState<List<ChecklistParser.ChecklistItem>>,
    note: NoteEntity,
    strings: Strings,
    onTogglePin: (NoteEntity) -> Unit,
    onDuplicate: (NoteEntity) -> Unit,
    titleDelegate: MutableState<String>,
    contentDelegate: MutableState<String>,
    onMoveToTrash: (NoteEntity) -> Unit,
    showFolderDialogDelegate: MutableState<Boolean>,
    showTagDialogDelegate: MutableState<Boolean>,
    showMenuDelegate: MutableState<Boolean>,
    onSaveNote: (String, String, List<String>) -> Unit
) {
    // Each menu action first hides the menu, then runs its callback or opens its dialog.
    DropdownMenuItem(
        text = { Text(if (note.isPinned) strings.unpin else strings.pin) },
        onClick = {
            showMenuDelegate.value = false
            onTogglePin(note)
        },
        leadingIcon = { Icon(Icons.Default.PushPin, null) }
    )
    DropdownMenuItem(
        text = { Text(strings.moveToFolder) },
        onClick = {
            showMenuDelegate.value = false
            showFolderDialogDelegate.value = true
        },
        leadingIcon = { Icon(Icons.Default.Folder, null) }
    )
    DropdownMenuItem(
        text = { Text(strings.tags) },
        onClick = {
            showMenuDelegate.value = false
            showTagDialogDelegate.value = true
        },
        leadingIcon = { Icon(Icons.Default.Label, null) }
    )
    DropdownMenuItem(
        text = { 
            if (isBangla) Text("ডুপ্লিকেট তৈরি করুন", fontFamily = com.example.ui.theme.AppShapes.getBanglaTextStyle().fontFamily) 
            else Text("Duplicate") 
        },
        onClick = {
            showMenuDelegate.value = false
            onDuplicate(note)
        },
        leadingIcon = { Icon(Icons.Default.ContentCopy, null) }
    )
    // The flag is flipped before the branch, so the branch tests the new value: true means the
    // note has just become a checklist.
    DropdownMenuItem(
        text = { Text(strings.convertToChecklist) },
        onClick = {
            showMenuDelegate.value = false
            isChecklistDelegate.value = !isChecklistDelegate.value
            if (isChecklistDelegate.value) {
                // Text to checklist
                val parsedItems = ChecklistParser.parse(contentDelegate.value).map {
                    // Blank parsed lines get placeholder text, so a line holding only whitespace
                    // becomes "Untitled item" and not an empty row.
                    it.copy(text = it.text.ifBlank { "Untitled item" })
                }
                // An empty parse still leaves one item, so the checklist never starts with zero
                // rows. This fallback item keeps empty text because the placeholder step above
                // only touches parsed items.
                checklistItemsDelegate.value = parsedItems.ifEmpty { listOf(ChecklistParser.ChecklistItem(text = "")) }
            } else {
                // Checklist to text
                checklistItemsDelegate.value = ChecklistParser.parse(contentDelegate.value).map {
                    // Both branches parse the same text content, so the item list is rebuilt from
                    // it whichever way the flag now points.
                    it.copy(text = it.text.ifBlank { "Untitled item" })
                }
            }
            persist(onSaveNote, titleDelegate, contentDelegate, isChecklistDelegate, checklistItemsDelegate)
        },
        leadingIcon = { Icon(Icons.Default.Checklist, null) }
    )
    HorizontalDivider()
    // Trash is set apart below the divider, away from the other actions.
    DropdownMenuItem(
        text = { Text(if (isBangla) "ট্রাশে সরান" else "Move to trash") },
        onClick = {
            showMenuDelegate.value = false
            onMoveToTrash(note)
        },
        leadingIcon = { Icon(Icons.Outlined.DeleteOutline, null) }
    )
}
