/*
 * Renders the notes list as a view over caller-supplied notes, folders and filters, and reports
 * every change through callbacks. Only two pieces of state are local. One is the set of selected
 * note ids, which switches the header between its toolbar and a selection bar. The other is the
 * note whose move-to-folder dialog is open. Each note is a tappable card wrapping NoteRow, whose
 * overflow menu reports actions upward, and the move action opens the folder picker composed after
 * the main layout. Two floating buttons start a new to-do or a new note.
 */
package com.example.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.FolderEntity
import com.example.data.model.NoteEntity
import com.example.localization.Strings
import com.example.ui.theme.InkpadPalette
import java.text.DateFormat
import java.util.Date

/**
 * The notes list: search, folder and tag filter, notes with their actions, new note and new
 * checklist. A long press selects notes; the selected ones go to the trash together.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MainNotesScreen(
    notes: List<NoteEntity>,
    folders: List<FolderEntity>,
    selectedFolderId: Long?,
    selectedTag: String?,
    searchQuery: String,
    theme: InkpadPalette,
    strings: Strings,
    isSyncing: Boolean,
    showLastModified: Boolean,
    showContentPreview: Boolean,
    onOpenDrawer: () -> Unit,
    onSearchQueryChange: (String) -> Unit,
    onNoteClick: (Long) -> Unit,
    onCreateNewNote: (Boolean) -> Unit,
    onPinToggle: (NoteEntity) -> Unit,
    onDeleteToTrash: (NoteEntity) -> Unit,
    onDuplicateNote: (NoteEntity) -> Unit,
    onMoveNoteToFolder: (NoteEntity, Long?) -> Unit,
    onClearFilters: () -> Unit,
    onOpenAiAssistant: () -> Unit,
    onOpenCloudSync: () -> Unit,
    onOpenThemes: () -> Unit,
    onOpenSettings: () -> Unit,
    onMoveMultipleToTrash: (Set<Long>) -> Unit
) {
    // Ids of selected notes. While the set is non-empty, taps toggle selection instead of opening
    // notes. Because it is a Set, a second long press on a selected note changes nothing.
    var selected by remember { mutableStateOf(emptySet<Long>()) }
    // Note whose move dialog is open, or null when none is; a row's menu sets it, and any choice
    // or dismissal clears it.
    var movingNote by remember { mutableStateOf<NoteEntity?>(null) }

    // The Box lets the floating buttons overlay the bottom-right corner of the list.
    Box(Modifier.fillMaxSize().background(theme.paperBackground)) {
        Column(Modifier.fillMaxSize()) {
            Surface(color = theme.headerColor, contentColor = theme.headerContentColor) {
                Row(Modifier.fillMaxWidth().statusBarsPadding().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // With nothing selected the header is the normal toolbar; otherwise it shows
                    // cancel, the selected count and a bulk trash button.
                    if (selected.isEmpty()) {
                        IconButton(onClick = onOpenDrawer) { Icon(Icons.Default.Menu, contentDescription = strings.folders) }
                        Text(strings.appName, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f))
                        IconButton(onClick = onOpenAiAssistant) { Icon(Icons.Rounded.AutoAwesome, contentDescription = strings.aiPowered) }
                        // The sync, palette and settings icon composables take no arguments, so
                        // each button gets its accessibility label through semantics.
                        IconButton(onClick = onOpenCloudSync, modifier = Modifier.semantics { contentDescription = strings.cloudSync }) { SyncIcon() }
                        IconButton(onClick = onOpenThemes, modifier = Modifier.semantics { contentDescription = strings.themes }) { PaletteIcon() }
                        IconButton(onClick = onOpenSettings, modifier = Modifier.semantics { contentDescription = strings.settings }) { SettingsIcon() }
                    } else {
                        IconButton(onClick = { selected = emptySet() }) { Icon(Icons.Default.Close, contentDescription = strings.cancel) }
                        Text("${selected.size}", fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // The set goes to the callback before the state is cleared; clearing
                        // assigns a new empty set rather than changing the old one, so the
                        // callback keeps the ids it received.
                        IconButton(onClick = {
                            onMoveMultipleToTrash(selected)
                            selected = emptySet()
                        }) { Icon(Icons.Default.Delete, contentDescription = strings.moveToTrash) }
                    }
                }
            }
            // Shown only while syncing, and it pushes the rest of the column down.
            if (isSyncing) LinearProgressIndicator(Modifier.fillMaxWidth())
            // The field shows the caller's searchQuery and only reports edits, so typed text
            // appears only once the caller passes it back. The clear icon shows for a non-empty
            // query and sends an empty string.
            OutlinedTextField(
                value = searchQuery,
                onValueChange = onSearchQueryChange,
                placeholder = { Text(strings.search) },
                trailingIcon = {
                    if (searchQuery.isNotEmpty()) IconButton(onClick = { onSearchQueryChange("") }) { ClearSearchIcon() }
                },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)
            )
            // The chip appears when either filter is set, and tapping it calls onClearFilters.
            if (selectedFolderId != null || selectedTag != null) {
                // Prefers the name of the folder whose id equals selectedFolderId. With no such
                // folder it falls back to the tag, or to an empty label when both miss: folder 3
                // named "Work" gives "Work", and no folder plus tag "urgent" gives "urgent".
                val label = folders.firstOrNull { it.id == selectedFolderId }?.name ?: selectedTag.orEmpty()
                AssistChip(
                    onClick = onClearFilters,
                    label = { Text(label) },
                    trailingIcon = { Icon(Icons.Default.Close, contentDescription = strings.allNotes, Modifier.size(16.dp)) },
                    modifier = Modifier.padding(horizontal = 12.dp)
                )
            }
            // The message sits above the LazyColumn, which is still composed but has no items.
            if (notes.isEmpty()) {
                Text(strings.noNotesFound, color = theme.subtitleColor, modifier = Modifier.padding(24.dp))
            }
            // The 140dp bottom padding lets the last notes scroll clear of the two stacked
            // floating buttons.
            LazyColumn(
                contentPadding = PaddingValues(start = 12.dp, end = 12.dp, bottom = 140.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying by note id keeps each row's remembered state, such as its open menu, with
                // its note when the list reorders.
                items(notes, key = { it.id }) { note ->
                    val isSelected = note.id in selected
                    // Outside selection mode a tap opens the note. Inside it, a tap toggles the
                    // note's id, and a long press adds the id in either mode. With {4} selected,
                    // tapping note 4 leaves an empty set and ends selection mode, while tapping
                    // note 7 gives {4, 7}.
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = if (isSelected) theme.accentColor.copy(alpha = 0.25f) else theme.grayButtonColor.copy(alpha = 0.5f),
                        modifier = Modifier.fillMaxWidth().combinedClickable(
                            onClick = {
                                if (selected.isEmpty()) onNoteClick(note.id)
                                else selected = if (isSelected) selected - note.id else selected + note.id
                            },
                            onLongClick = { selected = selected + note.id }
                        )
                    ) {
                        // The trailing lambda is NoteRow's onMove; it only records the note, and
                        // the dialog below then appears on recomposition.
                        NoteRow(note, theme, strings, showLastModified, showContentPreview, onPinToggle, onDuplicateNote, onDeleteToTrash) {
                            movingNote = note
                        }
                    }
                }
            }
        }
        // Both buttons call onCreateNewNote, the to-do button with true and the note button with
        // false.
        Column(
            Modifier.align(Alignment.BottomEnd).navigationBarsPadding().padding(16.dp),
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            ExtendedFloatingActionButton(
                onClick = { onCreateNewNote(true) },
                icon = { Icon(Icons.Default.Add, null) },
                text = { Text(strings.todo) },
                containerColor = theme.grayButtonColor,
                contentColor = theme.textColor
            )
            ExtendedFloatingActionButton(
                onClick = { onCreateNewNote(false) },
                icon = { Icon(Icons.Default.Add, null) },
                text = { Text(strings.note) },
                containerColor = theme.accentColor,
                contentColor = Color.White
            )
        }
    }

    // Composed outside the Box only while movingNote is set. Every entry calls onMoveNoteToFolder
    // and then clears movingNote, and the all-notes entry sends a null folder id.
    movingNote?.let { note ->
        AlertDialog(
            onDismissRequest = { movingNote = null },
            title = { Text(strings.moveToFolder) },
            text = {
                Column {
                    TextButton(onClick = { onMoveNoteToFolder(note, null); movingNote = null }) { Text("\u2014 ${strings.allNotes} \u2014") }
                    folders.forEach { folder ->
                        TextButton(onClick = { onMoveNoteToFolder(note, folder.id); movingNote = null }) { Text(folder.name) }
                    }
                }
            },
            confirmButton = { EmptyContent() },
            dismissButton = { TextButton(onClick = { movingNote = null }) { Text(strings.cancel) } }
        )
    }
}

/**
 * Shows one note's title with an optional pin icon, first-line preview and modified time, beside
 * an overflow menu whose items close the menu before calling their callback.
 */
