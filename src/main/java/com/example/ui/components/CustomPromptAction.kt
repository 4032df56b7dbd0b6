/*
 * Runs the user's typed prompt against the note through the assistant, raising the loading flag
 * for the length of the call.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

import com.example.ai.AiResult
import com.example.ai.InkpadAiAssistant
import com.example.localization.AppLanguage

internal suspend fun customPromptAction(
    assistant: InkpadAiAssistant,
    noteContent: String,
    language: AppLanguage,
    isLoading: MutableState<Boolean>,
    promptInput: MutableState<String>,
    aiOutput: MutableState<String>
) {
    isLoading.value = true
    val res = assistant.customPrompt(promptInput.value, noteContent, language)
    // Other result kinds leave aiOutput holding its previous text.
    if (res is AiResult.Success) aiOutput.value = res.text
    isLoading.value = false
}
