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
import com.example.data.model.ChecklistItem
import com.example.localization.Strings
import com.example.ui.theme.InkpadPalette

// Top-bar actions and overflow menu pieces of the note editor.
internal fun onTitleChanged(
    titleDelegate: androidx.compose.runtime.MutableState<String>, contentDelegate: MutableState<String>, isChecklistDelegate: MutableState<Boolean>, checklistItemsDelegate: MutableState<List<ChecklistItem>>,
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit,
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
    Icon(Icons.Default.AutoAwesome, strings.aiPowered, tint = Color(0xFFFFD54F))
}

internal fun onSaveClick(
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit, titleDelegate: MutableState<String>, contentDelegate: MutableState<String>, isChecklistDelegate: MutableState<Boolean>, checklistItemsDelegate: MutableState<List<ChecklistItem>>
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
