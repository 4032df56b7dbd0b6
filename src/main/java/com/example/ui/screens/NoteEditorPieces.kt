/*
 * Holds the building blocks of the note editor, plus a compact editor screen that uses some of
 * them. The editor's state lives in MutableState cells owned by the caller. The read/write helpers
 * and event handlers take those cells as parameters, change them, and then call persist. persist
 * reads every cell at that moment and hands the title, the content and, for checklist notes only,
 * the items to the onSaveNote callback. Because persist reads the cells rather than taking values,
 * a handler has to write its change before calling it. The composables draw the icons, the
 * checklist section of a lazy list, the bottom action row and the tag and folder dialog bodies,
 * while the compact screen keeps its own local state and its own local persist.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Redo
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ai.InkpadAiAssistant
import com.example.data.model.ChecklistItem
import com.example.data.model.FolderEntity
import com.example.data.model.NoteEntity
import com.example.data.model.TagEntity
import com.example.localization.AppLanguage
import com.example.localization.LocalStrings
import com.example.localization.Strings
import com.example.ui.components.AiAssistantDialog
import com.example.ui.theme.InkpadFont
import com.example.ui.theme.InkpadPalette
import com.example.ui.theme.LocalInkpadTheme

// Pieces of the note editor, and a compact editor built from some of them.

// Read and write helpers for the editor's state cells.

internal fun readTitle(title: MutableState<String>) = title.value

/**
 * Each write helper only replaces the cell's value, so Compose recomposes whatever reads that
 * cell; none of these helpers saves anything.
 */
