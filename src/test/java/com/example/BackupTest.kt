/*
 * Drives the view model's backup paths end to end on the seeded app. It covers backup on e-mail
 * sign-in, wipe and restore around sign-out, replace versus merge on sign-in, manual sync, and ZIP
 * export and import. Cloud backups are read back through a separate CloudSyncManager on the same
 * application, so the assertions see what the view model stored. View-model work finishes
 * asynchronously, so each check goes through rule.waitFor, which keeps idling the main looper
 * until the condition holds.
 */
package com.example

import android.net.Uri
import android.os.Environment
import com.example.data.cloud.CloudSyncManager
import com.example.data.model.NoteEntity
import com.example.localization.AppLanguage
import com.example.localization.LocalizationManager
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** E-mail backup and ZIP export/import, through the view model that MainActivity creates. */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    @get:Rule
    val rule = appRule()
    private val vm get() = rule.viewModel
    /**
     * A new manager on each access, built on the same application the view model uses.
     */
    private val cloud get() = CloudSyncManager(rule.activity.application)
    private fun titles() = vm.allActiveNotes.value.map { it.title }.toSet()

    /**
     * Every test starts from the seed of 8 notes and 4 tags; the exact counts asserted later
     * depend on it.
     */
    @Before
    fun seeded() = rule.waitFor { vm.allActiveNotes.value.size == 8 && vm.allTags.value.size == 4 }

    @Test
    fun signInBacksUpSignOutWipesSignInRestores() {
        // A blank address must leave the user signed out.
        vm.loginWithEmail("   ")
        assertFalse(vm.isLoggedIn.value)

        vm.loginWithEmail("ada@example.com")
        // The Turkish text is expected because the app starts in Turkish; after the switch to EN,
        // the restore message at the end is the English one.
        rule.waitFor { vm.syncMessage.value == LocalizationManager.turkish.backupSuccess }
        assertEquals(8, runBlocking { cloud.getCloudBackup("ada@example.com") }!!.notes.size)

        // With auto sync on, pinning alone must push a new backup, which the wait below sees by
        // polling the cloud copy.
        vm.setAutoSync(true)
        vm.togglePin(vm.allActiveNotes.value.first { it.title == "Selim Abi Alınan" })
        rule.waitFor { runBlocking { cloud.getCloudBackup("ada@example.com") }!!.notes.first { it.title == "Selim Abi Alınan" }.isPinned }

        // The font size and language are set here and set to other values after sign-out. The
        // asserts at the end can only pass if the restore brings back 30 and EN.
        vm.setFontSize(30f)
        vm.setLanguage(AppLanguage.EN)
        vm.logoutAndResetApp()
        // Sign-out must empty notes, folders and tags, not just drop the login.
        rule.waitFor { !vm.isLoggedIn.value && vm.allActiveNotes.value.isEmpty() && vm.allFolders.value.isEmpty() && vm.allTags.value.isEmpty() }
        vm.setFontSize(14f)
        vm.setLanguage(AppLanguage.TR)

        vm.loginWithEmail("ada@example.com")
        rule.waitFor { vm.syncMessage.value == LocalizationManager.english.restoreSuccess }
        // Besides the 8 notes and 4 tags, the 3 seeded folders must come back.
        rule.waitFor { vm.allActiveNotes.value.size == 8 && vm.allFolders.value.size == 3 && vm.allTags.value.size == 4 }
        assertEquals(30f, vm.fontSize.value)
        assertEquals(AppLanguage.EN, vm.language.value)
    }

    @Test
    fun signInOnTheSeededNotesRestoresTheBackupAndOnOwnNotesMergesIt() {
        runBlocking {
            // Two accounts are prepared, each holding a FOX note with different content, so the
            // test can tell which copy wins.
            cloud.backupToCloud("bob@example.com", listOf(NoteEntity(id = 500, title = "Bulut notu", content = "buluttan"),
                NoteEntity(id = 501, title = "FOX", content = "eski")), emptyList(), emptyList(),
                "DARK", "SERIF", 18f, false, false, "de")
            cloud.backupToCloud("eve@example.com", listOf(NoteEntity(id = 600, title = "Eve notu", content = "evden"),
                NoteEntity(id = 601, title = "FOX", content = "yeni")), emptyList(), emptyList(),
                "BLUE", "ROBOTO", 22f, true, true, "tr")
        }
        // Only the seeded demo notes are here: the backup replaces them.
        vm.loginWithEmail("bob@example.com")
        // Since only the seeded notes existed, they are replaced outright. Just the two backup
        // titles remain, and the backup's DARK theme is applied.
        rule.waitFor { titles() == setOf("Bulut notu", "FOX") && !vm.isSyncing.value }
        assertEquals("eski", vm.allActiveNotes.value.first { it.title == "FOX" }.content)
        assertEquals("DARK", vm.currentTheme.value.id.name)

        // Notes of one's own are here: the other backup is merged in, and the local FOX stays.
        vm.loginWithEmail("eve@example.com")
        // Bob's notes now count as the user's own, so Eve's backup is merged. "Eve notu" is added,
        // the local FOX with "eski" is kept over the backup's "yeni", and the merged 3 notes are
        // written back to Eve's account.
        rule.waitFor { "Eve notu" in titles() && !vm.isSyncing.value }
        assertEquals(3, vm.allActiveNotes.value.size)
        assertEquals("eski", vm.allActiveNotes.value.first { it.title == "FOX" }.content)
        assertEquals(3, runBlocking { cloud.getCloudBackup("eve@example.com") }!!.notes.size)
    }

    @Test
    fun syncNowBacksUp() {
        vm.loginWithEmail("cem@example.com")
        rule.waitFor { vm.isLoggedIn.value && !vm.isSyncing.value }
        vm.createFolder("Okul")
        // The seed has 3 folders, so 4 means the new one is stored before the sync runs.
        rule.waitFor { vm.allFolders.value.size == 4 }
        vm.syncNow()
        rule.waitFor { runBlocking { cloud.getCloudBackup("cem@example.com") }!!.folders.size == 4 }
        // The view model's sync time must be set and equal what the manager records.
        assertTrue(vm.lastSyncTime.value > 0)
        assertEquals(vm.lastSyncTime.value, cloud.getLastSyncTime())
    }

    @Test
    fun exportToDownloadsHoldsEverything() {
        // The result callback is ignored; the test checks the file and the message instead.
        vm.exportToDownloads { _, _ -> }
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // listFiles returns null while the folder does not exist, which the == true check treats
        // as not yet written.
        rule.waitFor { dir.listFiles()?.any { it.name.endsWith(".zip") } == true }
        ZipFile(dir.listFiles()!!.first { it.name.endsWith(".zip") }).use { zip ->
            fun count(name: String) = JSONArray(zip.getInputStream(zip.getEntry(name)).readBytes().decodeToString()).length()
            assertEquals(8, count("notes.json"))
            assertEquals(3, count("folders.json"))
            assertEquals(4, count("tags.json"))
        }
        assertTrue(vm.zipOperationMessage.value!!.startsWith("Yedekleme başarılı"))
    }

    @Test
    fun exportToAPickedFileAndImportItBack() {
        val file = File(rule.activity.cacheDir, "backup.zip")
        vm.exportToUri(Uri.fromFile(file)) { }
        rule.waitFor { file.length() > 0 }
        // Every note is trashed and the trash emptied, so only the import can bring the 8 notes
        // back.
        vm.moveMultipleNotesToTrash(vm.allActiveNotes.value.map { it.id }.toSet())
        vm.emptyTrash()
        rule.waitFor { vm.allActiveNotes.value.isEmpty() && vm.trashNotes.value.isEmpty() }

        vm.importFromZipUri(Uri.fromFile(file)) { }
        rule.waitFor { vm.allActiveNotes.value.size == 8 }
        // The message reports the counts 8, 3 and 4 taken from the imported file.
        assertEquals("8 not, 3 klasör ve 4 etiket içe aktarıldı.", vm.zipOperationMessage.value)
    }

    @Test
    fun brokenOrEmptyFileIsRefused() {
        // A non-ZIP file and an empty file are refused with two different messages.
        val broken = File(rule.activity.cacheDir, "broken.zip").apply { writeText("no zip here") }
        vm.importFromZipUri(Uri.fromFile(broken)) { }
        rule.waitFor { vm.zipOperationMessage.value == "Geçerli bir yedek dosyası değil." }
        val empty = File(rule.activity.cacheDir, "empty.zip").apply { writeBytes(ByteArray(0)) }
        vm.importFromZipUri(Uri.fromFile(empty)) { }
        rule.waitFor { vm.zipOperationMessage.value == "Dosya okunamadı veya boş." }
        // Failed imports must leave the seeded notes untouched.
        assertEquals(8, vm.allActiveNotes.value.size)
    }
}
