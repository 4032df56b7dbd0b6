/*
 * Holds the app's screen state as StateFlows and turns user actions into Room DAO writes,
 * SharedPreferences edits and cloud backups. Each piece of state lives in a private
 * MutableStateFlow and is exposed read-only: the screen, the open note, the filters, the
 * appearance settings, the PIN lock and the sync status. The DAO flows and the search and filter
 * flows feed displayedNotes through combine. Most note, folder and tag changes write to the
 * database inside viewModelScope and then call triggerCloudBackup when auto-sync is on. That call
 * uploads a full snapshot of notes, folders, tags and settings, but only while logged in.
 * loginWithEmail either uploads the local data, replaces the seeded data with the cloud copy, or
 * merges by note title, and then applies the backed-up settings.
 */
package com.example.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.ai.InkpadAiAssistant
import com.example.data.cloud.BackupFileManager
import com.example.data.cloud.CloudSyncManager
import com.example.data.cloud.InkpadZipManager
import com.example.data.cloud.ZipImportResult
import com.example.data.local.AppDatabase
import com.example.data.model.ChecklistItem
import com.example.data.model.ChecklistJsonConverter
import com.example.data.model.FolderEntity
import com.example.data.model.NoteEntity
import com.example.data.model.TagEntity
import com.example.localization.AppLanguage
import com.example.localization.LocalizationManager
import com.example.localization.Strings
import com.example.ui.theme.InkpadFont
import com.example.ui.theme.InkpadThemeId
import com.example.ui.theme.InkpadThemes
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Extends AndroidViewModel so getApplication() can supply the Context that the ZIP export and
 * import methods need. Every coroutine here runs in viewModelScope, so pending work is cancelled
 * when the ViewModel is cleared.
 */
class InkpadViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * db itself is kept, not only its DAOs, because wipeLocalDatabase and importFromZipBytes take
     * the database object.
     */
    private val db = AppDatabase.getDatabase(application)
    private val noteDao = db.noteDao()
    private val folderDao = db.folderDao()
    private val tagDao = db.tagDao()
    private val cloudManager = CloudSyncManager(application)
    /**
     * Holds theme, font, font size, lined paper, strikethrough, language and the two display
     * toggles. Auto-sync, login state, email and last sync time are read through cloudManager
     * instead.
     */
    private val appPrefs = application.getSharedPreferences("smartnotes_prefs", Context.MODE_PRIVATE)

    // AI Assistant Instance
    val aiAssistant = InkpadAiAssistant()

    // --- Navigasyon & Aktif Durum ---
    private val _currentScreen = MutableStateFlow<Screen>(Screen.Main)
    val currentScreen = _currentScreen.asStateFlow()

    private val _activeNote = MutableStateFlow<NoteEntity?>(null)
    /**
     * This is the editor's working copy. saveActiveNote copies it and writes it back, so it must
     * first be set by openNote or createNewNote; while it is null, saveActiveNote returns without
     * saving.
     */
    val activeNote = _activeNote.asStateFlow()

    // --- Dil & Ayarlar (Settings) ---
    private val _language = MutableStateFlow(AppLanguage.values().find { it.code == appPrefs.getString("language", null) } ?: AppLanguage.TR)
    /**
     * A missing or unrecognised stored code falls back to TR. For example, a stored value that
     * matches no AppLanguage.code starts the app in Turkish.
     */
    val language = _language.asStateFlow()

    /**
     * The flow built from language is collected eagerly from construction, so strings.value is
     * current when the sync paths read messages from it. LocalizationManager.turkish is only the
     * value before the first emission.
     */
    val strings: StateFlow<Strings> = LanguageStringsFlow(language)
        .stateIn(viewModelScope, SharingStarted.Eagerly, LocalizationManager.turkish)

    // --- Cloud Backup (JSON Yedekleme) ---
    private val _userEmail = MutableStateFlow(cloudManager.getCurrentEmail() ?: "")
    /**
     * Holds the empty string when cloudManager has no email, so the field is never null.
     */
    val userEmail = _userEmail.asStateFlow()

    /**
     * Being logged in requires both the stored flag and a non-blank email. A flag left true with
     * no email therefore starts logged out.
     */
    private val _isLoggedIn = MutableStateFlow(cloudManager.isLoggedIn() && !cloudManager.getCurrentEmail().isNullOrBlank())
    val isLoggedIn = _isLoggedIn.asStateFlow()

    private val _isSyncing = MutableStateFlow(false)
    val isSyncing = _isSyncing.asStateFlow()

    /**
     * Starts from cloudManager, but only syncNow writes the time back there; the login paths
     * update just this flow.
     */
    private val _lastSyncTime = MutableStateFlow(cloudManager.getLastSyncTime())
    val lastSyncTime = _lastSyncTime.asStateFlow()

    private val _autoSyncEnabled = MutableStateFlow(cloudManager.getAutoSyncEnabled())
    val autoSyncEnabled = _autoSyncEnabled.asStateFlow()

    private val _syncMessage = MutableStateFlow<String?>(null)
    /**
     * null means no message is pending; dismissSyncMessage resets it to null after a message has
     * been set.
     */
    val syncMessage = _syncMessage.asStateFlow()

    // --- Görsel Tema ve Tasarım Ayarları (SharedPreferences Destekli) ---
    private val _currentTheme = MutableStateFlow(
        try {
            // SharedPreferences.getString has a nullable return type even when a default is
            // passed, hence the elvis fallback.
            val themeName = appPrefs.getString("selected_theme", InkpadThemeId.BLUE.name) ?: InkpadThemeId.BLUE.name
            // valueOf throws for a stored name that is not an InkpadThemeId, and the catch turns
            // that into the blue theme.
            InkpadThemes.getTheme(InkpadThemeId.valueOf(themeName))
        } catch (e: Exception) {
            InkpadThemes.blue
        }
    )
    val currentTheme = _currentTheme.asStateFlow()

    /**
     * An unknown or missing font name falls back to ROBOTO, the same way the language falls back
     * to TR.
     */
    private val _currentFont = MutableStateFlow(InkpadFont.values().find { it.name == appPrefs.getString("font", null) } ?: InkpadFont.ROBOTO)
    val currentFont = _currentFont.asStateFlow()

    private val _fontSize = MutableStateFlow(appPrefs.getFloat("font_size", 22f))
    val fontSize = _fontSize.asStateFlow()

    private val _linedPaperEnabled = MutableStateFlow(appPrefs.getBoolean("lined_paper", true))
    val linedPaperEnabled = _linedPaperEnabled.asStateFlow()

    private val _strikethroughEnabled = MutableStateFlow(appPrefs.getBoolean("strikethrough", true))
    val strikethroughEnabled = _strikethroughEnabled.asStateFlow()

    /** Notlarda "son değişiklik" zaman etiketinin gösterilip gösterilmeyeceği */
    private val _showLastModified = MutableStateFlow(appPrefs.getBoolean("show_last_modified", true))
    val showLastModified = _showLastModified.asStateFlow()

    /** Ana liste ekranında not metninin özet/önizleme satırı gösterilsin mi? */
    private val _showContentPreview = MutableStateFlow(appPrefs.getBoolean("show_content_preview", true))
    val showContentPreview = _showContentPreview.asStateFlow()

    // --- Güvenlik (PIN Lock) ---
    private val _pinCode = MutableStateFlow("1234")
    /**
     * The PIN state lives only in these flows and is never read from or written to prefs. Each new
     * ViewModel therefore starts with the lock disabled and the app unlocked.
     */
    val pinCode = _pinCode.asStateFlow()

    private val _isPinLockEnabled = MutableStateFlow(false)
    val isPinLockEnabled = _isPinLockEnabled.asStateFlow()

    private val _isAppLocked = MutableStateFlow(false)
    val isAppLocked = _isAppLocked.asStateFlow()

    // --- Sıralama ve Filtreleme Durumları ---
    private val _searchQuery = MutableStateFlow("")
    val searchQuery = _searchQuery.asStateFlow()

    private val _selectedFolderId = MutableStateFlow<Long?>(null) // null means "All Notes"
    val selectedFolderId = _selectedFolderId.asStateFlow()

    private val _selectedTag = MutableStateFlow<String?>(null) // null means "All Tags"
    val selectedTag = _selectedTag.asStateFlow()

    // --- SQLite Canlı Flow Kaynakları ---
    val allActiveNotes = noteDao.getAllActiveNotes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    /**
     * WhileSubscribed(5000) keeps each DAO query running for five seconds after the last collector
     * leaves, so a quick configuration change reuses it. Until the first emission each flow holds
     * emptyList().
     */
    val trashNotes = noteDao.getTrashNotes().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val allFolders = folderDao.getAllFolders().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val allTags = tagDao.getAllTags().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Liste Ekranı için Dinamik Filtrelenmiş Notlar Listesi
    val displayedNotes: StateFlow<List<NoteEntity>> = combine(
        allActiveNotes,
        searchQuery,
        selectedFolderId,
        selectedTag
    ) { notes, query, folderId, tag ->
        displayedNotes(notes, query, folderId, tag)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Property initialisers and init blocks run in source order, so _isLoggedIn and _userEmail are
     * already set when seeding reads them.
     */
    init {
        seedInitialDataIfEmpty()
    }

    // --- EYLEMLER (ACTIONS) ---

    fun navigateTo(screen: Screen) {
        // Only the screen changes; _activeNote and the filters are left as they are.
        _currentScreen.value = screen
    }

    fun openNote(noteId: Long) {
        viewModelScope.launch {
            // The screen switches only after the lookup finishes, so the editor appears with
            // _activeNote already set to whatever getNoteById returned.
            val note = noteDao.getNoteById(noteId)
            _activeNote.value = note
            _currentScreen.value = Screen.Editor(noteId)
        }
    }

    /** Creates a fresh empty note OR checklist and opens it in the editor. */
    fun createNewNote(isChecklist: Boolean = false, title: String? = null, content: String = "") {
        viewModelScope.launch {
            // This `when` has no else branch, so adding an AppLanguage value will not compile until it has
            // a title here.
            val defaultTitle = when (_language.value) {
                AppLanguage.TR -> if (isChecklist) "Yeni Liste" else "Yeni Not"
                AppLanguage.EN -> if (isChecklist) "New Checklist" else "New Note"
                AppLanguage.DE -> if (isChecklist) "Neue Checkliste" else "Neue Notiz"
                AppLanguage.FR -> if (isChecklist) "Nouvelle liste" else "Nouvelle note"
            }
            // A checklist starts with one blank unchecked item; a plain note stores the JSON of an empty
            // list.
            val emptyChecklist = if (isChecklist) listOf(ChecklistItem(text = "", isChecked = false)) else emptyList()
            // The new note takes the current folder and tag filter, so it stays visible in the
            // filtered list. With no tag filter, tags is the empty string; with "All Notes"
            // selected, folderId is null.
            val newNote = NoteEntity(
                title = title ?: defaultTitle,
                content = content,
                isChecklist = isChecklist,
                checklistJson = ChecklistJsonConverter.toJson(emptyChecklist),
                folderId = _selectedFolderId.value,
                tags = _selectedTag.value ?: ""
            )
            val id = noteDao.insertNote(newNote)
            // The note is read back by the id returned from insert, so the active note carries that id
            // rather than newNote's.
            val inserted = noteDao.getNoteById(id)
            _activeNote.value = inserted
            _currentScreen.value = Screen.Editor(id)
            // triggerCloudBackup launches its own coroutine, so this coroutine finishes without
            // waiting for the upload.
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    /**
     * The flow is updated synchronously, before the database write, so the editor sees the edit at
     * once. The DAO update and the backup run afterwards in a coroutine.
     */
    fun saveActiveNote(title: String, content: String, checklistItems: List<ChecklistItem>? = null) {
        val currentNote = _activeNote.value ?: return
        val newChecklistJson = if (checklistItems != null) {
            // The elvis implies toJson can return null; in that case the note keeps its previous
            // checklist JSON.
            ChecklistJsonConverter.toJson(checklistItems) ?: currentNote.checklistJson
        } else {
            currentNote.checklistJson
        }

        // isChecklist is decided by whether items were passed. Calling with null turns a checklist
        // note into a plain note but keeps its old checklistJson, so passing items again restores
        // checklist mode.
        val updated = currentNote.copy(
            title = title,
            content = content,
            isChecklist = checklistItems != null,
            checklistJson = newChecklistJson,
            updatedAt = System.currentTimeMillis()
        )
        _activeNote.value = updated
        viewModelScope.launch {
            noteDao.updateNote(updated)
            // Trigger Cloud Backup automatically on save
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    fun togglePin(note: NoteEntity) {
        viewModelScope.launch {
            // Pinning also bumps updatedAt, and the row is saved before any backup starts.
            val updatedNote = note.copy(
                isPinned = !note.isPinned,
                updatedAt = System.currentTimeMillis()
            )
            noteDao.updateNote(updatedNote)
            // _activeNote is overwritten with this note even when a different note is open, as
            // moveNoteToFolder and setNoteTag also do.
            _activeNote.value = updatedNote
            
            // Back up the change right away when auto-sync is on
            if (_autoSyncEnabled.value) {
                triggerCloudBackup()
            }
        }
    }

    /**
     * Notu doğrudan silmez; çöp kutusuna gönderir.
     */
    fun moveToTrash(note: NoteEntity) {
        viewModelScope.launch {
            // Trashing also unpins the note, and restoreNote does not pin it again.
            val updated = note.copy(isDeleted = true, isPinned = false, updatedAt = System.currentTimeMillis())
            noteDao.updateNote(updated)
            // Only the screen changes; _activeNote still holds the trashed note.
            if (_activeNote.value?.id == note.id) {
                _currentScreen.value = Screen.Main
            }
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    /**
     * Çoklu notları çöp kutusuna taşır.
     */
    fun moveMultipleNotesToTrash(noteIds: Set<Long>) {
        // An empty set returns before launching, so no DAO call and no backup happen.
        if (noteIds.isEmpty()) return
        viewModelScope.launch {
            // Unlike moveToTrash, no copy with isPinned = false or a new updatedAt is built here;
            // the ids go straight to the DAO as a list.
            noteDao.moveNotesToTrash(noteIds.toList())
            // Aktif not silindiyse editörden çık
            if (_activeNote.value?.id in noteIds) _currentScreen.value = Screen.Main
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    /**
     * Seçilen notları kalıcı olarak siler.
     */
    fun deleteMultipleNotesPermanently(noteIds: Set<Long>) {
        if (noteIds.isEmpty()) return
        viewModelScope.launch {
            // Neither the screen nor _activeNote is touched, even when the open note is among the
            // deleted ids.
            noteDao.deleteNotesPermanently(noteIds.toList())
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    /** Çöp kutusundan notu geri yükler. */
    fun restoreNote(note: NoteEntity) {
        viewModelScope.launch {
            // Only isDeleted and updatedAt change, so a pin cleared by trashing stays cleared.
            val updated = note.copy(isDeleted = false, updatedAt = System.currentTimeMillis())
            noteDao.updateNote(updated)
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    /** Notu kalıcı olarak siler. */
    fun deletePermanently(note: NoteEntity) {
        viewModelScope.launch {
            // Deletes by entity, so the row is matched through the passed note rather than by a
            // bare id.
            noteDao.deleteNote(note)
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    /** Çöp kutusunu tamamen boşaltır. */
    fun emptyTrash() {
        viewModelScope.launch {
            noteDao.emptyTrash()
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    /** Duplicates an existing note with a new id. */
    fun duplicateNote(note: NoteEntity) {
        viewModelScope.launch {
            // Only the id and both timestamps are reset; folder, tag, pin and checklist carry over.
            val duplicate = note.copy(
                id = 0,
                title = "${note.title} (Kopya)",
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
            // The returned id is not used, so the copy is not opened; it appears through
            // allActiveNotes.
            noteDao.insertNote(duplicate)
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    fun moveNoteToFolder(note: NoteEntity, folderId: Long?) {
        viewModelScope.launch {
            val updated = note.copy(folderId = folderId, updatedAt = System.currentTimeMillis())
            noteDao.updateNote(updated)
            // The active note is set every time, even when `note` was not the open one.
            _activeNote.value = updated
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    fun setNoteTag(note: NoteEntity, tagName: String) {
        viewModelScope.launch {
            // tagName is stored as given; displayedNotes matches tags ignoring case.
            val updated = note.copy(tags = tagName, updatedAt = System.currentTimeMillis())
            noteDao.updateNote(updated)
            _activeNote.value = updated
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    // --- Klasör CRUD ---
    fun createFolder(name: String) {
        // Blank names are dropped and other names are trimmed, so "  Work " is stored as "Work".
        if (name.isBlank()) return
        viewModelScope.launch {
            folderDao.insertFolder(FolderEntity(name = name.trim()))
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    fun deleteFolder(folder: FolderEntity) {
        viewModelScope.launch {
            folderDao.deleteFolder(folder)
            // Clearing the filter when its folder is deleted keeps displayedNotes from filtering
            // on a folder id that no longer exists.
            if (_selectedFolderId.value == folder.id) _selectedFolderId.value = null
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    // --- Etiket CRUD ---
    fun createTag(name: String, colorHex: String) {
        if (name.isBlank()) return
        viewModelScope.launch {
            // The colour string is stored as given; no format is checked here.
            tagDao.insertTag(TagEntity(name = name.trim(), color = colorHex))
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    fun deleteTag(tag: TagEntity) {
        viewModelScope.launch {
            tagDao.deleteTag(tag)
            // Clears the tag filter when the filtered tag is deleted. The match is exact on name,
            // so a filter that differs only in case is kept.
            if (_selectedTag.value == tag.name) _selectedTag.value = null
            if (_autoSyncEnabled.value) triggerCloudBackup()
        }
    }

    /**
     * The folder and tag filters exclude each other: choosing one clears the other and returns to
     * the main list.
     */
    fun selectFolder(folderId: Long?) {
        _selectedFolderId.value = folderId
        _selectedTag.value = null
        _currentScreen.value = Screen.Main
    }

    fun selectTag(tagName: String?) {
        _selectedTag.value = tagName
        _selectedFolderId.value = null
        _currentScreen.value = Screen.Main
    }

    fun setSearchQuery(query: String) {
        // Each new value re-runs the displayedNotes combine with the current notes and filters.
        _searchQuery.value = query
    }

    // --- Ayar Modifikasyonları ---
    fun setTheme(themeId: InkpadThemeId) {
        // apply() updates the in-memory prefs at once and writes to disk asynchronously, so the
        // new theme is readable right away.
        appPrefs.edit().putString("selected_theme", themeId.name).apply()
        _currentTheme.value = InkpadThemes.getTheme(themeId)
        // Settings changes start a backup whenever the user is logged in, without checking
        // _autoSyncEnabled, because triggerCloudBackup checks only login.
        triggerCloudBackup()
    }

    fun setFont(font: InkpadFont) {
        _currentFont.value = font
        appPrefs.edit().putString("font", font.name).apply()
        triggerCloudBackup()
    }

    fun setFontSize(size: Float) {
        _fontSize.value = size
        appPrefs.edit().putFloat("font_size", size).apply()
        triggerCloudBackup()
    }

    fun setLinedPaper(enabled: Boolean) {
        _linedPaperEnabled.value = enabled
        appPrefs.edit().putBoolean("lined_paper", enabled).apply()
        triggerCloudBackup()
    }

    fun setStrikethrough(enabled: Boolean) {
        _strikethroughEnabled.value = enabled
        appPrefs.edit().putBoolean("strikethrough", enabled).apply()
        triggerCloudBackup()
    }

    /**
     * These two display toggles are not part of the backupToCloud arguments, so neither setter
     * starts a backup.
     */
    fun setShowLastModified(enabled: Boolean) {
        _showLastModified.value = enabled
        appPrefs.edit().putBoolean("show_last_modified", enabled).apply()
    }

    fun setShowContentPreview(enabled: Boolean) {
        _showContentPreview.value = enabled
        appPrefs.edit().putBoolean("show_content_preview", enabled).apply()
    }

    fun setLanguage(lang: AppLanguage) {
        // The strings flow built at construction follows this change, and later backups send
        // lang.code.
        _language.value = lang
        appPrefs.edit().putString("language", lang.code).apply()
        triggerCloudBackup()
    }

    fun setAutoSync(enabled: Boolean) {
        _autoSyncEnabled.value = enabled
        // Stored through cloudManager rather than appPrefs. Turning it on does not start an upload
        // by itself.
        cloudManager.setAutoSyncEnabled(enabled)
    }

    /**
     * Enabling locks the app at once and disabling unlocks it. The code replaces the PIN in both
     * cases, so disabling without a code resets the PIN to the parameter default.
     */
    fun setPinLock(enabled: Boolean, code: String = "1234") {
        _isPinLockEnabled.value = enabled
        _pinCode.value = code
        _isAppLocked.value = enabled
    }

    fun unlockApp(enteredPin: String): Boolean {
        // The comparison is an exact string match. A wrong PIN leaves the lock state unchanged and
        // returns false.
        if (enteredPin == _pinCode.value) {
            _isAppLocked.value = false
            return true
        }
        return false
    }

    // --- E-Posta Bulut Yedekleme ve Senkronizasyon ---
    fun loginWithEmail(email: String) {
        val cleanEmail = email.trim()
        // The email is trimmed first, so input that is only whitespace is rejected before any
        // state changes.
        if (cleanEmail.isBlank()) return

        viewModelScope.launch {
            // The login flags are set before the cloud lookup, so triggerCloudBackup calls made
            // elsewhere during the restore already see a logged-in user.
            _isSyncing.value = true
            _userEmail.value = cleanEmail
            cloudManager.setCurrentEmail(cleanEmail)
            cloudManager.setLoggedIn(true)
            _isLoggedIn.value = true

            // 1. Yerel veritabanında şu anki notlar nelerdir? (Örn: Seed edilmiş sahte notlar mı?)
            val localNotes = noteDao.getAllNotesDirect()
            
            // 2. Bulutta bu e-postaya ait bir yedek var mı?
            val cloudBackup = cloudManager.getCloudBackup(cleanEmail)

            if (cloudBackup == null) {
                // Daha önce hiç yedeği yok. Yerel notları buluta aktar.
                val notes = noteDao.getAllNotesDirect()
                val folders = folderDao.getAllFoldersDirect()
                val tags = tagDao.getAllTagsDirect()
                cloudManager.backupToCloud(
                    cleanEmail, notes, folders, tags,
                    _currentTheme.value.id.name, _currentFont.value.name, _fontSize.value,
                    _linedPaperEnabled.value, _strikethroughEnabled.value, _language.value.code
                )
                _lastSyncTime.value = System.currentTimeMillis()
                // The message is stored as a resolved String, in the language that is current when
                // the upload finishes.
                _syncMessage.value = strings.value.backupSuccess
            } else {
                // Bulutta yedek mevcut! Yerel DB ile birleştir (merge) veya uygulamayı taze yükleme gibi sıfırla
                // Yerel veritabanında yalnızca seedInitialDataIfEmpty'nin yazdığı varsayılan notlar varsa temizleyip yedeği geri yükleyelim:
                val seedTitles = setOf("FOX", "CK Akdeniz Elektrik Faturası", "Selim Abi Alınan", "Medikamentenliste", "Yapılacaklar Listesi", "Telefonrechnung Juni 2025", "2024-25-26 Privat", "Elif & Kerem - Ev")
                // Local data counts as fresh only if it has at most as many notes as there are
                // seed titles (eight) and every title is one of them. The eight seeded notes give
                // true, but seven seeded notes plus one user note give false. all() on an empty
                // list is true.
                val isFreshStart = localNotes.size <= seedTitles.size && localNotes.all { it.title in seedTitles }
                
                if (isFreshStart || localNotes.isEmpty()) {
                    // Sıfırdan yükleme gibi davran, varsayılanları temizle ve buluttakini çek
                    cloudManager.wipeLocalDatabase(db)
                    noteDao.insertAll(cloudBackup.notes)
                    folderDao.insertAll(cloudBackup.folders)
                    tagDao.insertAll(cloudBackup.tags)
                } else {
                    // Yerelde kullanıcının kendi notları var. Birleştirelim:
                    // Bulutta olup yerelde olmayan varsa onları ekleyelim
                    val localTitles = localNotes.map { it.title.trim().lowercase() }.toSet()
                    // The merge key is the trimmed, lower-cased title. A cloud note titled "
                    // Shopping " is skipped when a local note is titled "shopping", even if their
                    // contents differ.
                    val notesToImport = cloudBackup.notes.filterNot { localTitles.contains(it.title.trim().lowercase()) }
                    if (notesToImport.isNotEmpty()) {
                        noteDao.insertAll(notesToImport)
                    }
                    // Etiket ve klasörleri de birleştir
                    folderDao.insertAll(cloudBackup.folders)
                    // Folders and tags are inserted whole, without the title filter that was
                    // applied to notes.
                    tagDao.insertAll(cloudBackup.tags)
                    
                    // Güncel birleşik durumu hemen buluta tekrar gönder
                    val mergedNotes = noteDao.getAllNotesDirect()
                    // The merged state is read back after the inserts, so the upload contains both
                    // the local rows and the imported rows.
                    val mergedFolders = folderDao.getAllFoldersDirect()
                    val mergedTags = tagDao.getAllTagsDirect()
                    cloudManager.backupToCloud(
                        cleanEmail, mergedNotes, mergedFolders, mergedTags,
                        _currentTheme.value.id.name, _currentFont.value.name, _fontSize.value,
                        _linedPaperEnabled.value, _strikethroughEnabled.value, _language.value.code
                    )
                }

                // Buluttaki ayar tercihlerini de yükle
                try {
                    // The cloud settings are applied only when a backup exists. A themeId or
                    // fontName that is not an enum constant keeps the current value through the
                    // empty catch.
                    val savedTheme = InkpadThemeId.valueOf(cloudBackup.themeId)
                    _currentTheme.value = InkpadThemes.getTheme(savedTheme)
                } catch (e: Exception) {}
                
                try {
                    _currentFont.value = InkpadFont.valueOf(cloudBackup.fontName)
                } catch (e: Exception) {}
                
                // In the merge branch, the upload above has already sent the local settings; the
                // cloud settings then overwrite them on this device.
                _fontSize.value = cloudBackup.fontSize
                _linedPaperEnabled.value = cloudBackup.linedPaper
                _strikethroughEnabled.value = cloudBackup.strikethrough
                
                // An unrecognised language code falls back to TR here, as it does at construction.
                val restoredLang = AppLanguage.values().find { it.code == cloudBackup.languageCode } ?: AppLanguage.TR
                _language.value = restoredLang
                // The restored settings are kept in prefs too, so a restart keeps them.
                appPrefs.edit().putString("selected_theme", _currentTheme.value.id.name).putString("font", _currentFont.value.name)
                    .putFloat("font_size", _fontSize.value).putBoolean("lined_paper", _linedPaperEnabled.value)
                    .putBoolean("strikethrough", _strikethroughEnabled.value).putString("language", restoredLang.code).apply()
                
                // The sync time shown is the backup's own timestamp, not the time of this login.
                _lastSyncTime.value = cloudBackup.timestamp
                _syncMessage.value = strings.value.restoreSuccess
            }
            _isSyncing.value = false
        }
    }

    fun logoutAndResetApp() {
        viewModelScope.launch {
            _isSyncing.value = true
            // The final upload goes to the current email and runs inline, so the wipe starts only
            // after backupToCloud returns.
            val email = _userEmail.value
            
            // Çıkış yapmadan önce son bir kez tüm verileri buluta yedekle
            val notes = noteDao.getAllNotesDirect()
            val folders = folderDao.getAllFoldersDirect()
            val tags = tagDao.getAllTagsDirect()
            cloudManager.backupToCloud(
                email, notes, folders, tags,
                _currentTheme.value.id.name, _currentFont.value.name, _fontSize.value,
                _linedPaperEnabled.value, _strikethroughEnabled.value, _language.value.code
            )

            // Sonra yerel veritabanını tamamen sil
            cloudManager.wipeLocalDatabase(db)
            // The email stays in _userEmail and in cloudManager; only the logged-in flag is
            // cleared, which makes triggerCloudBackup stop uploading.
            cloudManager.setLoggedIn(false)
            _isLoggedIn.value = false
            // The editor and filter state are reset so that nothing points at rows the wipe
            // removed.
            _activeNote.value = null
            _selectedFolderId.value = null
            _selectedTag.value = null
            _currentScreen.value = Screen.Main
            _syncMessage.value = "Uygulama sıfırlandı. Yeniden giriş yaptığınızda notlarınız geri gelecektir."
            _isSyncing.value = false
        }
    }

    fun syncNow() {
        viewModelScope.launch {
            // Nothing is uploaded while logged out, so then no sync time or success is shown.
            val upload = triggerCloudBackup() ?: return@launch
            // _isSyncing is set only once an upload job exists, and join() waits for that job, so
            // the flag stays on for the whole upload.
            _isSyncing.value = true
            upload.join()
            _lastSyncTime.value = System.currentTimeMillis()
            // Unlike the login paths, this path also stores the time through cloudManager.
            cloudManager.setLastSyncTime(_lastSyncTime.value)
            _syncMessage.value = strings.value.backupSuccess
            _isSyncing.value = false
        }
    }

    /**
     * Returns null without launching when logged out. Otherwise it returns the Job of a coroutine
     * that uploads all notes, folders and tags plus the current settings. Only syncNow waits on
     * the Job; other callers ignore it, so calls made close together upload independently.
     */
    private fun triggerCloudBackup(): Job? {
        if (!_isLoggedIn.value) return null
        return viewModelScope.launch {
            // Values are read when the coroutine runs, not when it is launched, so a change made
            // just after the call is included in the upload.
            val email = _userEmail.value
            val notes = noteDao.getAllNotesDirect()
            val folders = folderDao.getAllFoldersDirect()
            val tags = tagDao.getAllTagsDirect()
            cloudManager.backupToCloud(
                email, notes, folders, tags,
                _currentTheme.value.id.name, _currentFont.value.name, _fontSize.value,
                _linedPaperEnabled.value, _strikethroughEnabled.value, _language.value.code
            )
        }
    }

    fun dismissSyncMessage() {
        _syncMessage.value = null
    }

    // --- ZIP yedekleme / içe aktarma ---
    private val _zipOperationMessage = MutableStateFlow<String?>(null)
    val zipOperationMessage = _zipOperationMessage.asStateFlow()

    /**
     * Resets the ZIP message to null, the same way dismissSyncMessage does for sync messages.
     */
    fun dismissZipMessage() { _zipOperationMessage.value = null }

    /** ZIP yedeğini ByteArray olarak üretir (paylaşım / Downloads için). */
    suspend fun exportZipBytes(): ByteArray {
        // Reads the three tables one after another and passes them to createExportZip. Unlike the
        // cloud backup, no settings are passed.
        val notes = noteDao.getAllNotesDirect()
        val folders = folderDao.getAllFoldersDirect()
        val tags = tagDao.getAllTagsDirect()
        return InkpadZipManager.createExportZip(notes, folders, tags)
    }

    /**
     * ZIP yedeğini Downloads klasörüne kaydeder.
     */
    fun exportToDownloads(onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val bytes = exportZipBytes()
            // saveZipToDownloads returns a success flag and a message. The message is shown with a
            // prefix and also passed on to onResult.
            val (ok, message) = BackupFileManager.saveZipToDownloads(getApplication(), bytes)
            _zipOperationMessage.value = if (ok) "Yedekleme başarılı: $message" else "Hata: $message"
            // onResult runs inside viewModelScope, which uses the main dispatcher, after the
            // message flow has been set.
            onResult(ok, message)
        }
    }

    /**
     * ZIP yedeğini kullanıcının seçtiği bir konuma ([uri]) yazar.
     */
    fun exportToUri(uri: Uri, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val bytes = exportZipBytes()
            // writeZipToUri returns only a success flag, so the messages here are fixed texts.
            val ok = BackupFileManager.writeZipToUri(getApplication(), uri, bytes)
            _zipOperationMessage.value = if (ok) "ZIP dosyası seçilen konuma başarıyla kaydedildi!" else "Seçilen konuma kaydedilemedi."
            onResult(ok)
        }
    }

    /** Seçilen ZIP dosyasını içe aktarır. */
    fun importFromZipUri(uri: Uri, onResult: (ZipImportResult) -> Unit) {
        viewModelScope.launch {
            val bytes = BackupFileManager.readBytesFromUri(getApplication(), uri)
            // A null or zero-length read is reported as a failed import before the ZIP is parsed.
            val result = if (bytes == null || bytes.isEmpty()) {
                ZipImportResult(false, message = "Dosya okunamadı veya boş.")
            } else {
                InkpadZipManager.importFromZipBytes(bytes, db)
            }
            _zipOperationMessage.value = result.message
            // A backup follows only a successful import with auto-sync on, and only while logged
            // in.
            if (result.success && _autoSyncEnabled.value) triggerCloudBackup()
            onResult(result)
        }
    }

    /** Tüm notları, klasörleri ve etiketleri JSON olarak döndürür. */
    suspend fun getExportJson(): String {
        // Reads the same tables as exportZipBytes, but cloudManager serialises them into JSON
        // instead.
        val notes = noteDao.getAllNotesDirect()
        val folders = folderDao.getAllFoldersDirect()
        val tags = tagDao.getAllTagsDirect()
        return cloudManager.exportAllAsJson(notes, folders, tags)
    }

    /**
     * Seeding depends on the notes table alone. If there are no notes but folders or tags already
     * exist, the default folders and tags are still inserted alongside them.
     */
    private fun seedInitialDataIfEmpty() {
        viewModelScope.launch {
            val dbNotes = noteDao.getAllNotesDirect()
            // Runs once per ViewModel, in a coroutine launched from init, so the seed rows arrive
            // through the DAO flows after construction.
            if (dbNotes.isEmpty()) {
                // Seed some initial folders
                folderDao.insertFolder(FolderEntity(name = "Kişisel"))
                folderDao.insertFolder(FolderEntity(name = "İş"))
                folderDao.insertFolder(FolderEntity(name = "Finans"))

                // Seed initial tags
                tagDao.insertTag(TagEntity(name = "Tarifler", color = "#FF5722"))
                tagDao.insertTag(TagEntity(name = "Listeler", color = "#4CAF50"))
                tagDao.insertTag(TagEntity(name = "İş", color = "#2196F3"))
                tagDao.insertTag(TagEntity(name = "Önemli", color = "#E91E63"))

                // Prepare demo checklist
                val demoChecklist = listOf(
                    ChecklistItem(text = "Daniel'den tarifleri al", isChecked = true),
                    ChecklistItem(text = "Çantaları hazırla", isChecked = false),
                    ChecklistItem(text = "Laura ile buluş", isChecked = false),
                    ChecklistItem(text = "PASAPORTU UNUTMA!", isChecked = false)
                )
                // The checklist JSON is built once and stored only in the checklist note below.
                val demoChecklistJson = ChecklistJsonConverter.toJson(demoChecklist)

                // Seed demo notes
                val defaultNotes = listOf(
                    NoteEntity(
                        title = "FOX",
                        content = "FOX kanal listesi ve yayın akışı notları.\nFavori diziler ve haber bülteni saatleri.",
                        tags = "Önemli",
                        isPinned = true
                    ),
                    NoteEntity(
                        title = "CK Akdeniz Elektrik Faturası",
                        content = "Abone no: 4892104\nSon ödeme tarihi: 15'i\nOtomatik ödeme talimatı verildi.",
                        tags = "İş",
                        isPinned = true
                    ),
                    NoteEntity(
                        title = "Selim Abi Alınan",
                        content = "Tamir takımı, 3 metre uzatma kablosu, yedek anahtar teslim edildi."
                    ),
                    NoteEntity(
                        title = "Medikamentenliste",
                        content = "Morgens: Vitamin D3, Omega 3\nAbends: Magnesium 400mg\nTrinken: Mindestens 2.5 Liter Wasser.",
                        tags = "Tarifler",
                        isPinned = false
                    ),
                    NoteEntity(
                        title = "Yapılacaklar Listesi",
                        content = "Günlük görevler",
                        isChecklist = true,
                        checklistJson = demoChecklistJson,
                        tags = "Listeler",
                        isPinned = false
                    ),
                    NoteEntity(
                        title = "Telefonrechnung Juni 2025",
                        content = "Fatura bedeli: 380 TL. Detaylı döküm kontrol edilecek."
                    ),
                    NoteEntity(
                        title = "2024-25-26 Privat",
                        content = "Yıllık hedefler:\n- Yeni dil öğrenimi (Almanca & Fransızca)\n- Spor salonu haftada 3 gün\n- Kitap okuma hedefi: 24 kitap"
                    ),
                    NoteEntity(
                        title = "Elif & Kerem - Ev",
                        content = "Boya badana renk seçimi: Fildişi ve adaçayı yeşili.\nMutfak dolapları montaj randevusu: Cuma 14:00."
                    )
                )

                // These titles must match the seedTitles set in loginWithEmail, which is how login
                // recognises that the local data is only the seed.
                noteDao.insertAll(defaultNotes)
                
                // If logged in, trigger cloud backup
                if (_isLoggedIn.value && _userEmail.value.isNotBlank()) {
                    triggerCloudBackup()
                }
            }
        }
    }
}
