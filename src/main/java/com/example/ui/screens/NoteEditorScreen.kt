package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.DriveFileMove
import androidx.compose.material.icons.filled.FileCopy
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ai.InkpadAiAssistant
import com.example.data.model.ChecklistItem
import com.example.data.model.ChecklistJsonConverter
import com.example.data.model.FolderEntity
import com.example.data.model.NoteEntity
import com.example.data.model.TagEntity
import com.example.localization.AppLanguage
import com.example.localization.Strings
import com.example.ui.components.AiAssistantDialog
import com.example.ui.components.LinedPaperBackground
import com.example.ui.theme.InkpadFont
import com.example.ui.theme.InkpadPalette
import java.util.UUID

/**
 * Menu and dialog callbacks receive the note parameter, not a note built from local state, so the
 * pin label, the folder radio and the tag radio reflect the caller's copy and change only when the
 * caller passes an updated note.
 */
@Composable
fun NoteEditorScreen(
        note: NoteEntity,
        folders: List<FolderEntity>,
        tags: List<TagEntity>,
        theme: InkpadPalette,
        font: InkpadFont,
        fontSize: Float,
        linedPaperEnabled: Boolean,
        strikethroughEnabled: Boolean,
        strings: Strings,
        currentLanguage: AppLanguage,
        aiAssistant: InkpadAiAssistant,
        onBack: () -> Unit,
        onSaveNote: (String, String, List<ChecklistItem>?) -> Unit,
        onTogglePin: (NoteEntity) -> Unit,
        onMoveToTrash: (NoteEntity) -> Unit,
        onDuplicate: (NoteEntity) -> Unit,
        onMoveToFolder: (NoteEntity, Long) -> Unit,
        onSetTag: (NoteEntity, String?) -> Unit
) {
    // Keyed on note.id. A note with a different id resets these four states from that note, while
    // recomposing with the same id keeps local edits even if the caller's note changed.
    var title by remember(note.id) { mutableStateOf(note.title) }
    var content by remember(note.id) { mutableStateOf(note.content) }
    var isChecklist by remember(note.id) { mutableStateOf(note.isChecklist) }
    // The items are parsed once from the note's stored JSON; saving hands the list itself to
    // onSaveNote, so nothing in this screen turns it back into JSON.
    var checklistItems by remember(note.id) { mutableStateOf(ChecklistJsonConverter.parseJson(note.checklistJson)) }

    // Plain notes save null items, as persist does, so the stored mode follows the mode switch.
    val save = { t: String, c: String, items: List<ChecklistItem> -> onSaveNote(t, c, if (isChecklist) items else null) }

    // Not keyed on the note, so a half-typed new item stays if the note changes while this screen
    // remains composed.
    var newItemText by remember { mutableStateOf("") }

    val editHistory = remember { mutableStateListOf<String>() }

    var showMenu by remember { mutableStateOf(false) }
    var showAiDialog by remember { mutableStateOf(false) }
    var showFolderDialog by remember { mutableStateOf(false) }
    var showTagDialog by remember { mutableStateOf(false) }

    // Box stacks its children in order: the paper colour first, then the optional ruled lines,
    // then the editor column on top of them.
    Box(modifier = Modifier.fillMaxSize().background(theme.paperBackground)) {
        if (linedPaperEnabled) {
            // Line spacing scales with the font size. For example, fontSize 16 gives 1.6 × 16 =
            // 25.6 dp between ruled lines.
            LinedPaperBackground(
                lineColor = theme.ruledLineColor.copy(alpha = 0.5f),
                lineHeight = (1.6f * fontSize).dp,
                marginColor = Color(0xFFEF9A9A).copy(alpha = 0.4f)
            )
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = theme.headerColor,
                shadowElevation = 4.dp
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Saving comes before onBack, so the latest title, content and items reach
                    // onSaveNote before the caller navigates away.
                    IconButton(onClick = {
                        save(title, content, checklistItems)
                        onBack()
                    }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = strings.back,
                            tint = theme.textColor
                        )
                    }

                    Spacer(Modifier.width(8.dp))

                    // The state is written so the field shows the keystroke, and save receives t
                    // directly rather than rereading the state.
                    NoteTitleField(title, theme) { t ->
                        title = t
                        save(t, content, checklistItems)
                    }

                    // The header button saves first and then sets the dialog flag; the bottom
                    // bar's assistant button opens the dialog without saving.
                    IconButton(
                        onClick = {
                            save(title, content, checklistItems)

                            showAiDialog = true
                        }
                    ) {
                        Icon(
                            imageVector = Icons.Rounded.AutoAwesome,
                            contentDescription = strings.aiPowered,
                            tint = theme.accentColor
                        )
                    }

                    Box {
                        IconButton(onClick = { showMenu = true }) {
                            Icon(
                                imageVector = Icons.Default.MoreVert,
                                contentDescription = "Extra Tools",
                                tint = theme.textColor
                            )
                        }
                        // The menu is open exactly while showMenu is true. Every item below clears
                        // the flag after acting, so a single choice closes it.
                        DropdownMenu(
                            expanded = showMenu,
                            onDismissRequest = { showMenu = false }
                        ) {
                            // Label and icon follow note.isPinned from the parameter. Toggling
                            // calls onTogglePin, and the label changes once the caller passes the
                            // updated note.
                            DropdownMenuItem(
                                text = {
                                    Text(
                                        if (note.isPinned) strings.unpin else strings.pinToTop
                                    )
                                },
                                leadingIcon = {
                                    Icon(
                                        imageVector = if (note.isPinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                                        contentDescription = null
                                    )
                                },
                                onClick = {
                                    onTogglePin(note)
                                    showMenu = false
                                }
                            )

                            // Duplicates the note parameter, not a note built from the local
                            // states.
                            DropdownMenuItem(
                                text = { Text(strings.makeCopy) },
                                leadingIcon = { Icon(Icons.Default.FileCopy, null) },
                                onClick = {
                                    onDuplicate(note)
                                    showMenu = false
                                }
                            )

                            // Only opens the folder dialog; the move itself happens there.
                            DropdownMenuItem(
                                text = { Text(strings.moveToFolder) },
                                leadingIcon = { Icon(Icons.Default.DriveFileMove, null) },
                                onClick = {
                                    showFolderDialog = true
                                    showMenu = false
                                }
                            )

                            DropdownMenuItem(
                                text = { Text(strings.tags) },
                                leadingIcon = { Icon(Icons.Filled.Palette, null) },
                                onClick = {
                                    showTagDialog = true
                                    showMenu = false
                                }
                            )

                            // Hands the note to onMoveToTrash without saving first and without
                            // leaving the screen.
                            DropdownMenuItem(
                                text = { Text(strings.moveToTrash) },
                                leadingIcon = { Icon(Icons.Default.DeleteOutline, null) },
                                onClick = {
                                    onMoveToTrash(note)
                                    showMenu = false
                                }
                            )
                        }
                    }
                }
            }

            // weight(1f) gives the body all the height left between the header and the bottom bar.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The mode decides which body is composed; the content and the items are both kept
                // in state whichever one is shown.
                if (isChecklist) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Shared by the item rows and the input placeholder. Line height is 1.5 ×
                        // fontSize, so 16 sp text gets 24 sp lines.
                        val editorTextStyle = TextStyle(
                            color = theme.textColor,
                            fontSize = fontSize.sp,
                            fontFamily = font.composeFont,
                            lineHeight = (fontSize * 1.5f).sp
                        )

                        // sortedBy is stable and false sorts before true, so unchecked items come
                        // first in stored order, followed by checked ones. Example: [A checked, B,
                        // C checked, D] shows B, D, A, C. Because the displayed order differs from
                        // the stored list, every row action finds its item by id, not by position.
                        items(checklistItems.sortedBy { it.isChecked }) { item ->
                            val isCurrentChecked = item.isChecked
                            
                            // Picks one of three looks: checked with strikethrough on is faded to
                            // 0.6 and struck through, checked without it is faded to 0.8, and
                            // unchecked uses the base style.
                            val itemTextStyle = if (isCurrentChecked && strikethroughEnabled) {
                                editorTextStyle.copy(
                                    color = theme.textColor.copy(alpha = 0.6f),
                                    textDecoration = TextDecoration.LineThrough
                                )
                            } else if (isCurrentChecked) {
                                editorTextStyle.copy(color = theme.textColor.copy(alpha = 0.8f))
                            } else {
                                editorTextStyle
                            }

                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(12.dp))
                                    .clickable {
                                        // A click anywhere on the row flips the item and keeps the
                                        // stored order. Every item sharing that id flips together.
                                        val newList = checklistItems.map {
                                            if (it.id == item.id) {
                                                it.copy(isChecked = !it.isChecked)
                                            } else it
                                        }
                                        checklistItems = newList
                                        save(title, content, newList)
                                    }
                                    .padding(horizontal = 4.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The checkbox sets the value it reports instead of flipping, so
                                // the stored state matches what the box shows.
                                Checkbox(
                                    checked = isCurrentChecked,
                                    onCheckedChange = { checked ->
                                        val newList = checklistItems.map {
                                            if (it.id == item.id) {
                                                it.copy(isChecked = checked)
                                            } else it
                                        }
                                        checklistItems = newList
                                        save(title, content, newList)
                                    },
                                    colors = CheckboxDefaults.colors(
                                        checkedColor = theme.accentColor,
                                        uncheckedColor = theme.textColor.copy(alpha = 0.6f),
                                        checkmarkColor = Color.White
                                    )
                                )

                                Spacer(Modifier.width(10.dp))

                                // Items show as read-only text cut to three lines; this screen
                                // offers no way to edit an item's text once added.
                                Text(
                                    text = item.text,
                                    style = itemTextStyle,
                                    modifier = Modifier.weight(1f),
                                    maxLines = 3
                                )

                                Spacer(Modifier.width(6.dp))

                                // Removes by id, so every item with that id disappears together.
                                // The result is saved at once.
                                IconButton(
                                    onClick = {
                                        val newList = checklistItems.filter { it.id != item.id }
                                        checklistItems = newList
                                        save(title, content, newList)
                                    },
                                    modifier = Modifier.size(24.dp)
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Close,
                                        contentDescription = "Delete Task",
                                        tint = theme.textColor.copy(alpha = 0.5f),
                                        modifier = Modifier.size(15.dp)
                                    )
                                }
                            }
                        }

                        // Always placed after the items, so an empty checklist still shows the
                        // input.
                        item {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 8.dp, start = 4.dp, end = 4.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // No keyboard action is set on this field, so items are added only
                                // through the button beside it.
                                TextField(
                                    value = newItemText,
                                    onValueChange = { newItemText = it },
                                    placeholder = {
                                        Text(
                                            text = strings.addItemPlaceholder,
                                            style = editorTextStyle.copy(color = theme.textColor.copy(alpha = 0.4f), fontSize = fontSize.sp)
                                        )
                                    },
                                    colors = TextFieldDefaults.colors(
                                        unfocusedContainerColor = Color.Transparent,
                                        focusedContainerColor = Color.Transparent,
                                        unfocusedIndicatorColor = Color.Transparent,
                                        focusedIndicatorColor = Color.Transparent,
                                        focusedTextColor = theme.textColor,
                                        unfocusedTextColor = theme.textColor,
                                        cursorColor = theme.accentColor
                                    ),
                                    modifier = Modifier.fillMaxWidth().weight(1f),
                                    singleLine = true
                                )

                                // Enabled only while the input has non-whitespace text, and
                                // onClick checks the same rule again. The new item gets a random
                                // UUID, the trimmed text and isChecked false, and goes to the end
                                // of the stored list. Example: "  eggs " is added as "eggs". The
                                // input is cleared before saving.
                                IconButton(
                                    onClick = {
                                        if (newItemText.isNotBlank()) {
                                            val newItem = ChecklistItem(
                                                id = UUID.randomUUID().toString(),
                                                text = newItemText.trim(),
                                                isChecked = false
                                            )
                                            val newList = checklistItems + newItem
                                            checklistItems = newList
                                            newItemText = ""
                                            save(title, content, newList)
                                        }
                                    },
                                    enabled = newItemText.isNotBlank()
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Add,
                                        contentDescription = "Add task",
                                        tint = theme.accentColor
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // Each keystroke updates content and saves with the new text, which is passed
                    // directly instead of being reread from state.
                    BasicTextField(
                        value = content,
                        onValueChange = {
                            content = it
                            save(title, it, checklistItems)
                        },
                        textStyle = TextStyle(
                            color = theme.textColor,
                            fontSize = fontSize.sp,
                            fontFamily = font.composeFont,
                            lineHeight = (fontSize * 1.5f).sp
                        ),
                        cursorBrush = SolidColor(theme.accentColor),
                        modifier = Modifier.fillMaxSize(),
                        decorationBox = { innerTextField ->
                            Box {
                                // Placeholder while the note body is empty
                                if (content.isEmpty()) {
                                    // The placeholder sits in the same Box under innerTextField
                                    // and shows only while the body is exactly empty.
                                    Text(
                                        text = strings.notePlaceholder,
                                        style = TextStyle(
                                            color = theme.textColor.copy(alpha = 0.4f),
                                            fontSize = fontSize.sp,
                                            fontFamily = font.composeFont
                                        )
                                    )
                                }
                                innerTextField()
                            }
                        }
                    )
                }
            }

            // The bottom bar is slightly translucent, and navigationBarsPadding keeps its buttons
            // above the system navigation bar.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = theme.headerColor.copy(alpha = 0.95f),
                shadowElevation = 8.dp
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // A two-tab switch: the active tab gets the accent background and white text,
                    // and the other tab stays transparent.
                    Row(
                        modifier = Modifier
                            .clip(RoundedCornerShape(10.dp))
                            .background(theme.grayButtonColor)
                            .padding(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(if (!isChecklist) theme.accentColor else Color.Transparent)
                                .clickable {
                                    // Acts only when the mode really changes, so tapping the
                                    // active tab neither writes nor saves. Setting false before
                                    // save makes save pass null items, and the items stay in state
                                    // for switching back.
                                    if (isChecklist) {
                                        isChecklist = false
                                        save(title, content, checklistItems)
                                    }
                                }
                                .padding(horizontal = 12.dp, vertical = 6.dp)
                        ) {
                            Text(
                                text = strings.note,
                                style = TextStyle(
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    color = if (!isChecklist) Color.White else theme.textColor
                                )
                            )
                        }

                        Spacer(Modifier.width(6.dp))

                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(if (isChecklist) theme.accentColor else Color.Transparent)
                                .clickable {
                                    // Setting true before save makes save pass the current items.
                                    // No text is turned into items on this switch.
                                    if (!isChecklist) {
                                        isChecklist = true
                                        save(title, content, checklistItems)
                                    }
                                }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = strings.todo,
                                style = TextStyle(
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    color = if (isChecklist) Color.White else theme.textColor
                                )
                            )
                        }
                    }

                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Opens the assistant without saving, unlike the header's assistant
                        // button.
                        IconButton(onClick = { showAiDialog = true }) {
                            Icon(
                                imageVector = Icons.Rounded.AutoAwesome,
                                contentDescription = strings.aiPowered,
                                tint = theme.accentColor
                            )
                        }

                        // Opens the same tag dialog as the overflow menu's tag entry.
                        TextButton(
                            onClick = { showTagDialog = true }
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Palette,
                                contentDescription = null,
                                tint = theme.textColor,
                                modifier = Modifier.size(18.dp)
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(
                                text = strings.tags,
                                color = theme.textColor,
                                fontSize = 13.sp
                            )
                        }
                    }
                }
            }
        }
    }

    if (showAiDialog) {
        // Example: items "Milk" and "Eggs" become "Milk\nEggs" for the assistant; the checked
        // states are not sent.
        val targetText = if (isChecklist) {
            checklistItems.joinToString("\n") { it.text }
        } else {
            content
        }

        AiAssistantDialog(
            targetText = targetText,
            strings = strings,
            currentLanguage = currentLanguage,
            aiAssistant = aiAssistant,
            onInsertResponse = { responseText ->
                val insertId = UUID.randomUUID().toString()
                if (isChecklist) {
                    // Only lines that start with "-" or "•" after trimming become items. For
                    // example, "- Buy milk" becomes "Buy milk". "• [x] Done" becomes the text
                    // "[x] Done" marked checked: the marker stays in the text, and "[X]" also
                    // matches because the check ignores case. Ids are this insert's UUID plus "_"
                    // plus the index among kept lines.
                    val parsedItems = responseText.lines()
                        .filter { it.isNotBlank() && it.trim().first() in "-•" }
                        .mapIndexed { index, line ->
                            val clean = line.trim().drop(1).trim()
                            // Example: the lines "Plan", "- Milk" and "  • Eggs [x]" keep only the
                            // last two, with indexes 0 and 1. "Eggs [x]" ends with the marker, so
                            // it is checked, and "Plan" is dropped. drop(1) removes only one
                            // leading marker character, so "--x" becomes "-x".
                            ChecklistItem(
                                id = "${insertId}_$index",
                                text = clean,
                                isChecked = clean.startsWith("[x]", true) || clean.endsWith("[x]", true)
                            )
                        }
                    // If no line starts with "-" or "•", nothing is inserted and nothing is saved.
                    if (parsedItems.isNotEmpty()) {
                        // Parsed items go after the existing ones, and the earlier items and their
                        // checked states stay as they were.
                        val newList = checklistItems + parsedItems
                        checklistItems = newList
                        save(title, content, newList)
                    }
                } else {
                    // A non-empty body gets the response after one blank line, and a
                    // whitespace-only body counts as non-empty here. Example: body "A" with
                    // response "B" becomes "A\n\nB".
                    val updatedString = if (content.isNotEmpty()) {
                        "$content\n\n$responseText"
                    } else {
                        responseText
                    }
                    content = updatedString
                    save(title, updatedString, checklistItems)
                }
            },
            onReplaceContent = { responseText ->
                if (isChecklist) {
                    // Follows the same line rule as insertion, but each item gets its own fresh
                    // UUID followed by "_" and its index, instead of one shared prefix for the
                    // whole batch.
                    val parsedItems = responseText.lines()
                        .filter { it.isNotBlank() && it.trim().first() in "-•" }
                        .mapIndexed { index, line ->
                            val clean = line.trim().drop(1).trim()
                            ChecklistItem(
                                id = "${UUID.randomUUID()}_$index",
                                text = clean,
                                isChecked = clean.startsWith("[x]", true) || clean.endsWith("[x]", true)
                            )
                        }
                    if (parsedItems.isNotEmpty()) {
                        // The whole list is replaced, so earlier items and their checked states
                        // are gone; the body is left unchanged.
                        checklistItems = parsedItems
                        save(title, content, parsedItems)
                    } else {
                        // A response with no "-" or "•" lines switches the note to text mode. The
                        // response becomes the body and an empty checklist is saved.
                        isChecklist = false
                        content = responseText
                        save(title, responseText, emptyList())
                    }
                } else {
                    // In text mode the response replaces the body outright, while the stored items
                    // are left unchanged.
                    content = responseText
                    save(title, responseText, checklistItems)
                }
            },
            onApplyTitle = { newTitle ->
                title = newTitle
                save(newTitle, content, checklistItems)
            },
            onDismiss = { showAiDialog = false }
        )
    }

    if (showFolderDialog) {
        AlertDialog(
            onDismissRequest = { showFolderDialog = false },
            title = { Text(strings.moveToFolder) },
            text = {
                LazyColumn {
                    items(folders) { folder ->
                        val isCurrent = folder.id == note.folderId
                        // Clicking the row and clicking the radio do the same thing: move into
                        // this folder and close the dialog. The radio marks note.folderId from the
                        // parameter. No row leaves every folder, and onMoveToFolder only takes a
                        // non-null id.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    onMoveToFolder(note, folder.id)
                                    showFolderDialog = false
                                }
                                .padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = isCurrent,
                                onClick = {
                                    onMoveToFolder(note, folder.id)
                                    showFolderDialog = false
                                }
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = folder.name
                            )
                        }
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showFolderDialog = false }) {
                    Text(strings.cancel)
                }
            },
            confirmButton = {}
        )
    }

    if (showTagDialog) {
        AlertDialog(
            onDismissRequest = { showTagDialog = false },
            title = { Text(strings.tags) },
            text = {
                LazyColumn {
                    // Tags are matched to the note by name through note.tags, so two tags with
                    // the same name both show as selected.
                    items(tags) { tagEntity ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    onSetTag(note, tagEntity.name)
                                    showTagDialog = false
                                }
                                .padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = note.tags == tagEntity.name,
                                onClick = {
                                    onSetTag(note, tagEntity.name)
                                    showTagDialog = false
                                }
                            )
                            Spacer(Modifier.width(8.dp))
                            // The swatch colour comes from android.graphics.Color.parseColor,
                            // which accepts forms such as "#RRGGBB", "#AARRGGBB" and a few colour
                            // names. It throws IllegalArgumentException for anything else, so tag
                            // colours must be stored in one of those forms.
                            Surface(
                                shape = RoundedCornerShape(12.dp),
                                color = Color(android.graphics.Color.parseColor(tagEntity.color)),
                                modifier = Modifier.padding(end = 12.dp)
                            ) {
                                Box(Modifier.size(12.dp))
                            }
                            Text(
                                text = tagEntity.name,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }

                    // A final row clears the tag by passing null. It is selected whenever
                    // the note has no tag.
                    item {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    onSetTag(note, null)
                                    showTagDialog = false
                                }
                                .padding(vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(
                                selected = note.tags.isEmpty(),
                                onClick = {
                                    onSetTag(note, null)
                                    showTagDialog = false
                                }
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = "None / Remover"
                            )
                        }
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showTagDialog = false }) {
                    Text(strings.cancel)
                }
            },
            confirmButton = {}
        )
    }
}

