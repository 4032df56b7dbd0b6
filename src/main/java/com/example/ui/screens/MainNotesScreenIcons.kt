/*
 * Wraps Material default icons in parameterless composables, so callers can pass each one as a
 * slot lambda without building the icon inline. Most of them draw a decorative icon with no
 * content description. The clear-search icon has a label and is shrunk to 16 dp, and the delete
 * icon takes the theme's error color.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DriveFileMove
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun SyncIcon() {
    // A null contentDescription hides the icon from accessibility services, so the button or item
    // around it must carry any label.
    Icon(Icons.Default.Sync, contentDescription = null)
}

@Composable
internal fun PaletteIcon() {
    Icon(Icons.Default.Palette, contentDescription = null)
}

@Composable
internal fun SettingsIcon() {
    Icon(Icons.Default.Settings, contentDescription = null)
}

@Composable
internal fun ClearSearchIcon() {
    // Modifier.size(16.dp) overrides Icon's default 24 dp size.
    Icon(
        Icons.Default.Close,
        contentDescription = "Clear",
        modifier = Modifier.size(16.dp),
    )
}

// Intentionally empty slot content.
@Composable
internal fun EmptyContent() {
}

@Composable
internal fun PinIcon() {
    Icon(Icons.Default.PushPin, contentDescription = null)
}

@Composable
internal fun MoveIcon() {
    Icon(Icons.Default.DriveFileMove, contentDescription = null)
}

@Composable
internal fun CopyIcon() {
    Icon(Icons.Default.ContentCopy, contentDescription = null)
}

@Composable
internal fun DeleteIcon() {
    // The tint is read from MaterialTheme, so it follows whichever color scheme is current.
    Icon(Icons.Default.Delete, contentDescription = null,
        tint = MaterialTheme.colorScheme.error)
}