internal fun writeTitle(title: MutableState<String>, value: String) {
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

/**
 * Code in this file builds a new list (toMutableList, + or map) before writing it back, so the
 * cell always receives a new list rather than a changed one.
 */
internal fun readChecklistItems(checklistItems: MutableState<List<ChecklistItem>>) = checklistItems.value

internal fun writeChecklistItems(checklistItems: MutableState<List<ChecklistItem>>, value: List<ChecklistItem>) {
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
    // The values are read here, when persist runs, not when the calling handler was created. A
    // plain note whose items cell still holds entries passes null as the third argument, so the
    // stored items follow the current mode.
    onSaveNote(
        readTitle(title),
        readContent(content),
        if (readIsChecklist(isChecklist)) readChecklistItems(checklistItems) else null
    )
}

// Top-bar actions and overflow menu pieces of the note editor.
internal fun onTitleChanged(
    title: MutableState<String>, content: MutableState<String>, isChecklist: MutableState<Boolean>, checklistItems: MutableState<List<ChecklistItem>>,
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit,
    newTitle: String
) {
    // The cell is written before persist because persist reads the title from the cell; swapping
    // these two lines would save the previous title.
    title.value = newTitle
    persist(onSaveNote, title, content, isChecklist, checklistItems)
}

internal fun showAiDialog(showAiDialog: MutableState<Boolean>) {
    showAiDialog.value = true
}

@Composable
internal fun AiAssistantIcon(strings: Strings) {
    // The tint is a fixed colour value, not taken from the palette, so it looks the same under
    // every theme.
    Icon(Icons.Default.AutoAwesome, strings.aiPowered, tint = Color(0xFFFFD54F))
}

internal fun onSaveClick(
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit, title: MutableState<String>, content: MutableState<String>, isChecklist: MutableState<Boolean>, checklistItems: MutableState<List<ChecklistItem>>
) {
    // Saves the cells exactly as they are; nothing is written first.
    persist(onSaveNote, title, content, isChecklist, checklistItems)
}

@Composable
internal fun ShareIcon(strings: Strings, theme: InkpadPalette) {
    Icon(Icons.Default.Share, strings.share, tint = theme.headerContentColor)
}

internal fun openMenu(showMenu: MutableState<Boolean>) {
    showMenu.value = true
}

@Composable
internal fun MoreIcon(theme: InkpadPalette) {
    Icon(Icons.Default.MoreVert, "More", tint = theme.headerContentColor)
}

internal fun closeMenu(showMenu: MutableState<Boolean>) {
    showMenu.value = false
}

@Composable
private fun EditorMenuItemLabelMakeCopy(strings: Strings) {
    Text(strings.makeCopy)
}

private fun onMakeCopyClick(
    onDuplicate: (NoteEntity) -> Unit,
    note: NoteEntity,
    showMenu: MutableState<Boolean>
) {
    // The menu flag is cleared before the copy callback runs, so the menu closes whatever the
    // callback does.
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
    // The order matters. The menu closes, the mode flips, and only then does persist read the new
    // mode. Switching to plain text saves null items, and switching to checklist saves whatever
    // the items cell holds. Neither the content nor the items are converted.
    showMenu.value = false
    isChecklist.value = !isChecklist.value
    persist(onSaveNote, title, content, isChecklist, checklistItems)
}

@Composable
private fun EditorMenuItemLabelMoveToTrash(strings: Strings) {
    // Drawn in the theme's error colour so the destructive choice stands out from the other
    // labels.
    Text(strings.moveToTrash, color = MaterialTheme.colorScheme.error)
}

private fun onMoveToTrashClick(
    onMoveToTrash: (NoteEntity) -> Unit,
    note: NoteEntity,
    showMenu: MutableState<Boolean>
) {
    // Same order as the copy action: the menu closes first, then the note goes to the trash
    // callback.
    showMenu.value = false
    onMoveToTrash(note)
}

/**
 * Adds one lazy item per checklist entry, then a trailing row for new entries, to the caller's
 * LazyColumn. Ticking, deleting and adding save at once. Typing in an entry only updates the cell,
 * and the save happens when that row loses focus.
 */
fun LazyListScope.checklistSection(
    checklistItems: MutableState<List<ChecklistItem>>,
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit,
    title: MutableState<String>,
    content: MutableState<String>,
    isChecklist: MutableState<Boolean>,
    theme: InkpadPalette,
    font: InkpadFont,
    fontSize: Float,
    strikethroughEnabled: Boolean,
    newItemText: MutableState<String>,
    strings: Strings
) {
    // Read once when the section is built. Each row callback below copies this snapshot, not the
    // cell's later value, and writes the result back by the row's index.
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
                    // Only the entry at index is replaced. Example: with [A unchecked, B checked]
                    // and index 1, the new list is [A unchecked, B unchecked].
                    this[index] = item.copy(isChecked = !item.isChecked)
                }
                checklistItems.value = newList
                if (newList.any { !it.isChecked } || newList.none { it.isChecked }) {
                    persist(onSaveNote, title, content, isChecklist, checklistItems)
                }
            },
            onTextChange = { newText ->
                val newList = items.toMutableList().apply {
                    // Typing updates the cell on every keystroke but does not save; the
                    // onFocusLost callback below is where the edited text gets saved.
                    this[index] = item.copy(text = newText)
                }
                checklistItems.value = newList
            },
            onDelete = {
                val newList = items.toMutableList().apply {
                    // removeAt shifts later entries down by one, so after this write the following
                    // row takes the removed row's index.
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
        // Always emitted after the entries, also when the list is empty, so an empty checklist
        // still shows the input row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = null,
                tint = theme.accentColor,
                modifier = Modifier.size(24.dp)
            )
            Spacer(modifier = Modifier.width(12.dp))

            // Writes only newItemText; the checklist itself stays untouched until the check button
            // is pressed.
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
                        // The placeholder is composed before innerTextField and disappears as soon
                        // as the input holds any character.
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

            // The button exists only while the input has a non-whitespace character, so blank text
            // cannot be added from this row. Here the text is stored as typed, without trimming.
            // The new entry's id is the current time in milliseconds as a string, and the entry
            // goes to the end of the list before the input is cleared and the note saved.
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
    theme: InkpadPalette,
    font: InkpadFont,
    fontSize: Float,
    strikethroughEnabled: Boolean,
    onToggle: () -> Unit,
    onTextChange: (String) -> Unit,
    onDelete: () -> Unit,
    onFocusLost: () -> Unit
) {
    // Strikethrough applies only when the item is checked and strikethroughEnabled is true;
    // otherwise a checked item's text looks like an unchecked one's.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The checkbox's new value is ignored. onToggle decides the result by flipping
        // item.isChecked itself.
        Checkbox(checked = item.isChecked, onCheckedChange = { onToggle() })
        // Each keystroke goes to onTextChange. The onFocusChanged modifier calls onFocusLost
        // whenever the field reports it is not focused, and that is where callers save the edited
        // text.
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
        // Deletion is handed to the caller; this row keeps no state of its own.
        IconButton(onClick = onDelete) {
            Icon(Icons.Default.Close, contentDescription = null, tint = theme.subtitleColor)
        }
    }
}

