/*
 * Hosts the whole notes app UI as one Compose tree whose state comes entirely from the shared
 * InkpadViewModel. InkpadApp collects the view model's flows, then uses the current Screen value
 * to choose which full screen to draw inside a navigation drawer and scaffold. User actions flow
 * back as calls on the view model, which updates its flows and triggers recomposition. Local flags
 * control the overlay dialogs, and the view model's sync and ZIP messages are shown once as
 * snackbars and then cleared.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.components.AiAssistantDialog
import com.example.ui.components.CloudSyncDialog
import com.example.ui.components.InkpadDrawerContent
import com.example.ui.components.NewFolderDialog
import com.example.ui.components.NewTagDialog
import com.example.ui.screens.MainNotesScreen
import com.example.ui.screens.NoteEditorScreen
import com.example.ui.screens.PremiumModal
import com.example.ui.screens.SettingsScreen
import com.example.ui.screens.ThemeSelectorScreen
import com.example.ui.screens.TrashScreen
import com.example.viewmodel.InkpadViewModel
import com.example.viewmodel.Screen
import kotlinx.coroutines.launch

/** The start: shows [InkpadApp]. */
class MainActivity : ComponentActivity() {
    /**
     * The activity only sets content; all state lives in the view model, so recreation on rotation
     * rebuilds the UI from the same view model instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { InkpadApp() } }
    }
}

/**
 * Draws the drawer, the routed screen and any open dialogs in that order, so dialogs declared last
 * appear above both the drawer and the scaffold.
 */
@Composable
fun InkpadApp(
    viewModel: InkpadViewModel = viewModel()
) {
    // Opening and closing the drawer are suspend calls, so they run in this scope, which is
    // cancelled when InkpadApp leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    // Remembered so the same host, with its queue of pending snackbars, is kept across
    // recompositions.
    val snackbarHostState = remember { SnackbarHostState() }

    // State collections
    val currentScreen by viewModel.currentScreen.collectAsStateWithLifecycle()
    // Read only by the Editor branch; when it is null there, that branch draws nothing.
    val activeNote by viewModel.activeNote.collectAsStateWithLifecycle()
    val strings by viewModel.strings.collectAsStateWithLifecycle()
    val language by viewModel.language.collectAsStateWithLifecycle()
    val theme by viewModel.currentTheme.collectAsStateWithLifecycle()
    val font by viewModel.currentFont.collectAsStateWithLifecycle()
    val fontSize by viewModel.fontSize.collectAsStateWithLifecycle()
    val linedPaperEnabled by viewModel.linedPaperEnabled.collectAsStateWithLifecycle()
    val strikethroughEnabled by viewModel.strikethroughEnabled.collectAsStateWithLifecycle()
    val showLastModified by viewModel.showLastModified.collectAsStateWithLifecycle()
    val showContentPreview by viewModel.showContentPreview.collectAsStateWithLifecycle()

    // Feeds both the main list and the AI dialog's input, while the drawer's count comes from
    // allActiveNotes instead.
    val notes by viewModel.displayedNotes.collectAsStateWithLifecycle()
    val allActiveNotes by viewModel.allActiveNotes.collectAsStateWithLifecycle()
    // Used both for the drawer's trash count and as the list shown on the trash screen.
    val trashNotes by viewModel.trashNotes.collectAsStateWithLifecycle()
    val folders by viewModel.allFolders.collectAsStateWithLifecycle()
    val tags by viewModel.allTags.collectAsStateWithLifecycle()

    val selectedFolderId by viewModel.selectedFolderId.collectAsStateWithLifecycle()
    val selectedTag by viewModel.selectedTag.collectAsStateWithLifecycle()
    val searchQuery by viewModel.searchQuery.collectAsStateWithLifecycle()

    val userEmail by viewModel.userEmail.collectAsStateWithLifecycle()
    val isLoggedIn by viewModel.isLoggedIn.collectAsStateWithLifecycle()
    val isSyncing by viewModel.isSyncing.collectAsStateWithLifecycle()
    val lastSyncTime by viewModel.lastSyncTime.collectAsStateWithLifecycle()
    val autoSyncEnabled by viewModel.autoSyncEnabled.collectAsStateWithLifecycle()
    val isPinLockEnabled by viewModel.isPinLockEnabled.collectAsStateWithLifecycle()

    // Null means there is nothing to show; the effects below turn each non-null value into a
    // single snackbar.
    val syncMessage by viewModel.syncMessage.collectAsStateWithLifecycle()
    val zipOperationMessage by viewModel.zipOperationMessage.collectAsStateWithLifecycle()

    // Dialogs states
    var showCloudSyncDialog by remember { mutableStateOf(false) }
    // Plain remember rather than rememberSaveable, so every dialog flag returns to false when the
    // activity is recreated.
    var showNewFolderDialog by remember { mutableStateOf(false) }
    var showNewTagDialog by remember { mutableStateOf(false) }
    var showAiAssistantDialog by remember { mutableStateOf(false) }

    // SAF ZIP Picker Launcher
    val cloudZipPicker = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument(),
        onResult = { uri ->
            if (uri != null) {
                // A null uri, such as when the picker is cancelled, imports nothing; the
                // completion callback's argument is ignored here.
                viewModel.importFromZipUri(uri) { _ -> }
            }
        }
    )

