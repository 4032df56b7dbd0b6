package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ChecklistItem
import com.example.data.model.NoteEntity
import com.example.localization.Strings
import com.example.ui.theme.InkpadPalette

@Composable
internal fun NoteEditorScreenLambda105Lambda104Lambda65(
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit,
    title: MutableState<String>,
    content: MutableState<String>,
    isChecklist: MutableState<Boolean>,
    checklistItems: MutableState<List<ChecklistItem>>,
    onBack: () -> Unit,
    theme: InkpadPalette,
    showAiDialog: MutableState<Boolean>,
    strings: Strings,
    showMenu: MutableState<Boolean>,
    onTogglePin: (NoteEntity) -> Unit,
    note: NoteEntity,
    onDuplicate: (NoteEntity) -> Unit,
    onMoveToTrash: (NoteEntity) -> Unit,
    showFolderDialog: MutableState<Boolean>,
    showTagDialog: MutableState<Boolean>
) {
    // statusBarsPadding keeps the row below the system status bar when drawing edge to edge.
    Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Saves before onBack so edits are stored before the screen is left. Swapping the
                // two calls would navigate away with the save still pending.
                IconButton(
                    onClick = {
                        persist(onSaveNote, title, content, isChecklist, checklistItems)
                        onBack()
                    }
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "Back",
                        tint = theme.headerContentColor
                    )
                }

                // The title is written to state before persist runs, so the save reads the new
                // text. Every keystroke triggers a save.
                NoteTitleField(title.value, theme) { t ->
                        title.value = t
                        persist(onSaveNote, title, content, isChecklist, checklistItems)
                }

                // AI Assist Button
                IconButton(onClick = { showAiDialog.value = true }) {
                    Icon(Icons.Default.Star, contentDescription = strings.aiPowered)
                }

                // Save
                IconButton(onClick = { persist(onSaveNote, title, content, isChecklist, checklistItems) }) {
                    Icon(Icons.Default.Check, contentDescription = strings.save, tint = theme.headerContentColor)
                }

                // Dropdown menu
                Box {
                    IconButton(onClick = { showMenu.value = true }) {
                        Icon(Icons.Default.MoreVert, contentDescription = "More", tint = theme.headerContentColor)
                    }
                    // Visibility is driven entirely by showMenu. Each item resets it before
                    // running its action, so the menu is closed even if the action navigates away.
                    DropdownMenu(
                        expanded = showMenu.value,
                        onDismissRequest = { showMenu.value = false }
                    ) {
                        // The label reads note.isPinned from the passed-in entity, not from local
                        // state. It only changes when a new note is supplied.
                        DropdownMenuItem(
                            text = { Text(if (note.isPinned) strings.unpin else strings.pinToTop) },
                            onClick = {
                                showMenu.value = false
                                onTogglePin(note)
                            },
                            leadingIcon = { Icon(Icons.Default.PushPin, null) }
                        )
                        // Neither branch clears the other representation. Content stays set while
                        // in checklist mode, and items stay set after switching back. Both
                        // branches persist once the flag has flipped.
                        DropdownMenuItem(
                            text = { Text(if (isChecklist.value) "Přepnout na text" else "Převést na checklist") },
                            onClick = {
                                showMenu.value = false
                                if (!isChecklist.value) {
                                    // Splits on single spaces, not line breaks, so "milk eggs
                                    // bread" becomes ["milk", "eggs", "bread"] and "a\nb c"
                                    // becomes ["a\nb", "c"]. Blank pieces are dropped, so empty
                                    // content gives an empty list.
                                    val items = content.value.split(" ").filter { it.trim().isNotEmpty() }.map { it.trim() }
                                    checklistItems.value = items.map { ChecklistItem(text = it) }
                                    isChecklist.value = true
                                } else {
                                    // Joins items with line breaks, so converting text to a
                                    // checklist and back turns each space into a newline. An empty
                                    // list gives "". The previous content is overwritten here.
                                    content.value = checklistItems.value.joinToString("\n") { it.text }
                                    isChecklist.value = false
                                }
                                persist(onSaveNote, title, content, isChecklist, checklistItems)
                            },
                            leadingIcon = { Icon(Icons.Default.CheckCircle, null) }
                        )
                        // Only opens the folder dialog and saves nothing. The dialog owns the
                        // move.
                        DropdownMenuItem(
                            text = { Text(strings.moveToFolder) },
                            onClick = {
                                showMenu.value = false
                                showFolderDialog.value = true
                            },
                            leadingIcon = { Icon(Icons.Default.Folder, null) }
                        )
                        // Only opens the tag dialog, with no save here.
                        DropdownMenuItem(
                            text = { Text(strings.tags) },
                            onClick = {
                                showMenu.value = false
                                showTagDialog.value = true
                            },
                            leadingIcon = { Icon(Icons.Default.LocalOffer, null) }
                        )
                        DropdownMenuItem(
                            text = { Text(strings.makeCopy) },
                            onClick = {
                                showMenu.value = false
                                onDuplicate(note)
                            },
                            leadingIcon = { Icon(Icons.Default.ContentCopy, null) }
                        )
                        DropdownMenuItem(
                            text = { Text(strings.delete) },
                            onClick = {
                                showMenu.value = false
                                onMoveToTrash(note)
                            },
                            leadingIcon = { Icon(Icons.Default.Delete, null) }
                        )
                    }
                }
    }
}

/**
 * Same save-then-back order as the header's back button.
 */
internal fun NoteEditorScreenLambda105Lambda104Lambda65Lambda64Lambda29Lambda28(
    onBack: () -> Unit,
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit,
    title: MutableState<String>,
    content: MutableState<String>,
    isChecklist: MutableState<Boolean>,
    checklistItems: MutableState<List<ChecklistItem>>
) {
    persist(onSaveNote, title, content, isChecklist, checklistItems)
                            onBack()
}

/**
 * Same icon and tint as the back button in the header row.
 */
@Composable
internal fun NoteEditorScreenLambda105Lambda104Lambda65Lambda64Lambda30(theme: InkpadPalette) {
    Icon(
                                imageVector = Icons.Default.ArrowBack,
                                contentDescription = "Back",
                                tint = theme.headerContentColor
                            )
}

/** The header's title field; the editor's header shows it too. */
@Composable
internal fun RowScope.NoteTitleField(title: String, theme: InkpadPalette, onTitleChange: (String) -> Unit) {
                BasicTextField(
                    value = title,
                    onValueChange = onTitleChange,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    textStyle = TextStyle(
                        color = theme.headerContentColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(theme.headerContentColor)
                )
}