@Composable
private fun NoteRow(
    note: NoteEntity,
    theme: InkpadPalette,
    strings: Strings,
    showLastModified: Boolean,
    showContentPreview: Boolean,
    onPinToggle: (NoteEntity) -> Unit,
    onDuplicateNote: (NoteEntity) -> Unit,
    onDeleteToTrash: (NoteEntity) -> Unit,
    onMove: () -> Unit
) {
    // Menu visibility is kept per row; the list's id keys keep it attached to the right note.
    var showMenu by remember { mutableStateOf(false) }
    Row(Modifier.padding(start = 14.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (note.isPinned) Icon(Icons.Default.PushPin, contentDescription = strings.pinToTop, tint = theme.accentColor, modifier = Modifier.size(16.dp))
                Text(note.title, color = theme.textColor, fontWeight = FontWeight.Bold, fontSize = 17.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (showContentPreview) {
                // Checklist notes preview their item texts joined by commas, and other notes their
                // content. Only the first line shows, so "Shopping\nmilk" previews as "Shopping",
                // and a blank preview shows nothing.
                val preview = if (note.isChecklist) note.checklistItems.joinToString(", ") { it.text } else note.content
                if (preview.isNotBlank()) Text(preview.lines().first(), color = theme.subtitleColor, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            if (showLastModified) {
                // Date reads updatedAt as epoch milliseconds, and the formatter uses the default
                // locale's short date and time styles.
                Text(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(note.updatedAt)), color = theme.subtitleColor, fontSize = 11.sp)
            }
        }
        Box {
            // The note title serves as the button's description, so screen readers say which
            // note's menu it opens.
            IconButton(onClick = { showMenu = true }) { Icon(Icons.Default.MoreVert, contentDescription = note.title, tint = theme.textColor) }
            DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                // Each item hides the menu first; move calls onMove, which takes no note because
                // the caller's lambda already holds it.
                DropdownMenuItem(text = { Text(if (note.isPinned) strings.unpin else strings.pinToTop) }, leadingIcon = { PinIcon() },
                    onClick = { showMenu = false; onPinToggle(note) })
                DropdownMenuItem(text = { Text(strings.moveToFolder) }, leadingIcon = { MoveIcon() }, onClick = { showMenu = false; onMove() })
                DropdownMenuItem(text = { Text(strings.makeCopy) }, leadingIcon = { CopyIcon() }, onClick = { showMenu = false; onDuplicateNote(note) })
                DropdownMenuItem(text = { Text(strings.moveToTrash) }, leadingIcon = { DeleteIcon() }, onClick = { showMenu = false; onDeleteToTrash(note) })
            }
        }
    }
}
