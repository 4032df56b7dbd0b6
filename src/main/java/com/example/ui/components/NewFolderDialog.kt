/*
 * Collects a folder name in local state and hands it to the caller on create; the caller decides
 * whether the dialog is shown and hides it through onDismiss.
 */
package com.example.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.example.localization.Strings

/** Asks for a folder's name; create hands it to [onAdd], then closes. */
@Composable
fun NewFolderDialog(strings: Strings, onDismiss: () -> Unit, onAdd: (String) -> Unit) {
    // remember keeps the typed text across recompositions; it starts empty again each time the
    // dialog enters composition.
    var name by remember { mutableStateOf("") }
    // Create passes the name as typed, even when empty, and then calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.newFolder) },
        text = {
            OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text(strings.folderName) }, singleLine = true)
        },
        confirmButton = {
            TextButton(onClick = { onAdd(name); onDismiss() }) { Text(strings.create) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.cancel) } }
    )
}