// Appends the trimmed new item text as a checklist item, clears the input and saves the note.
fun addChecklistItem(checklistItems: MutableState<List<ChecklistItem>>, newItemText: MutableState<String>, onSaveNote: (String, String, List<ChecklistItem>?) -> Unit, title: MutableState<String>, content: MutableState<String>, isChecklist: MutableState<Boolean>) {
    // The list is rebuilt with + instead of being changed in place, so the cell gets a new value
    // and notices the change. Example: items [A] and input "  milk " give [A, "milk"].
    writeChecklistItems(checklistItems, readChecklistItems(checklistItems) + ChecklistItem(text = readNewItemText(newItemText).trim()))
    writeNewItemText(newItemText, "")
    persist(onSaveNote, title, content, isChecklist, checklistItems)
}

@Composable
fun addIconContent(theme: InkpadPalette) {
    Icon(
        imageVector = Icons.Default.Check,
        contentDescription = "Add",
        tint = theme.accentColor
    )
}

fun onContentChange(content: MutableState<String>, onSaveNote: (String, String, List<ChecklistItem>?) -> Unit, title: MutableState<String>, isChecklist: MutableState<Boolean>, checklistItems: MutableState<List<ChecklistItem>>, text: String) {
    // Every keystroke writes the content and saves straight away; nothing batches or delays the
    // saves.
    writeContent(content, text)
    persist(onSaveNote, title, content, isChecklist, checklistItems)
}

// Shows the content placeholder while the note body is empty, then the text field itself.
@Composable
fun contentPlaceholderDecorator(strings: Strings, font: InkpadFont, fontSize: Float, theme: InkpadPalette, content: MutableState<String>, innerTextField: @Composable () -> Unit) {
    if (readContent(content).isEmpty()) {
        Text(
            text = strings.notePlaceholder,
            color = theme.subtitleColor.copy(alpha = 0.6f),
            fontSize = fontSize.sp,
            fontFamily = font.composeFont
        )
    }
    // innerTextField is called in every case, also while the placeholder shows; without this call
    // the field would be neither drawn nor editable.
    innerTextField()
}

@Composable
fun actionsRow(isChecklist: MutableState<Boolean>, checklistItems: MutableState<List<ChecklistItem>>, content: MutableState<String>, onSaveNote: (String, String, List<ChecklistItem>?) -> Unit, title: MutableState<String>, theme: InkpadPalette, showAiDialog: MutableState<Boolean>, strings: Strings, showTagDialog: MutableState<Boolean>) {
    // SpaceAround spreads the buttons evenly, and navigationBarsPadding keeps the row clear of the
    // system navigation bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceAround
    ) {
        IconButton(onClick = { }) {
            Icon(Icons.Default.Undo, contentDescription = "Undo", tint = theme.headerContentColor)
        }
        IconButton(onClick = { }) {
            Icon(Icons.Default.Redo, contentDescription = "Redo", tint = theme.headerContentColor)
        }
        // Only sets the flag; nothing in this row draws the dialog.
        IconButton(onClick = { writeShowAiDialog(showAiDialog, true) }) {
            Icon(Icons.Default.AutoFixHigh, contentDescription = strings.aiPowered, tint = Color(0xFFFFD54F))
        }
        // Keyed on the four cells and the callback, so the same lambda instance is kept across
        // recompositions until one of them changes, and IconButton receives an unchanged onClick.
        val checklistToggle = remember(isChecklist, checklistItems, content, onSaveNote, title) {
            {
                onChecklistToggle(isChecklist, checklistItems, content, onSaveNote, title)
            }
        }
        IconButton(onClick = checklistToggle) {
            // Reads isChecklist, so the icon recomposes whenever the mode flips.
            checklistToggleContent(theme, isChecklist)
        }
        // Only sets the tag dialog flag; the dialog body is tagPickerContent.
        IconButton(onClick = { writeShowTagDialog(showTagDialog, true) }) {
            tagIcon(theme)
        }
    }
}

