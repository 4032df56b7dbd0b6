/*
 * Shows the e-mail backup dialog, switching between a signed-in view (address, last sync time,
 * sync and sign-out) and a sign-in form. All work goes through the callbacks, and the dialog keeps
 * only the typed address. It reads isSyncing to show progress and to disable the sync, sign-out
 * and sign-in buttons. The ZIP import button sits outside both branches.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.localization.Strings
import java.text.DateFormat
import java.util.Date

/** E-mail backup: sign in (backup or restore), sync now, sign out; and import of a ZIP backup. */
@Composable
fun CloudSyncDialog(
    userEmail: String,
    isLoggedIn: Boolean,
    lastSyncTime: Long,
    isSyncing: Boolean,
    strings: Strings,
    onLoginEmail: (String) -> Unit,
    onLogoutAll: () -> Unit,
    onSyncNow: () -> Unit,
    onImportZipSaf: () -> Unit,
    onDismiss: () -> Unit
) {
    // The typed address is remembered only while the dialog is shown and is not cleared after
    // sign-in.
    var email by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(strings.cloudBackup) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The progress line appears above whichever view is showing.
                if (isSyncing) {
                    Text(strings.syncingWithCloud)
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
                if (isLoggedIn) {
                    Text(userEmail, fontWeight = FontWeight.Bold)
                    // A value of 0 means no sync yet (the default the sync manager returns), so
                    // the line is hidden; otherwise the time is formatted in the device's default
                    // locale and time zone.
                    if (lastSyncTime > 0) Text("${strings.lastSynced}: ${DateFormat.getDateTimeInstance().format(Date(lastSyncTime))}", fontSize = 12.sp)
                    Button(onClick = onSyncNow, enabled = !isSyncing, modifier = Modifier.fillMaxWidth()) { Text(strings.syncNow) }
                    OutlinedButton(onClick = onLogoutAll, enabled = !isSyncing, modifier = Modifier.fillMaxWidth()) { Text(strings.signOut) }
                    Text(strings.signOutInfo, fontSize = 12.sp)
                } else {
                    Text(strings.emailSignIn)
                    OutlinedTextField(
                        value = email,
                        onValueChange = { email = it },
                        placeholder = CloudSyncDialogSlots.emailText,
                        leadingIcon = CloudSyncDialogSlots.emailIcon,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The address is passed exactly as typed, surrounding spaces included; a blank
                    // field keeps the button disabled.
                    Button(onClick = { onLoginEmail(email) }, enabled = !isSyncing && email.isNotBlank(), modifier = Modifier.fillMaxWidth()) {
                        Text(strings.signInAndRestore)
                    }
                }
                // Shown in both states and not tied to isSyncing, so an import can start during a
                // sync.
                OutlinedButton(onClick = onImportZipSaf, modifier = Modifier.fillMaxWidth(), content = CloudSyncDialogSlots.folderZipButtonContent)
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(strings.cancel) } }
    )
}