    // Listen for snackbar events
    LaunchedEffect(syncMessage) {
        // The effect restarts whenever the message changes. showSnackbar suspends until the
        // snackbar ends, and only then is the message dismissed. If a new message arrives first,
        // the running effect is cancelled and the new one takes over.
        syncMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.dismissSyncMessage()
        }
    }

    // Shares the host with sync messages; the host shows one snackbar at a time, so a ZIP message
    // waits while a sync message is on screen.
    LaunchedEffect(zipOperationMessage) {
        zipOperationMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.dismissZipMessage()
        }
    }

    // Clean system Back Handler:
    // Intercept back when drawer is open OR when not on the Main screen
    BackHandler(enabled = drawerState.isOpen || currentScreen !is Screen.Main) {
        // Checking the drawer first means one back press on a non-main screen with the drawer open
        // only closes the drawer; a second press then navigates.
        if (drawerState.isOpen) {
            coroutineScope.launch { drawerState.close() }
        } else if (currentScreen !is Screen.Main) {
            // There is no back stack here: every non-main screen, including the editor and premium
            // modal, returns straight to Main.
            viewModel.navigateTo(Screen.Main)
        }
    }

    // Drawer is only swipeable (gesture-enabled) on the main screen
    val isGestureEnabled = currentScreen is Screen.Main

    // With gestures off on other screens, the drawer can only be opened through onOpenDrawer,
    // which only the main screen receives.
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = isGestureEnabled,
        drawerContent = {
            ModalDrawerSheet {
                // Every action closes the drawer. Because close is launched asynchronously, its
                // place before or after the view model call does not change what ends up selected.
                // Choosing all notes clears both the folder and the tag filter.
                InkpadDrawerContent(
                    userEmail = userEmail,
                    isLoggedIn = isLoggedIn,
                    allNotesCount = allActiveNotes.size,
                    trashNotesCount = trashNotes.size,
                    folders = folders,
                    tags = tags,
                    selectedFolderId = selectedFolderId,
                    selectedTag = selectedTag,
                    theme = theme,
                    strings = strings,
                    onSelectAllNotes = {
                        viewModel.selectFolder(null)
                        viewModel.selectTag(null)
                        coroutineScope.launch { drawerState.close() }
                    },
                    onSelectTrash = {
                        coroutineScope.launch { drawerState.close() }
                        viewModel.navigateTo(Screen.Trash)
                    },
                    onSelectFolder = { folderId ->
                        viewModel.selectFolder(folderId)
                        coroutineScope.launch { drawerState.close() }
                    },
                    onSelectTag = { tagName ->
                        viewModel.selectTag(tagName)
                        coroutineScope.launch { drawerState.close() }
                    },
                    onAddFolder = {
                        coroutineScope.launch { drawerState.close() }
                        showNewFolderDialog = true
                    },
                    onAddTag = {
                        coroutineScope.launch { drawerState.close() }
                        showNewTagDialog = true
                    },
                    onOpenThemes = {
                        coroutineScope.launch { drawerState.close() }
                        viewModel.navigateTo(Screen.Themes)
                    },
                    onOpenSettings = {
                        coroutineScope.launch { drawerState.close() }
                        viewModel.navigateTo(Screen.Settings)
                    },
                    onOpenCloudSync = {
                        coroutineScope.launch { drawerState.close() }
                        showCloudSyncDialog = true
                    },
                    onOpenPremium = {
                        coroutineScope.launch { drawerState.close() }
                        viewModel.navigateTo(Screen.PremiumModal)
                    }
                )
            }
        }
    ) {
        // Wraps every routed screen so snackbars from either message flow can appear over any of
        // them.
        Scaffold(
            snackbarHost = { SnackbarHost(snackbarHostState) },
            modifier = Modifier.fillMaxSize()
        ) { _ ->
            // Screen navigation routing
            when (val screen = currentScreen) {
                is Screen.Main -> {
                    // The list reflects the folder, tag and search filters held in the view model.
                    // Clearing filters resets the folder and the tag but leaves the search query
                    // unchanged.
                    MainNotesScreen(
                        notes = notes,
                        folders = folders,
                        selectedFolderId = selectedFolderId,
                        selectedTag = selectedTag,
                        searchQuery = searchQuery,
                        theme = theme,
                        strings = strings,
                        isSyncing = isSyncing,
                        showLastModified = showLastModified,
                        showContentPreview = showContentPreview,
                        onOpenDrawer = { coroutineScope.launch { drawerState.open() } },
                        onSearchQueryChange = { viewModel.setSearchQuery(it) },
                        onNoteClick = { viewModel.openNote(it) },
                        onCreateNewNote = { viewModel.createNewNote(it) },
                        onPinToggle = { viewModel.togglePin(it) },
                        onDeleteToTrash = { viewModel.moveToTrash(it) },
                        onDuplicateNote = { viewModel.duplicateNote(it) },
                        onMoveNoteToFolder = { note, folderId -> viewModel.moveNoteToFolder(note, folderId) },
                        onClearFilters = {
                            viewModel.selectFolder(null)
                            viewModel.selectTag(null)
                        },
                        onOpenAiAssistant = { showAiAssistantDialog = true },
                        onOpenCloudSync = { showCloudSyncDialog = true },
                        onOpenThemes = { viewModel.navigateTo(Screen.Themes) },
                        onOpenSettings = { viewModel.navigateTo(Screen.Settings) },
                        onMoveMultipleToTrash = { viewModel.moveMultipleNotesToTrash(it) }
                    )
                }
                is Screen.Editor -> {
                    // Typesafely check if active note exists
                    val editedNote = activeNote
                    // The local copy lets the compiler smart-cast the delegated state to non-null;
                    // reading activeNote twice could not be smart-cast.
                    if (editedNote != null) {
                        // Saving goes through saveActiveNote, which takes only the edited fields,
                        // while pin, trash, duplicate and folder actions take the note passed in.
                        NoteEditorScreen(
                            note = editedNote,
                            folders = folders,
                            tags = tags,
                            theme = theme,
                            font = font,
                            fontSize = fontSize,
                            linedPaperEnabled = linedPaperEnabled,
                            strikethroughEnabled = strikethroughEnabled,
                            strings = strings,
                            currentLanguage = language,
                            aiAssistant = viewModel.aiAssistant,
                            onBack = { viewModel.navigateTo(Screen.Main) },
                            onSaveNote = { title, text, items ->
                                viewModel.saveActiveNote(title, text, items)
                            },
                            onTogglePin = { viewModel.togglePin(it) },
                            onMoveToTrash = { viewModel.moveToTrash(it) },
                            onDuplicate = { viewModel.duplicateNote(it) },
                            onMoveToFolder = { note, folderId -> viewModel.moveNoteToFolder(note, folderId) },
                            onSetTag = { note, tag -> viewModel.setNoteTag(note, tag ?: "") }
                        )
                    }
                }
                is Screen.Settings -> {
                    // The ZIP export and import results are dropped here, as are the Downloads
                    // export's callback values, so any feedback must come from the view model's
                    // message flows.
                    SettingsScreen(
                        theme = theme,
                        font = font,
                        fontSize = fontSize,
                        linedPaperEnabled = linedPaperEnabled,
                        strikethroughEnabled = strikethroughEnabled,
                        showLastModified = showLastModified,
                        showContentPreview = showContentPreview,
                        autoSyncEnabled = autoSyncEnabled,
                        isPinLockEnabled = isPinLockEnabled,
                        userEmail = userEmail,
                        isLoggedIn = isLoggedIn,
                        lastSyncTime = lastSyncTime,
                        strings = strings,
                        language = language,
                        onBack = { viewModel.navigateTo(Screen.Main) },
                        onOpenThemes = { viewModel.navigateTo(Screen.Themes) },
                        onOpenPremium = { viewModel.navigateTo(Screen.PremiumModal) },
                        onOpenCloudSync = { showCloudSyncDialog = true },
                        onSyncNow = { viewModel.syncNow() },
                        onAutoSyncToggle = { viewModel.setAutoSync(it) },
                        onLinedPaperToggle = { viewModel.setLinedPaper(it) },
                        onStrikethroughToggle = { viewModel.setStrikethrough(it) },
                        onShowLastModifiedToggle = { viewModel.setShowLastModified(it) },
                        onShowContentPreviewToggle = { viewModel.setShowContentPreview(it) },
                        onFontChange = { viewModel.setFont(it) },
                        onFontSizeChange = { viewModel.setFontSize(it) },
                        onLanguageChange = { viewModel.setLanguage(it) },
                        onPinLockToggle = { viewModel.setPinLock(it) },
                        onExportNowDownloads = { viewModel.exportToDownloads { _, _ -> } },
                        onExportZipSaf = { viewModel.exportToUri(it) { _ -> } },
                        onImportZipSaf = { viewModel.importFromZipUri(it) { _ -> } }
                    )
                }
                is Screen.Themes -> {
                    // Selecting a theme updates the view model's theme, which every screen and the
                    // drawer read on their next recomposition.
                    ThemeSelectorScreen(
                        currentTheme = theme,
                        strings = strings,
                        onBack = { viewModel.navigateTo(Screen.Main) },
                        onThemeSelect = { viewModel.setTheme(it) }
                    )
                }
                is Screen.PremiumModal -> {
                    // Drawn as a routed screen rather than an overlay, so dismissing it navigates
                    // to Main regardless of which screen opened it.
                    PremiumModal(
                        theme = theme,
                        strings = strings,
                        onDismiss = { viewModel.navigateTo(Screen.Main) }
                    )
                }
                is Screen.Trash -> {
                    // Restore, permanent delete and empty trash all act through the view model;
                    // the list updates when trashNotes emits again.
                    TrashScreen(
                        trashNotes = trashNotes,
                        theme = theme,
                        strings = strings,
                        onBack = { viewModel.navigateTo(Screen.Main) },
                        onRestoreNote = { viewModel.restoreNote(it) },
                        onDeletePermanent = { viewModel.deletePermanently(it) },
                        onEmptyTrash = { viewModel.emptyTrash() }
                    )
                }
            }
        }
    }

    // Handle Overlay Dialogs:
    if (showCloudSyncDialog) {
        CloudSyncDialog(
            userEmail = userEmail,
            isLoggedIn = isLoggedIn,
            lastSyncTime = lastSyncTime,
            isSyncing = isSyncing,
            strings = strings,
            onLoginEmail = { viewModel.loginWithEmail(it) },
            onLogoutAll = { viewModel.logoutAndResetApp() },
            onSyncNow = { viewModel.syncNow() },
            onImportZipSaf = {
                cloudZipPicker.launch(arrayOf(
                    "application/zip",
                    "application/x-zip-compressed",
                    "application/octet-stream",
                    "*/*"
                ))
            },
            onDismiss = { showCloudSyncDialog = false }
        )
    }

    // The flag is cleared only through onDismiss; onAdd just creates the folder.
    if (showNewFolderDialog) {
        NewFolderDialog(
            strings = strings,
            onDismiss = { showNewFolderDialog = false },
            onAdd = { viewModel.createFolder(it) }
        )
    }

    // The tag is created from the name and color the dialog supplies; closing again depends only
    // on onDismiss.
    if (showNewTagDialog) {
        NewTagDialog(
            strings = strings,
            onDismiss = { showNewTagDialog = false },
            onAdd = { name, color -> viewModel.createTag(name, color) }
        )
    }

    // The input text is rebuilt on each recomposition while the dialog is open. Two shown notes
    // titled A and B with contents x and y give "A: x" and "B: y" on separate lines; a note whose
    // content has line breaks spans several lines.
    if (showAiAssistantDialog) {
        val notesListString = notes.joinToString("\n") { "${it.title}: ${it.content}" }
        // The summary goes into the new note as createNewNote inserts it, so the note that was
        // open before is left as it was. The title is a fixed string, whatever the language
        // setting is.
        AiAssistantDialog(
            targetText = notesListString,
            strings = strings,
            currentLanguage = language,
            aiAssistant = viewModel.aiAssistant,
            onInsertResponse = { sum ->
                // Create a brand new quick note with this summary!
                viewModel.createNewNote(false, "AI Notu", sum)
            },
            onReplaceContent = { _ -> },
            onDismiss = { showAiAssistantDialog = false }
        )
    }
}