// Switches the note between text and checklist and saves it in its new mode.
fun onChecklistToggle(isChecklist: MutableState<Boolean>, checklistItems: MutableState<List<ChecklistItem>>, content: MutableState<String>, onSaveNote: (String, String, List<ChecklistItem>?) -> Unit, title: MutableState<String>) {
    // Content and items are both kept as they are. Only which of them persist sends changes, so
    // switching back and forth loses neither.
    writeIsChecklist(isChecklist, !readIsChecklist(isChecklist))
    persist(onSaveNote, title, content, isChecklist, checklistItems)
}

@Composable
fun checklistToggleContent(theme: InkpadPalette, isChecklist: MutableState<Boolean>) {
    // Shows the icon of the other mode: TextFields while the note is a checklist, Checklist while
    // it is plain text.
    Icon(
        imageVector = if (isChecklist.value) Icons.Default.TextFields else Icons.Default.Checklist,
        contentDescription = "Toggle Checklist",
        tint = theme.headerContentColor
    )
}

@Composable
fun tagIcon(theme: InkpadPalette) {
    Icon(imageVector = Icons.Default.Label, contentDescription = "Tag", tint = theme.headerContentColor)
}

// Buttons used inside the note editor's folder and tag dialogs.

@Composable
private fun folderCancelButton(showFolderDialog: MutableState<Boolean>, strings: Strings) {
    // Cancelling only clears the flag, so the note's folder stays unchanged.
    TextButton(onClick = { showFolderDialog.value = false }) {
        Text(strings.cancel)
    }
}

@Composable
internal fun tagsLabel(strings: Strings) {
    Text(strings.tags)
}

@Composable
internal fun tagCancelButton(showTagDialog: MutableState<Boolean>, strings: Strings) {
    // Cancelling only clears the flag; no tag is set or cleared.
    TextButton(onClick = { showTagDialog.value = false }) {
        Text(strings.cancel)
    }
}

