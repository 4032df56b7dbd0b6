/*
 * Asks the assistant to expand the note text in the given language, showing loading state while
 * the suspend call runs.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

import com.example.ai.AiResult
import com.example.ai.InkpadAiAssistant
import com.example.localization.AppLanguage

internal suspend fun expandTextAction(
    assistant: InkpadAiAssistant,
    noteContent: String,
    language: AppLanguage,
    isLoading: MutableState<Boolean>,
    aiOutput: MutableState<String>
) {
    isLoading.value = true
    val res = assistant.expandText(noteContent, language)
    // Only a Success result replaces the output.
    if (res is AiResult.Success) aiOutput.value = res.text
    isLoading.value = false
}