/**
 * A header variant that works on caller-owned cells and saves through the top-level persist.
 * Unlike the full screen's header, it has a separate save button, and its menu converts between
 * text and checklist content.
 */
@Composable
internal fun NoteEditorTopBar(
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
    // statusBarsPadding keeps the row below the system status bar when it is drawn edge to edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Saves before onBack, so the note is stored before the caller navigates.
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

        // The cell is written before persist because persist reads the title from the cell.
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
            DropdownMenu(
                expanded = showMenu.value,
                onDismissRequest = { showMenu.value = false }
            ) {
                // Each menu entry clears showMenu before running its action, so the menu closes
                // whatever that action does.
                DropdownMenuItem(
                    text = { Text(if (note.isPinned) strings.unpin else strings.pinToTop) },
                    onClick = {
                        showMenu.value = false
                        onTogglePin(note)
                    },
                    leadingIcon = { Icon(Icons.Default.PushPin, null) }
                )
                DropdownMenuItem(
                    text = { Text(if (isChecklist.value) "Přepnout na text" else "Převést na checklist") },
                    onClick = {
                        showMenu.value = false
                        if (!isChecklist.value) {
                            val items = content.value.split(" ").filter { it.trim().isNotEmpty() }.map { it.trim() }
                            // The new items replace any items the cell held before.
                            checklistItems.value = items.map { ChecklistItem(text = it) }
                            isChecklist.value = true
                        } else {
                            // Going back to text joins the item texts one per line and replaces
                            // the body. Example: items "Milk" and "Eggs" give "Milk\nEggs".
                            content.value = checklistItems.value.joinToString("\n") { it.text }
                            // The mode is set in both branches before persist runs, so persist
                            // sends items only when the note has just become a checklist.
                            isChecklist.value = false
                        }
                        persist(onSaveNote, title, content, isChecklist, checklistItems)
                    },
                    leadingIcon = { Icon(Icons.Default.CheckCircle, null) }
                )
                DropdownMenuItem(
                    text = { Text(strings.moveToFolder) },
                    onClick = {
                        showMenu.value = false
                        showFolderDialog.value = true
                    },
                    leadingIcon = { Icon(Icons.Default.Folder, null) }
                )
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
                // Although it is labelled with strings.delete, this entry calls onMoveToTrash.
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
 * Follows the same save-then-leave order as the header's back button, for callers that hold the
 * state cells.
 */
internal fun saveAndGoBack(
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

@Composable
internal fun NoteEditorBackIcon(theme: InkpadPalette) {
    Icon(
        imageVector = Icons.Default.ArrowBack,
        contentDescription = "Back",
        tint = theme.headerContentColor
    )
}

/** The header's title field; the editor's header shows it too. */
@Composable
internal fun RowScope.NoteTitleField(title: String, theme: InkpadPalette, onTitleChange: (String) -> Unit) {
    // The RowScope receiver is needed for weight(1f), which lets the title fill the space the
    // buttons leave. singleLine shows the title as one horizontally scrolling line.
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
