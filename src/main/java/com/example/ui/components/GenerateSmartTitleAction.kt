/*
 * Generates a title from the note and passes it directly to onApplyTitle, with no result check.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

import com.example.ai.InkpadAiAssistant

internal suspend fun generateSmartTitleAction(
    assistant: InkpadAiAssistant,
    noteContent: String,
    onApplyTitle: (String) -> Unit,
    onDismiss: () -> Unit,
    isLoading: MutableState<Boolean>
) {
    isLoading.value = true
    val title = assistant.generateSmartTitle(noteContent)
    onApplyTitle(title)
    isLoading.value = false
    // Dismissal comes last, after loading is cleared.
    onDismiss()
}