/** A compact editor of [note]: the text/checklist switch and its tag, folder and assistant dialogs. */
@Composable
fun NoteEditorScreen(
    note: NoteEntity,
    folders: List<FolderEntity>,
    tags: List<TagEntity>,
    onSaveNote: (String, String, List<ChecklistItem>?) -> Unit,
    onMoveToFolder: (NoteEntity, Long?) -> Unit,
    onSetTag: (NoteEntity, String) -> Unit
) {
    // Theme and strings come from composition locals rather than parameters, unlike the full
    // editor, which receives both as arguments.
    val theme = LocalInkpadTheme.current
    val strings = LocalStrings.current

    // remember has no key here, so if this screen is recomposed with a different note, these cells
    // keep the values of the first note.
    var title by remember { mutableStateOf(note.title) }
    var content by remember { mutableStateOf(note.content) }
    var isChecklist by remember { mutableStateOf(note.isChecklist) }
    var checklistItems by remember { mutableStateOf(note.checklistItems) }

    var showAiDialog by remember { mutableStateOf(false) }
    var showFolderDialog by remember { mutableStateOf(false) }
    // Held as a MutableState object, not a delegated var, because tagCancelButton and
    // tagPickerContent take the cell and clear it themselves.
    val showTagDialog = remember { mutableStateOf(false) }

    // Saves the current title, content and checklist items
    fun persist() {
        // Shadows the top-level persist and reads these local states. Unlike that helper, a plain
        // note passes an empty list instead of null.
        onSaveNote(title, content, if (isChecklist) checklistItems else emptyList())
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        // The flag flips first, so both the conversion check and persist see the new mode.
        IconButton(onClick = {
            isChecklist = !isChecklist
            // Switching to checklist mode turns each non-blank line of the text into an item
            if (isChecklist && checklistItems.isEmpty() && content.isNotBlank()) {
                // Example: content "Milk\n\n Eggs\n" gives two items, "Milk" and " Eggs". Blank
                // lines are dropped, but lines are not trimmed. Conversion runs only while no
                // items exist, so switching back to checklist keeps earlier items rather than
                // rereading the text.
                checklistItems = content.lines()
                    .filter { it.isNotBlank() }
                    .map { ChecklistItem(text = it) }
            }
            persist()
        }) {
            // Follows the same rule as checklistToggleContent and shows the mode the button
            // switches to.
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
        // Only opens the dialog; the note is not saved first.
        IconButton(onClick = { showAiDialog = true }) {
            AiAssistantIcon(strings)
        }
    }

    if (showAiDialog) {
        // The dialog gets the item texts joined by newlines in checklist mode, or the body
        // otherwise. The assistant is created with remember inside this if, so a new one is made
        // each time the dialog opens.
        AiAssistantDialog(
            targetText = if (isChecklist) checklistItems.joinToString("\n") { it.text } else content,
            strings = strings,
            currentLanguage = AppLanguage.TR,
            aiAssistant = remember { InkpadAiAssistant() },
            onInsertResponse = { text ->
                if (isChecklist) {
                    // Each non-blank line of the response becomes one item, kept exactly as
                    // written, and these items are appended after the existing ones. No list
                    // markers are parsed here.
                    val lines = text.lines()
                        .filter { it.isNotBlank() }
                        .map { ChecklistItem(text = it) }
                    checklistItems = checklistItems + lines
                } else {
                    // Example: a body that is empty or only "  " is replaced by the response "Hi",
                    // while the body "A" becomes "A\n\nHi".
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
        // confirmButton is empty, so the dialog closes either through a choice or by dismissing it
        // outside.
        AlertDialog(
            onDismissRequest = { showFolderDialog = false },
            confirmButton = {},
            title = { Text(strings.moveToFolder) },
            text = {
                Column {
                    // This row passes null as the folder id, and it is labelled with
                    // strings.allNotes between em dashes.
                    TextButton(
                        onClick = {
                            onMoveToFolder(note, null)
                            showFolderDialog = false
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("\u2014 ${strings.allNotes} \u2014")
                    }
                    // One row per folder, in list order. Each row passes its folder's id and then
                    // clears the flag, so the dialog closes after the callback.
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

    // The cancel button sits in the confirm slot, while the picker body closes the dialog itself
    // after a choice.
    if (showTagDialog.value) {
        AlertDialog(
            onDismissRequest = { showTagDialog.value = false },
            confirmButton = { tagCancelButton(showTagDialog, strings) },
            title = { tagsLabel(strings) },
            text = { tagPickerContent(onSetTag, note, tags, showTagDialog) }
        )
    }
}

// The tag picker inside the editors' tag dialogs.

@Composable
internal fun tagPickerContent(
    onSetTag: (NoteEntity, String) -> Unit,
    note: NoteEntity,
    tags: List<TagEntity>,
    showTagDialog: MutableState<Boolean>
) {
    // A "no tag" row comes first, followed by one row per tag. Every row calls onSetTag and then
    // clears showTagDialog, so any choice closes the dialog.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Clears the note's tag
        TextButton(
            onClick = {
                onSetTag(note, "")
                showTagDialog.value = false
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            // No tag is signalled with an empty string here, while the full editor's tag dialog
            // passes null.
            noTagButtonLabel()
        }
        // onSetTag receives the tag's name, not its id, so tags with equal names are
        // indistinguishable to it.
        for (tag in tags) {
            TextButton(
                onClick = {
                    onSetTag(note, tag.name)
                    showTagDialog.value = false
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(Icons.Default.Label, contentDescription = null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(tag.name)
            }
        }
    }
}

@Composable
private fun noTagButtonLabel() {
    Text("—")
}
