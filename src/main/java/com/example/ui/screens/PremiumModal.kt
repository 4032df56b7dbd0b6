package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.localization.Strings
import com.example.ui.theme.InkpadPalette

/** What the Pro version offers; it sells nothing here, and dismiss returns. */
@Composable
fun PremiumModal(theme: InkpadPalette, strings: Strings, onDismiss: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(theme.paperBackground).statusBarsPadding().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(strings.premiumFeatures, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = theme.textColor, modifier = Modifier.weight(1f))
            IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = strings.cancel, tint = theme.textColor) }
        }
        Text(strings.proVersion, color = theme.accentColor, fontWeight = FontWeight.SemiBold)
        listOf(strings.unlimitedSync, strings.advancedAI, strings.cloudBackup, strings.securityLock, strings.themes).forEach {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.CheckCircle, contentDescription = null, tint = theme.accentColor)
                Spacer(Modifier.width(8.dp))
                Text(it, color = theme.textColor)
            }
        }
        Button(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text(strings.back) }
    }
}
