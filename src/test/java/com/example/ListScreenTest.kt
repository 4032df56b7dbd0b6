/*
 * Drives the main notes list through MainActivity on the seeded data. It covers search, drawer
 * counts, tag and folder filters, new notes and checklists, the per-note menu, multi-select
 * trashing, the folder and tag dialogs, back navigation, and the assistant started from the list.
 * Outcomes are read from view-model state such as displayedNotes, allFolders, allTags and
 * trashNotes, after the seed has loaded.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.viewmodel.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The notes list, its drawer and the new folder and new tag dialogs, driven through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ListScreenTest {
    @get:Rule
    val rule = appRule()

    @Before
    fun seeded() = rule.waitForSeed()

    @Test
    fun searchAndClear() {
        rule.onNodeWithText("Ara...").performTextInput("elektrik")
        // The lowercase query matches the capitalised word in the title, and no other seeded note.
        rule.waitFor { rule.viewModel.displayedNotes.value.map { it.title } == listOf("CK Akdeniz Elektrik Faturası") }
        rule.onNodeWithText("FOX").assertDoesNotExist()
        rule.clickDescription("Clear")
        // Clearing must both show all 8 notes again and empty the stored query.
        rule.waitFor { rule.viewModel.displayedNotes.value.size == 8 }
        assertEquals("", rule.viewModel.searchQuery.value)
    }

    @Test
    fun drawerCountsTagAndFolderFilters() {
        rule.clickDescription("Klasörler")
        // The drawer shows the total of 8 next to the all-notes entry.
        rule.onNodeWithText("8").assertIsDisplayed()
        rule.onNodeWithText("Çöp kutusu").assertIsDisplayed()
        // Picking a tag filters the list down to its one note and closes the drawer, which is why
        // a folder name is no longer displayed.
        rule.click("Listeler")
        rule.waitFor { rule.viewModel.displayedNotes.value.map { it.title } == listOf("Yapılacaklar Listesi") }
        rule.onNodeWithText("Kişisel").assertIsNotDisplayed()

        // The note is moved through the view model directly, so only the folder filter is under
        // test here.
        rule.viewModel.moveNoteToFolder(rule.note("FOX")!!, rule.viewModel.allFolders.value.first { it.name == "Finans" }.id)
        rule.clickDescription("Klasörler")
        rule.click("Finans")
        rule.waitFor { rule.viewModel.displayedNotes.value.map { it.title } == listOf("FOX") }
        rule.clickDescription("Klasörler")
        rule.click("Tüm notlar")
        rule.waitFor { rule.viewModel.displayedNotes.value.size == 8 }
    }

    @Test
    fun newNoteAndNewChecklistOpenTheEditor() {
        // A new note opens the editor under the default title "Yeni Not". A new checklist opens
        // under "Yeni Liste" with its add field shown.
        rule.click("Not")
        rule.waitFor { rule.viewModel.currentScreen.value is Screen.Editor }
        rule.waitForText("Yeni Not")
        rule.clickDescription("Geri")
        rule.waitFor { rule.viewModel.currentScreen.value == Screen.Main }
        rule.click("Yapılacaklar listesi")
        rule.waitFor { rule.viewModel.activeNote.value?.title == "Yeni Liste" }
        assertTrue(rule.viewModel.activeNote.value!!.isChecklist)
        rule.waitForText("Öğe ekle...")
    }

    @Test
    fun noteActionsFromTheList() {
        // A note's menu button is described by the note's title.
        rule.clickDescription("Selim Abi Alınan")
        rule.click("Başa tuttur")
        rule.waitFor { rule.note("Selim Abi Alınan")!!.isPinned }
        rule.clickDescription("Selim Abi Alınan")
        rule.click("Kopyasını oluştur")
        rule.waitFor { rule.note("Selim Abi Alınan (Kopya)") != null }
        rule.clickDescription("Selim Abi Alınan")
        rule.click("Klasöre taşı...")
        rule.clickLast("Kişisel")
        // Kişisel is the first seeded folder.
        rule.waitFor { rule.note("Selim Abi Alınan")!!.folderId == rule.viewModel.allFolders.value.first().id }
        rule.clickDescription("Selim Abi Alınan")
        rule.click("Çöpe taşı")
        rule.waitFor { rule.viewModel.trashNotes.value.map { it.title } == listOf("Selim Abi Alınan") }

        // A long press starts multi-select, and a tap adds a second note, so trashing both gives 3
        // notes in the trash together with the earlier one.
        rule.onNodeWithText("FOX").performTouchInput { longClick() }
        rule.scrollListTo("Medikamentenliste")
        rule.click("Medikamentenliste")
        rule.clickDescription("Çöpe taşı")
        rule.waitFor { rule.viewModel.trashNotes.value.size == 3 }
        assertEquals(null, rule.note("FOX"))
    }

    @Test
    fun newFolderAndNewTag() {
        rule.clickDescription("Klasörler")
        rule.clickDescription("Yeni klasör")
        // Create with an empty name adds nothing; the later check expects only Okul as new.
        rule.click("Oluştur")
        rule.clickDescription("Klasörler")
        rule.clickDescription("Yeni klasör")
        rule.onNodeWithText("Klasör adı").performTextInput("Okul")
        rule.click("Oluştur")
        // New folders are appended after the seeded ones, in creation order.
        rule.waitFor { rule.viewModel.allFolders.value.map { it.name } == listOf("Kişisel", "İş", "Finans", "Okul") }

        rule.clickDescription("Klasörler")
        rule.clickDescription("Yeni etiket oluştur")
        rule.onNodeWithText("Etiket adı").performTextInput("Acil")
        // Colour swatches are described by their hex code, which is then stored as the tag's
        // color.
        rule.clickDescription("#9C27B0")
        rule.click("Oluştur")
        rule.waitFor { rule.viewModel.allTags.value.lastOrNull()?.name == "Acil" }
        assertEquals("#9C27B0", rule.viewModel.allTags.value.last().color)
    }

    @Test
    fun listButtonsAndBack() {
        rule.clickDescription("Klasörler")
        rule.onNodeWithText("Kişisel").assertIsDisplayed()
        // Back closes the drawer rather than leaving the list.
        rule.pressBack()
        rule.waitFor { rule.onAllNodesWithText("Kişisel").fetchSemanticsNodes().isNotEmpty() }
        // The drawer row stays in the tree while the drawer closes, so the test idles before
        // checking that it is hidden.
        rule.waitForIdle()
        rule.onNodeWithText("Kişisel").assertIsNotDisplayed()
        assertEquals(Screen.Main, rule.viewModel.currentScreen.value)

        rule.clickDescription("Ayarlar")
        rule.waitFor { rule.viewModel.currentScreen.value == Screen.Settings }
        rule.pressBack()
        rule.waitFor { rule.viewModel.currentScreen.value == Screen.Main }
        rule.clickDescription("Temalar")
        rule.waitFor { rule.viewModel.currentScreen.value == Screen.Themes }
        // Back from the themes screen returns to the list, where the cloud sync button opens its
        // screen.
        rule.pressBack()
        rule.clickDescription("Bulut Senkronizasyonu")
        rule.waitForText("Bulut Yedekleme & Geri Yükleme")
    }

    @Test
    fun assistantSummaryBecomesANewNote() {
        // FOX is opened and closed before the assistant is used from the list.
        rule.viewModel.openNote(rule.note("FOX")!!.id)
        rule.waitFor { rule.viewModel.activeNote.value?.title == "FOX" }
        rule.clickDescription("Geri")
        rule.waitFor { rule.viewModel.currentScreen.value == Screen.Main }
        rule.clickDescription("AI Asistanı")
        // The assistant started from the list offers no title action.
        rule.onNodeWithText("Akıllı Başlık Bul").assertDoesNotExist()
        rule.click("Özet Çıkar")
        rule.waitForText("Özeti (", substring = true)
        rule.click("Ekle")
        // The summary is added as a new note titled "AI Notu", while FOX keeps its title and
        // content.
        rule.waitFor { rule.note("AI Notu") != null }
        assertTrue(rule.note("AI Notu")!!.content.startsWith("📋 smartnotes 26 Özeti"))
        assertEquals("FOX", rule.note("FOX")!!.title)
        assertTrue(rule.note("FOX")!!.content.startsWith("FOX kanal listesi"))
    }
}
