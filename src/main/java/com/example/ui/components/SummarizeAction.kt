/*
 * Summarizes the note in the given language through the assistant, turning isLoading on before the
 * suspend call and off after it returns.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

import com.example.ai.AiResult
import com.example.ai.InkpadAiAssistant
import com.example.localization.AppLanguage

internal suspend fun summarizeAction(
    assistant: InkpadAiAssistant,
    noteContent: String,
    language: AppLanguage,
    isLoading: MutableState<Boolean>,
    aiOutput: MutableState<String>
) {
    isLoading.value = true
    val res = assistant.summarize(noteContent, language)
    // A non-Success result leaves aiOutput as it was.
    if (res is AiResult.Success) aiOutput.value = res.text
    isLoading.value = false
}
