/*
 * Keeps icon and slot content as composable lambdas in a single object, so each lambda is created
 * once and callers pass the same instance. The icons set contentDescription to null, so any
 * accessibility text must come from the enclosing component.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DriveFileMove
import androidx.compose.material.icons.filled.Label
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by NoteEditorScreen.
internal object NoteEditorSlots {
   /**
    * A val rather than a function, so it can be passed straight into any slot typed as a
    * parameterless composable.
    */
   internal val pinIcon: @Composable () -> Unit = {
      Icon(Icons.Default.PushPin, contentDescription = null)
   }

   internal val moveToFolderIcon: @Composable () -> Unit = {
      Icon(Icons.Default.DriveFileMove, contentDescription = null)
   }

   internal val labelIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Label, contentDescription = null)
   }

   internal val copyIcon: @Composable () -> Unit = {
      Icon(Icons.Default.ContentCopy, contentDescription = null)
   }

   internal val textFieldsIcon: @Composable () -> Unit = {
      Icon(Icons.Default.TextFields, contentDescription = null)
   }

   /**
    * The tint reads the theme's error color during composition, so it follows the current color
    * scheme.
    */
   internal val deleteIcon: @Composable () -> Unit = {
      Icon(
         Icons.Default.Delete,
         contentDescription = null,
         tint = MaterialTheme.colorScheme.error
      )
   }

   // Empty content slot.
   internal val emptySlot: @Composable () -> Unit = {}

   // Empty content slot.
   internal val otherEmptySlot: @Composable () -> Unit = {}

   /**
    * The RowScope receiver means it fits only slots typed as row content; the text is a literal,
    * not a string resource.
    */
   internal val untaggedLabel: @Composable RowScope.() -> Unit = {
      Text("\u2014 Etiketsiz / Ohne Etikett \u2014")
   }
}
