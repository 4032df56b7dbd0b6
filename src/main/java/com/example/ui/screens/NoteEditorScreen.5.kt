package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ai.InkpadAiAssistant
import com.example.data.model.ChecklistItem
import com.example.data.model.FolderEntity
import com.example.data.model.NoteEntity
import com.example.data.model.TagEntity
import com.example.localization.AppLanguage
import com.example.localization.LocalStrings
import com.example.ui.components.AiAssistantDialog
import com.example.ui.theme.LocalInkpadTheme

@Composable
fun NoteEditorScreen(
    note: NoteEntity,
    folders: List<FolderEntity>,
    tags: List<TagEntity>,
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit,
    onMoveToFolder: (NoteEntity, Long?) -> Unit,
    onSetTag: (NoteEntity, String) -> Unit
) {
    val theme = LocalInkpadTheme.current
    val strings = LocalStrings.current

    // These are seeded from note only on first composition. remember has no key here, so a later,
    // different note does not reset them.
    var title by remember { mutableStateOf(note.title) }
    var content by remember { mutableStateOf(note.content) }
    var isChecklist by remember { mutableStateOf(note.isChecklist) }
    var checklistItems by remember { mutableStateOf(note.checklistItems) }

    var showAiDialog by remember { mutableStateOf(false) }
    var showFolderDialog by remember { mutableStateOf(false) }
    val showTagDialog = remember { mutableStateOf(false) }

    // Saves the current title, content and checklist items
    fun persist() {
        // In text mode an empty item list is saved, but checklistItems stays in memory, so
        // toggling back within this screen restores the earlier items.
        onSaveNote(title, content, if (isChecklist) checklistItems else emptyList())
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = {
            isChecklist = !isChecklist
            // Switching to checklist mode turns each non-blank line of the text into an item
            if (isChecklist && checklistItems.isEmpty() && content.isNotBlank()) {
                // Content is left unchanged, and this runs only while no items exist yet. For
                // example, "milk\n\neggs" gives the two items "milk" and "eggs".
                checklistItems = content.lines()
                    .filter { it.isNotBlank() }
                    .map { ChecklistItem(text = it) }
            }
            persist()
        }) {
            Icon(
                imageVector = if (isChecklist) Icons.Default.TextFields else Icons.Default.Checklist,
                contentDescription = "Toggle Checklist",
                tint = theme.headerContentColor
            )
        }
        IconButton(onClick = { showTagDialog.value = true }) {
            Icon(
                imageVector = Icons.Default.Label,
                contentDescription = "Tag",
                tint = theme.headerContentColor
            )
        }
        IconButton(onClick = { showFolderDialog = true }) {
            Icon(
                imageVector = Icons.Default.Folder,
                contentDescription = strings.moveToFolder,
                tint = theme.headerContentColor
            )
        }
        IconButton(onClick = { showAiDialog = true }) {
            AiAssistantIcon(strings)
        }
    }

    if (showAiDialog) {
        AiAssistantDialog(
            targetText = if (isChecklist) checklistItems.joinToString("\n") { it.text } else content,
            strings = strings,
            currentLanguage = AppLanguage.TR,
            aiAssistant = remember { InkpadAiAssistant() },
            onInsertResponse = { text ->
                if (isChecklist) {
                    val lines = text.lines()
                        .filter { it.isNotBlank() }
                        .map { ChecklistItem(text = it) }
                    // New lines are appended after the existing items, and blank lines are
                    // dropped.
                    checklistItems = checklistItems + lines
                } else {
                    // Blank content is replaced rather than joined, which avoids leading empty
                    // lines. Otherwise "a" plus "b" gives "a\n\nb".
                    content = if (content.isBlank()) text else "$content\n\n$text"
                }
                persist()
            },
            onApplyTitle = { newTitle ->
                title = newTitle
                persist()
            },
            onDismiss = { showAiDialog = false }
        )
    }

    if (showFolderDialog) {
        // There is no confirm button, so the dialog closes only when an entry is picked or on a
        // dismiss request.
        AlertDialog(
            onDismissRequest = { showFolderDialog = false },
            confirmButton = {},
            title = { Text(strings.moveToFolder) },
            text = {
                Column {
                    // The all-notes entry sends a null folder id.
                    TextButton(
                        onClick = {
                            onMoveToFolder(note, null)
                            showFolderDialog = false
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("\u2014 ${strings.allNotes} \u2014")
                    }
                    folders.forEach { folder ->
                        TextButton(
                            onClick = {
                                onMoveToFolder(note, folder.id)
                                showFolderDialog = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Icon(
                                imageVector = Icons.Default.Folder,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(folder.name)
                        }
                    }
                }
            }
        )
    }

    if (showTagDialog.value) {
        AlertDialog(
            onDismissRequest = { showTagDialog.value = false },
            confirmButton = { tagCancelButton(showTagDialog, strings) },
            title = { tagsLabel(strings) },
            text = { tagPickerContent(onSetTag, note, tags, showTagDialog) }
        )
    }
}
