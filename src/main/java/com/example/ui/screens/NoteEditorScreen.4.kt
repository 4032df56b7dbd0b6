package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.Redo
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ChecklistItem
import com.example.localization.Strings
import com.example.ui.theme.InkpadFont
import com.example.ui.theme.InkpadPalette

// Appends the trimmed new item text as a checklist item, clears the input and saves the note.
fun addChecklistItem(checklistItems: MutableState<List<ChecklistItem>>, newItemText: MutableState<String>, onSaveNote: (String, String, List<ChecklistItem>?) -> Unit, title: MutableState<String>, content: MutableState<String>, isChecklist: MutableState<Boolean>) {
    // The text is read and trimmed before the input is cleared on the next line. `+` builds a new
    // list, so the state gets a new value rather than a mutated one.
    writeChecklistItems(checklistItems, readChecklistItems(checklistItems) + ChecklistItem(text = readNewItemText(newItemText).trim()))
    // This must come after the append, or the item would be stored with empty text.
    writeNewItemText(newItemText, "")
    // Saving comes last, so the saved note includes the new item and the cleared input.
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
    // The state is updated before saving, so the save sees the new text.
    writeContent(content, text)
    persist(onSaveNote, title, content, isChecklist, checklistItems)
}

// Shows the content placeholder while the note body is empty, then the text field itself.
@Composable
fun contentPlaceholderDecorator(strings: com.example.localization.Strings, font: InkpadFont, fontSize: Float, theme: InkpadPalette, content: MutableState<String>, innerTextField: @Composable () -> Unit) {
                            // The placeholder shows only for an empty string. Whitespace alone
                            // counts as content and hides it.
                            if (readContent(content).isEmpty()) {
                                Text(
                                    text = strings.notePlaceholder,
                                    color = theme.subtitleColor.copy(alpha = 0.6f),
                                    fontSize = fontSize.sp,
                                    fontFamily = font.composeFont
                                )
                            }
                            // This is called on every path, so the field is drawn whether or not
                            // the placeholder shows.
                            innerTextField()
}

@Composable
fun actionsRow(isChecklist: MutableState<Boolean>, checklistItems: MutableState<List<ChecklistItem>>, content: MutableState<String>, onSaveNote: (String, String, List<ChecklistItem>?) -> Unit, title: MutableState<String>, theme: InkpadPalette, showAiDialog: MutableState<Boolean>, strings: com.example.localization.Strings, showTagDialog: MutableState<Boolean>) {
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
                    // This only raises the flag; the dialog follows the showAiDialog state.
                    IconButton(onClick = { writeShowAiDialog(showAiDialog, true) }) {
                        // This tint is fixed and does not follow the theme.
                        Icon(Icons.Default.AutoFixHigh, contentDescription = strings.aiPowered, tint = Color(0xFFFFD54F))
                    }
                    // The handler is rebuilt only when one of these keys changes. Keying on
                    // onSaveNote means a new save callback is never held stale.
                    val checklistToggle = remember(isChecklist, checklistItems, content, onSaveNote, title) {
                        {
                            onChecklistToggle(isChecklist, checklistItems, content, onSaveNote, title)
                        }
                    }
                    IconButton(onClick = checklistToggle) {
                        checklistToggleContent(theme, isChecklist)
                    }
                    IconButton(onClick = { writeShowTagDialog(showTagDialog, true) }) {
                        tagIcon(theme)
                    }
                }
}

// Switches the note between text and checklist and saves it in its new mode.
fun onChecklistToggle(isChecklist: MutableState<Boolean>, checklistItems: MutableState<List<ChecklistItem>>, content: MutableState<String>, onSaveNote: (String, String, List<ChecklistItem>?) -> Unit, title: MutableState<String>) {
    writeIsChecklist(isChecklist, !readIsChecklist(isChecklist))
    persist(onSaveNote, title, content, isChecklist, checklistItems)
}

@Composable
fun checklistToggleContent(theme: InkpadPalette, isChecklist: MutableState<Boolean>) {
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
