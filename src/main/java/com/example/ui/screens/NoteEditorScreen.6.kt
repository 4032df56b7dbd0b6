package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Label
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.model.NoteEntity
import com.example.data.model.TagEntity
import com.example.localization.Strings

// Buttons and tag picker used inside the note editor's folder and tag dialogs.

@Composable
internal fun tagPickerContent(
    onSetTag: (NoteEntity, String) -> Unit,
    note: NoteEntity,
    tags: List<TagEntity>,
    showTagDialog: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Clears the note's tag
        TextButton(
            onClick = {
                onSetTag(note, "")
                showTagDialog.value = false
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            noTagButtonLabel()
        }
        // Tags appear in list order, one button each, so an empty list leaves only the no-tag
        // button. Each passes the tag's name, not the entity, to onSetTag, then closes the dialog.
        for (tag in tags) {
            TextButton(
                onClick = {
                    onSetTag(note, tag.name)
                    showTagDialog.value = false
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The icon is decorative, so contentDescription is null and the tag name beside it
                // is what gets announced.
                Icon(Icons.Default.Label, contentDescription = null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(tag.name)
            }
        }
    }
}

@Composable
private fun noTagButtonLabel() {
    // A fixed dash rather than a Strings entry, so it looks the same in every language.
    Text("—")
}
