/*
 * Lets the user type a tag name and pick one of a fixed set of colours, then hands both to the
 * caller, with the colour as its hex string. Name and colour live in local state. The swatch row
 * reads tagColors, and the create button passes the current pair before calling onDismiss.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.example.localization.Strings

/** The colours a tag can take. */
internal val tagColors = listOf("#FF5722", "#4CAF50", "#2196F3", "#E91E63", "#9C27B0", "#FFC107")

/** Asks for a tag's name and colour; create hands both to [onAdd], then closes. */
@Composable
fun NewTagDialog(strings: Strings, onDismiss: () -> Unit, onAdd: (String, String) -> Unit) {
    var name by remember { mutableStateOf("") }
    // Starts on the first palette entry, so a colour is set even if no swatch is tapped.
    var color by remember { mutableStateOf(tagColors.first()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.createTag) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The name is passed as typed, untrimmed and possibly empty.
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text(strings.tagName) }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each hex string is parsed by android.graphics.Color.parseColor into the
                    // swatch fill. The swatch equal to the chosen colour gets a 3dp black ring and
                    // is marked selected for accessibility, and tapping a swatch makes it the
                    // chosen one.
                    tagColors.forEach { hex ->
                        Box(
                            Modifier
                                .size(32.dp)
                                .background(Color(android.graphics.Color.parseColor(hex)), CircleShape)
                                .border(if (hex == color) 3.dp else 0.dp, Color.Black, CircleShape)
                                .semantics { contentDescription = hex; selected = hex == color }
                                .clickable { color = hex }
                        )
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onAdd(name, color); onDismiss() }) { Text(strings.create) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.cancel) } }
    )
}
