/*
 * Calls note, folder, tag, export and PIN methods of the running activity's view model directly.
 * Most of these take effect only later, so each step waits on a state flow before the next one
 * relies on it. Notes are found by their seeded titles and looked up again for every call, so each
 * call acts on the latest listed copy.
 */
package com.example

import com.example.localization.AppLanguage
import com.example.viewmodel.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The note, folder and tag jobs of the view model that MainActivity creates. */
@RunWith(RobolectricTestRunner::class)
class ViewModelTest {
    @get:Rule
    val rule = appRule()
    private val vm get() = rule.viewModel
    /**
     * Both lookups search the current list by title and return null when absent, which lets waits
     * test for a note appearing in or leaving a list.
     */
    private fun active(title: String) = vm.allActiveNotes.value.firstOrNull { it.title == title }
    private fun trashed(title: String) = vm.trashNotes.value.firstOrNull { it.title == title }

    @Before
    fun seeded() = rule.waitFor { vm.allActiveNotes.value.size == 8 && vm.allFolders.value.size == 3 }

    @Test
    fun newNoteTakesTheLanguagesTitleAndTheFilter() {
        val work = vm.allFolders.value.first { it.name == "İş" }
        // With the work folder selected, the new note is expected in that folder and the screen
        // switched to its editor.
        vm.selectFolder(work.id)
        vm.createNewNote(false)
        // The default title follows the app language, Turkish at this point.
        rule.waitFor { vm.activeNote.value?.title == "Yeni Not" }
        assertEquals(work.id, vm.activeNote.value!!.folderId)
        assertEquals(Screen.Editor(vm.activeNote.value!!.id), vm.currentScreen.value)

        vm.setLanguage(AppLanguage.EN)
        // The asserts below expect the tag filter to carry into the new checklist and its folder
        // to be null, so the earlier folder filter no longer applies.
        vm.selectTag("Listeler")
        vm.createNewNote(true)
        rule.waitFor { vm.activeNote.value?.title == "New Checklist" }
        val list = vm.activeNote.value!!
        assertEquals("Listeler", list.tags)
        assertEquals(null, list.folderId)
        assertTrue(list.isChecklist)
        // A new checklist is expected to start with exactly one item.
        assertEquals(1, list.checklistItems.size)
    }

    @Test
    fun noteActions() {
        vm.togglePin(active("Selim Abi Alınan")!!)
        rule.waitFor { active("Selim Abi Alınan")!!.isPinned }
        vm.duplicateNote(active("Selim Abi Alınan")!!)
        // The copy keeps the content and adds " (Kopya)" to the title.
        rule.waitFor { active("Selim Abi Alınan (Kopya)") != null }
        assertEquals(active("Selim Abi Alınan")!!.content, active("Selim Abi Alınan (Kopya)")!!.content)

        val finance = vm.allFolders.value.first { it.name == "Finans" }
        vm.moveNoteToFolder(active("FOX")!!, finance.id)
        rule.waitFor { active("FOX")!!.folderId == finance.id }
        vm.setNoteTag(active("FOX")!!, "İş")
        rule.waitFor { active("FOX")!!.tags == "İş" }
        // An empty tag clears the note's tag.
        vm.setNoteTag(active("FOX")!!, "")
        rule.waitFor { active("FOX")!!.tags == "" }

        vm.moveToTrash(active("FOX")!!)
        rule.waitFor { trashed("FOX") != null }
        // A trashed note is expected to lose its pin.
        assertFalse(trashed("FOX")!!.isPinned)
        vm.moveMultipleNotesToTrash(setOf(active("Medikamentenliste")!!.id, active("2024-25-26 Privat")!!.id))
        rule.waitFor { vm.trashNotes.value.size == 3 }
        // The duplicate made nine active notes; three trashed leaves six.
        assertEquals(6, vm.allActiveNotes.value.size)
    }

    @Test
    fun trashRestoreDeleteAndEmpty() {
        // Four of eight trashed leaves four active; restoring FOX brings five, and every later
        // step only shrinks the trash, from three to two, one and zero.
        listOf("FOX", "Selim Abi Alınan", "Medikamentenliste", "Elif & Kerem - Ev").forEach { vm.moveToTrash(active(it)!!) }
        rule.waitFor { vm.trashNotes.value.size == 4 }
        vm.restoreNote(trashed("FOX")!!)
        rule.waitFor { active("FOX") != null }
        vm.deletePermanently(trashed("Selim Abi Alınan")!!)
        rule.waitFor { vm.trashNotes.value.size == 2 }
        vm.deleteMultipleNotesPermanently(setOf(trashed("Medikamentenliste")!!.id))
        rule.waitFor { vm.trashNotes.value.size == 1 }
        vm.emptyTrash()
        rule.waitFor { vm.trashNotes.value.isEmpty() }
        assertEquals(5, vm.allActiveNotes.value.size)
    }

    @Test
    fun foldersAndTags() {
        // The blank names are ignored and the padded one is trimmed, so only two of the four calls
        // add entries: folders go from 3 to 4, tags from 4 to 5, each new one last in its list.
        vm.createFolder("   ")
        vm.createTag("", "#FF5722")
        vm.createFolder(" Okul ")
        vm.createTag("Acil", "#9C27B0")
        rule.waitFor { vm.allFolders.value.size == 4 && vm.allTags.value.size == 5 }
        assertEquals("Okul", vm.allFolders.value.last().name)
        assertEquals("#9C27B0", vm.allTags.value.last().color)

        val school = vm.allFolders.value.last()
        vm.selectFolder(school.id)
        vm.deleteFolder(school)
        // Deleting the selected folder must also clear the folder selection; the same holds for
        // the tag below.
        rule.waitFor { vm.allFolders.value.size == 3 && vm.selectedFolderId.value == null }
        vm.selectTag("Acil")
        vm.deleteTag(vm.allTags.value.last())
        rule.waitFor { vm.allTags.value.size == 4 && vm.selectedTag.value == null }
    }

    @Test
    fun exportJsonAndPinLock() {
        // getExportJson suspends, so it is awaited with runBlocking; its arrays must match the
        // seed counts.
        val json = org.json.JSONObject(kotlinx.coroutines.runBlocking { vm.getExportJson() })
        assertEquals(8, json.getJSONArray("notes").length())
        assertEquals(3, json.getJSONArray("folders").length())
        assertEquals(4, json.getJSONArray("tags").length())
        // Enabling the lock locks at once; a wrong PIN returns false and keeps it locked, and only
        // the set PIN unlocks. These are read without waits, so the lock state must change before
        // each call returns.
        vm.setPinLock(true, "4321")
        assertTrue(vm.isAppLocked.value)
        assertFalse(vm.unlockApp("1234"))
        assertTrue(vm.isAppLocked.value)
        assertTrue(vm.unlockApp("4321"))
        assertFalse(vm.isAppLocked.value)
    }
}
