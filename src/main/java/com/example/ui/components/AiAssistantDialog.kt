/*
 * Shows a dialog that runs assistant actions over a piece of text and lets the user apply the
 * answer. Each button launches a suspend action in the dialog's coroutine scope and hands it the
 * shared loading and output holders. The buttons disable while loading is set and the progress bar
 * follows it, while a non-empty output reveals the result panel and the Replace and Insert
 * buttons. A smart title goes its own way, through the title callback.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ai.InkpadAiAssistant
import com.example.localization.AppLanguage
import com.example.localization.Strings
import kotlinx.coroutines.launch

/**
 * The assistant: smart title, summary, grammar fix, expand and a typed prompt over [targetText].
 * The answer is shown, then inserted or put in place of the text; a smart title goes straight to
 * [onApplyTitle], and is offered only where the caller gives one.
 */
@Composable
fun AiAssistantDialog(
    targetText: String,
    strings: Strings,
    currentLanguage: AppLanguage,
    aiAssistant: InkpadAiAssistant,
    onInsertResponse: (String) -> Unit,
    onReplaceContent: (String) -> Unit = {},
    onApplyTitle: ((String) -> Unit)? = null,
    onDismiss: () -> Unit
) {
    // Coroutines started from this scope are cancelled when the dialog leaves composition, so
    // dismissing it cancels a running action's coroutine.
    val scope = rememberCoroutineScope()
    // Loading, prompt and output live only as long as the dialog, so a reopened dialog starts
    // empty.
    val isLoading = remember { mutableStateOf(false) }
    val promptInput = remember { mutableStateOf("") }
    val aiOutput = remember { mutableStateOf("") }

    // Builds each fixed action button; it is enabled only while isLoading is false, and a click
    // launches run without waiting for it.
    @Composable
    fun action(label: String, icon: @Composable () -> Unit, run: suspend () -> Unit) {
        OutlinedButton(
            onClick = { scope.launch { run() } },
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth()
        ) {
            icon()
            Spacer(Modifier.width(8.dp))
            Text(label)
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.aiPowered) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(strings.aiWriteDesc, fontSize = 13.sp)
                // The smart-title button is composed only when the caller supplies onApplyTitle;
                // its action receives that callback and onDismiss instead of the output holder.
                if (onApplyTitle != null) action(strings.generateTitle, AiAssistantDialogSlots.titleIcon) {
                    generateSmartTitleAction(aiAssistant, targetText, onApplyTitle, onDismiss, isLoading)
                }
                // The summary, grammar and expand actions each get the text, the current language
                // and the loading and output holders.
                action(strings.generateSummary, AiAssistantDialogSlots.subjectIcon) {
                    summarizeAction(aiAssistant, targetText, currentLanguage, isLoading, aiOutput)
                }
                action(strings.fixGrammar, AiAssistantDialogSlots.spellcheckIcon) {
                    fixGrammarAction(aiAssistant, targetText, currentLanguage, isLoading, aiOutput)
                }
                action(strings.expandText, AiAssistantDialogSlots.addCommentIcon) {
                    expandTextAction(aiAssistant, targetText, currentLanguage, isLoading, aiOutput)
                }
                OutlinedTextField(
                    value = promptInput.value,
                    onValueChange = { promptInput.value = it },
                    label = { Text(strings.askAI, fontSize = 12.sp) },
                    modifier = Modifier.fillMaxWidth()
                )
                // Enabled only while idle and when the prompt has non-whitespace text; the prompt
                // holder is passed to the action as well.
                Button(
                    onClick = { scope.launch { customPromptAction(aiAssistant, targetText, currentLanguage, isLoading, promptInput, aiOutput) } },
                    enabled = !isLoading.value && promptInput.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth()
                ) { Text(strings.askAISubmit) }
                if (isLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                if (aiOutput.value.isNotEmpty()) {
                    // The answer panel is capped at 220 dp and scrolls on its own inside the
                    // scrolling column, so a long answer does not push the rest of the content out
                    // of reach.
                    Surface(tonalElevation = 2.dp, modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp)) {
                        Text(aiOutput.value, modifier = Modifier.verticalScroll(rememberScrollState()))
                    }
                }
            }
        },
        confirmButton = {
            if (aiOutput.value.isNotEmpty()) {
                Row {
                    // Both buttons pass the current output and then close; when no
                    // onReplaceContent is given, Replace only closes the dialog.
                    TextButton(onClick = { onReplaceContent(aiOutput.value); onDismiss() }) { Text(strings.replace) }
                    TextButton(onClick = { onInsertResponse(aiOutput.value); onDismiss() }) { Text(strings.insert) }
                }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(strings.cancel) } }
    )
}
