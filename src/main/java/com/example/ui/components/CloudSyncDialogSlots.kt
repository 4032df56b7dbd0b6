/*
 * Provides fixed slot content for the cloud sync dialog: a sample email text, an email icon, and
 * the inside of a button made of a zip icon and a label. Each lambda is built once on the
 * singleton object and reused by every caller.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.FolderZip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Stable composable‑lambda holders extracted for lambda‑memoization. */
object CloudSyncDialogSlots {

    /**
     * The address is hard-coded rather than read from state, so every use shows the same text.
     */
    val emailText: @Composable () -> Unit = 
        @Composable { Text("ornek@email.com") }

    val emailIcon: @Composable () -> Unit = 
        @Composable { Icon(Icons.Default.Email, null) }

    /**
     * Declared as a RowScope extension so it fits a button's content slot, where the icon, 8 dp
     * spacer and label sit left to right. Icon tint and text color use the same value, so both
     * change together only if edited in both places.
     */
    val folderZipButtonContent: @Composable RowScope.() -> Unit = 
        {
            Icon(
                imageVector = Icons.Default.FolderZip,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color(0xFF1565C0)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "ZIP Yedek Dosyasından Yükle",
                color = Color(0xFF1565C0),
                fontWeight = FontWeight.SemiBold
            )
        }

}
