/*
 * Requests a grammar-corrected version of the note in the chosen language and publishes it to
 * aiOutput, with isLoading set during the call.
 */
package com.example.ui.components

import androidx.compose.runtime.MutableState

import com.example.ai.AiResult
import com.example.ai.InkpadAiAssistant
import com.example.localization.AppLanguage

internal suspend fun fixGrammarAction(
    assistant: InkpadAiAssistant,
    noteContent: String,
    language: AppLanguage,
    isLoading: MutableState<Boolean>,
    aiOutput: MutableState<String>
) {
    isLoading.value = true
    val res = assistant.fixGrammar(noteContent, language)
    // Non-Success results keep the earlier output.
    if (res is AiResult.Success) aiOutput.value = res.text
    isLoading.value = false
}
