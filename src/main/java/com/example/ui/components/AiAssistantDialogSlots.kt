/*
 * Supplies four ready-made icon slots for the AI assistant dialog, each drawing one Material icon
 * at 16 dp with no content description. Because each lambda is a val on a singleton object, it is
 * created once, and every caller passes the same instance. Callers plug these into slot parameters
 * that take a parameterless composable.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddComment
import androidx.compose.material.icons.filled.Spellcheck
import androidx.compose.material.icons.filled.Subject
import androidx.compose.material.icons.filled.Title
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Stable composable‑lambda holders extracted for lambda‑memoization. */
object AiAssistantDialogSlots {

    val titleIcon: @Composable () -> Unit = 
        @Composable {
            // A null contentDescription marks the icon as decorative, so accessibility services
            // skip it and any label must come from the surrounding content.
            Icon(
                imageVector = Icons.Default.Title,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }

    val subjectIcon: @Composable () -> Unit = 
        @Composable {
            Icon(
                imageVector = Icons.Default.Subject,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }

    val spellcheckIcon: @Composable () -> Unit = 
        @Composable {
            Icon(
                imageVector = Icons.Default.Spellcheck,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }

    /**
     * All four slots share the 16 dp size, so changing only one makes the set uneven.
     */
    val addCommentIcon: @Composable () -> Unit = 
        @Composable {
            Icon(
                imageVector = Icons.Default.AddComment,
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }

}
