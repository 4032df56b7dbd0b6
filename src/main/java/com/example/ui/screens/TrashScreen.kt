/*
 * Shows the trashed notes as cards, each with a restore button and a permanent delete button, and
 * a top-bar action that empties the whole trash. The screen holds no state: every button hands the
 * note, or nothing, to a callback. The list changes only when the caller passes a new trashNotes.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.model.NoteEntity
import com.example.localization.Strings
import com.example.ui.theme.InkpadPalette

/** The trashed notes, each to restore or delete for good, and emptying the whole trash. */
@Composable
fun TrashScreen(
    trashNotes: List<NoteEntity>,
    theme: InkpadPalette,
    strings: Strings,
    onBack: () -> Unit,
    onRestoreNote: (NoteEntity) -> Unit,
    onDeletePermanent: (NoteEntity) -> Unit,
    onEmptyTrash: () -> Unit
) {
    Column(Modifier.fillMaxSize().background(theme.paperBackground)) {
        ScreenTopBar(strings.trash, theme, strings, onBack) {
            // Disabled while the list is empty, so onEmptyTrash is never called with nothing to
            // remove.
            IconButton(onClick = onEmptyTrash, enabled = trashNotes.isNotEmpty()) {
                Icon(Icons.Default.DeleteForever, contentDescription = strings.emptyTrash)
            }
        }
        // Shown above the list, which is still composed but has no items.
        if (trashNotes.isEmpty()) Text(strings.trashEmpty, color = theme.subtitleColor, modifier = Modifier.padding(24.dp))
        LazyColumn(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by id keeps each card bound to its note as others are restored or deleted.
            // Two notes with the same id in the list would make LazyColumn throw.
            items(trashNotes, key = { it.id }) { note ->
                Surface(shape = RoundedCornerShape(12.dp), color = theme.grayButtonColor.copy(alpha = 0.5f), modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text(note.title, color = theme.textColor, fontWeight = FontWeight.Bold)
                        // Notes with blank content show only the title; otherwise a one-line
                        // preview is ellipsised.
                        if (note.content.isNotBlank()) Text(note.content, color = theme.subtitleColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Row {
                            // Both buttons pass the whole entity, not just its id, to the caller.
                            TextButton(onClick = { onRestoreNote(note) }) { Text(strings.restore) }
                            TextButton(onClick = { onDeletePermanent(note) }) { Text(strings.deletePermanently) }
                        }
                    }
                }
            }
        }
    }
}
