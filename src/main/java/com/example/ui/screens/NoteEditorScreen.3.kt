package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ChecklistItem
import com.example.data.model.NoteEntity
import com.example.localization.Strings

@Composable
private fun EditorMenuItemLabelMakeCopy(strings: Strings) {
    Text(strings.makeCopy)
}

private fun onMakeCopyClick(
    onDuplicate: (NoteEntity) -> Unit,
    note: NoteEntity,
    showMenu: MutableState<Boolean>
) {
    // The menu is closed before the callback runs, so it is already hidden whatever the callback
    // does.
    showMenu.value = false
    onDuplicate(note)
}

@Composable
private fun EditorMenuItemLabelPlainText(strings: Strings) {
    Text(strings.viewAsPlainText)
}

// Switches between checklist and plain text and saves the note right away.
private fun onToggleChecklistClick(
    showMenu: MutableState<Boolean>,
    isChecklist: MutableState<Boolean>,
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit,
    title: MutableState<String>,
    content: MutableState<String>,
    checklistItems: MutableState<List<ChecklistItem>>
) {
    showMenu.value = false
    // The flag is flipped before persisting so that the save records the new mode.
    isChecklist.value = !isChecklist.value
    persist(onSaveNote, title, content, isChecklist, checklistItems)
}

@Composable
private fun EditorMenuItemLabelMoveToTrash(strings: Strings) {
    Text(strings.moveToTrash, color = MaterialTheme.colorScheme.error)
}

private fun onMoveToTrashClick(
    onMoveToTrash: (NoteEntity) -> Unit,
    note: NoteEntity,
    showMenu: MutableState<Boolean>
) {
    showMenu.value = false
    onMoveToTrash(note)
}

fun androidx.compose.foundation.lazy.LazyListScope.checklistSection(
    checklistItems: androidx.compose.runtime.MutableState<List<ChecklistItem>>,
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit,
    title: androidx.compose.runtime.MutableState<String>,
    content: androidx.compose.runtime.MutableState<String>,
    isChecklist: androidx.compose.runtime.MutableState<Boolean>,
    theme: com.example.ui.theme.InkpadPalette,
    font: com.example.ui.theme.InkpadFont,
    fontSize: Float,
    strikethroughEnabled: Boolean,
    newItemText: androidx.compose.runtime.MutableState<String>,
    strings: com.example.localization.Strings
) {
    // Every callback below rebuilds from this list and its index, not from checklistItems.value at
    // call time.
    val items = readChecklistItems(checklistItems)
    itemsIndexed(items) { index, item ->
        ChecklistItemRow(
            item = item,
            theme = theme,
            font = font,
            fontSize = fontSize,
            strikethroughEnabled = strikethroughEnabled,
            onToggle = {
                val newList = items.toMutableList().apply {
                    this[index] = item.copy(isChecked = !item.isChecked)
                }
                checklistItems.value = newList
                if (newList.any { !it.isChecked } || newList.none { it.isChecked }) {
                    persist(onSaveNote, title, content, isChecklist, checklistItems)
                }
            },
            onTextChange = { newText ->
                val newList = items.toMutableList().apply {
                    // Typing only updates state. The note is saved through onFocusLost, which
                    // keeps a save from running on each keystroke.
                    this[index] = item.copy(text = newText)
                }
                checklistItems.value = newList
            },
            onDelete = {
                val newList = items.toMutableList().apply {
                    // Removing shifts later items down by one, so the index captured for them
                    // refers to the list before the removal.
                    removeAt(index)
                }
                checklistItems.value = newList
                persist(onSaveNote, title, content, isChecklist, checklistItems)
            },
            onFocusLost = {
                persist(onSaveNote, title, content, isChecklist, checklistItems)
            }
        )
    }

    // NEW ITEM ADDITION
    item {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // This icon is decorative and gets no content description.
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = null,
                tint = theme.accentColor,
                modifier = Modifier.size(24.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))

            BasicTextField(
                value = newItemText.value,
                onValueChange = { newItemText.value = it },
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(
                    color = theme.textColor,
                    fontSize = fontSize.sp,
                    fontFamily = font.composeFont
                ),
                cursorBrush = SolidColor(theme.accentColor),
                decorationBox = { innerTextField ->
                    if (newItemText.value.isEmpty()) {
                        // The hint is drawn only while the field is empty. innerTextField is drawn
                        // in every case, so the cursor stays visible.
                        Text(
                            text = strings.addItemPlaceholder,
                            color = theme.subtitleColor.copy(alpha = 0.6f),
                            fontSize = fontSize.sp,
                            fontFamily = font.composeFont
                        )
                    }
                    innerTextField()
                }
            )

            // The confirm button appears only when the text has a non-whitespace character, so
            // blank items are never added. The text is stored as typed, untrimmed.
            if (newItemText.value.isNotBlank()) {
                IconButton(
                    onClick = {
                        val list = checklistItems.value.toMutableList()
                        val newId = System.currentTimeMillis()
                        list.add(ChecklistItem(id = newId.toString(), text = newItemText.value))
                        checklistItems.value = list
                        newItemText.value = ""
                        persist(onSaveNote, title, content, isChecklist, checklistItems)
                    }
                ) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        tint = theme.accentColor
                    )
                }
            }
        }
    }
}

/** One checklist row: tick box, editable text (saved when it loses focus) and delete. */
@Composable
internal fun ChecklistItemRow(
    item: ChecklistItem,
    theme: com.example.ui.theme.InkpadPalette,
    font: com.example.ui.theme.InkpadFont,
    fontSize: Float,
    strikethroughEnabled: Boolean,
    onToggle: () -> Unit,
    onTextChange: (String) -> Unit,
    onDelete: () -> Unit,
    onFocusLost: () -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = item.isChecked, onCheckedChange = { onToggle() })
        BasicTextField(
            value = item.text,
            onValueChange = onTextChange,
            modifier = Modifier.weight(1f).onFocusChanged { if (!it.isFocused) onFocusLost() },
            textStyle = TextStyle(
                color = theme.textColor,
                fontSize = fontSize.sp,
                fontFamily = font.composeFont,
                textDecoration = if (item.isChecked && strikethroughEnabled) TextDecoration.LineThrough else null
            ),
            cursorBrush = SolidColor(theme.accentColor)
        )
        IconButton(onClick = onDelete) {
            Icon(Icons.Default.Close, contentDescription = null, tint = theme.subtitleColor)
        }
    }
}
