/*
 * Draws the navigation drawer as one scrolling column: an account line, a premium box, all-notes
 * and trash entries with counts, and the folder and tag lists with add buttons. Links to themes,
 * settings and sync follow. It holds no state: selection comes in as selectedFolderId and
 * selectedTag, and every tap goes out through a callback, so the caller decides what each choice
 * changes.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.FolderEntity
import com.example.data.model.TagEntity
import com.example.localization.Strings
import com.example.ui.theme.InkpadPalette

/** The drawer: account, all notes and trash with their counts, folders, tags and the app's screens. */
@Composable
fun InkpadDrawerContent(
    userEmail: String,
    isLoggedIn: Boolean,
    allNotesCount: Int,
    trashNotesCount: Int,
    folders: List<FolderEntity>,
    tags: List<TagEntity>,
    selectedFolderId: Long?,
    selectedTag: String?,
    theme: InkpadPalette,
    strings: Strings,
    onSelectAllNotes: () -> Unit,
    onSelectTrash: () -> Unit,
    onSelectFolder: (Long) -> Unit,
    onSelectTag: (String) -> Unit,
    onAddFolder: () -> Unit,
    onAddTag: () -> Unit,
    onOpenThemes: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenCloudSync: () -> Unit,
    onOpenPremium: () -> Unit
) {
    // A plain scrolling Column composes every folder and tag at once, unlike a lazy list.
    Column(Modifier.verticalScroll(rememberScrollState()).padding(12.dp)) {
        Text(strings.appName, fontSize = 22.sp, fontWeight = FontWeight.Bold, color = theme.accentColor)
        // Shows the address only when signed in, and tapping it opens the sync dialog, just like
        // the sync entry below.
        Text(if (isLoggedIn) userEmail else strings.userAccount, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onOpenCloudSync))
        // The accent-coloured rounded box opens the premium screen when tapped; its content comes
        // from InkpadDrawerSlots.premiumRow.
        Box(
            Modifier.padding(vertical = 8.dp).background(theme.accentColor, RoundedCornerShape(8.dp)).clickable(onClick = onOpenPremium)
        ) { InkpadDrawerSlots.premiumRow() }
        // All notes counts as selected only when neither a folder nor a tag is chosen, that is,
        // when selectedFolderId and selectedTag are both null.
        NavigationDrawerItem(
            label = { Text(strings.allNotes) },
            icon = { Icon(Icons.Default.Notes, null) },
            badge = { Text("$allNotesCount") },
            selected = selectedFolderId == null && selectedTag == null,
            onClick = onSelectAllNotes
        )
        // Trash never shows as selected, because the drawer receives no flag for it.
        NavigationDrawerItem(
            label = { Text(strings.trash) },
            icon = { Icon(Icons.Default.Delete, null) },
            badge = { Text("$trashNotesCount") },
            selected = false,
            onClick = onSelectTrash
        )
        HorizontalDivider()
        SectionHeader(strings.folders, strings.newFolder, onAddFolder)
        // Folders match the selection by id, so two folders with the same name stay distinct.
        folders.forEach { folder ->
            NavigationDrawerItem(
                label = { Text(folder.name) },
                icon = { Icon(Icons.Default.Folder, null) },
                selected = folder.id == selectedFolderId,
                onClick = { onSelectFolder(folder.id) }
            )
        }
        HorizontalDivider()
        SectionHeader(strings.tags, strings.createTag, onAddTag)
        // Tags are selected and reported by name rather than id, matching notes that store the
        // tag's name; two tags with one name would both show as selected.
        tags.forEach { tag ->
            NavigationDrawerItem(
                label = { Text(tag.name) },
                icon = { Box(Modifier.size(12.dp).background(Color(android.graphics.Color.parseColor(tag.color)), CircleShape)) },
                selected = tag.name == selectedTag,
                onClick = { onSelectTag(tag.name) }
            )
        }
        HorizontalDivider()
        // These three entries never show as selected.
        NavigationDrawerItem(label = { Text(strings.themes) }, icon = { Icon(Icons.Default.Palette, null) }, selected = false, onClick = onOpenThemes)
        NavigationDrawerItem(label = { Text(strings.settings) }, icon = { Icon(Icons.Default.Settings, null) }, selected = false, onClick = onOpenSettings)
        NavigationDrawerItem(label = { Text(strings.cloudSync) }, icon = { Icon(Icons.Default.Cloud, null) }, selected = false, onClick = onOpenCloudSync)
    }
}

/**
 * Heading row for a list: the title takes the spare width and pushes the add button to the end,
 * and the button's description is addLabel so screen readers announce the action.
 */
@Composable
private fun SectionHeader(title: String, addLabel: String, onAdd: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        IconButton(onClick = onAdd) { Icon(Icons.Default.Add, contentDescription = addLabel) }
        Spacer(Modifier.size(4.dp))
    }
}
