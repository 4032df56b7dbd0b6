/*
 * Tests the note editor inside the running app. It covers opening a seeded note from the list,
 * typed edits reaching storage, checklist items, the extra-tools actions, and the assistant's
 * insert and replace. Editable fields are found by their SetText action plus text, and the
 * composed TextLayoutResult is read to check font, size and strike-through as drawn. stored
 * searches both active and trashed notes, so a note can still be checked after being trashed. The
 * last test replaces the activity's content with a NoteEditorScreen whose callbacks just record
 * their arguments.
 */
package com.example

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import com.example.ui.screens.NoteEditorScreen
import com.example.ui.theme.InkpadFont
import com.example.viewmodel.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The note editor, opened from the notes list of MainActivity. */
@RunWith(RobolectricTestRunner::class)
class EditorTest {
    @get:Rule
    val rule = appRule()
    private val vm get() = rule.viewModel
    /**
     * Throws if the id is in neither list, which fails the test.
     */
    private fun stored(id: Long) = (vm.allActiveNotes.value + vm.trashNotes.value).first { it.id == id }
    /**
     * Requiring a SetText action skips labels and list rows that show the same text.
     */
    private fun field(text: String, substring: Boolean = false) = rule.onNode(hasSetTextAction() and hasText(text, substring = substring))
    /**
     * The GetTextLayoutResult action fills the list with the node's current layout; the !! fails
     * the test on a node without text layout.
     */
    private fun SemanticsNodeInteraction.layout() = mutableListOf<TextLayoutResult>()
        .also { fetchSemanticsNode().config.getOrNull(SemanticsActions.GetTextLayoutResult)!!.action!!(it) }.first()

    @Before
    fun seeded() = rule.waitForSeed()

    /**
     * The notes list is lazy, so the row may need scrolling before it is composed and clickable.
     */
    private fun open(title: String): Long {
        rule.scrollListTo(title)
        rule.click(title)
        rule.waitFor { vm.currentScreen.value is Screen.Editor }
        // The id lets later checks read the saved note through stored.
        return vm.activeNote.value!!.id
    }

    @Test
    fun titleAndBodyAreSavedAsTypedWithTheSettingsFont() {
        // Set before opening, so the editor is composed with them from the start.
        vm.setFont(InkpadFont.SERIF)
        vm.setFontSize(30f)
        val id = open("Selim Abi Alınan")
        val body = field("Tamir takımı", substring = true)
        // The body is located by a substring of its seeded content, then checked for size 30 and
        // the serif family.
        assertEquals(30.sp, body.layout().layoutInput.style.fontSize)
        assertEquals(FontFamily.Serif, body.layout().layoutInput.style.fontFamily)

        // There is no save button; each replacement must reach storage by itself, which the waits
        // confirm.
        field("Selim Abi Alınan").performTextReplacement("Selim'den alınanlar")
        rule.waitFor { stored(id).title == "Selim'den alınanlar" }
        body.performTextReplacement("Matkap")
        rule.waitFor { stored(id).content == "Matkap" }
        rule.clickDescription("Geri")
        rule.waitFor { vm.currentScreen.value == Screen.Main }
        // The list now shows the new title, and reopening the note must show the saved body.
        rule.onNodeWithText("Selim'den alınanlar").performClick()
        rule.waitForText("Matkap")
    }

    @Test
    fun checklistAddTickUntickDeleteAndSwitch() {
        val id = open("Yapılacaklar Listesi")
        // Text is typed into the add field and committed with the add button.
        field("Öğe ekle...").performTextInput("Süt al")
        rule.clickDescription("Add task")
        rule.waitFor { stored(id).checklistItems.any { it.text == "Süt al" } }

        rule.click("Süt al")
        rule.waitFor { stored(id).checklistItems.first { it.text == "Süt al" }.isChecked }
        // A checked item is drawn struck through, and the decoration is gone again once unchecked.
        assertEquals(TextDecoration.LineThrough, rule.onNodeWithText("Süt al").layout().layoutInput.style.textDecoration)
        rule.click("Süt al")
        rule.waitFor { !stored(id).checklistItems.first { it.text == "Süt al" }.isChecked }
        assertEquals(null, rule.onNodeWithText("Süt al").layout().layoutInput.style.textDecoration)

        // Unchecked items come first: the three open ones, then "Süt al".
        rule.onAllNodesWithContentDescription("Delete Task")[3].performClick()
        rule.waitFor { stored(id).checklistItems.none { it.text == "Süt al" } }
        // The seeded list had 4 items, so removing the added one leaves 4.
        assertEquals(4, stored(id).checklistItems.size)

        // Switching to a plain note and back must keep all 4 checklist items.
        rule.click("Not")
        rule.waitFor { !stored(id).isChecklist }
        rule.waitForText("Günlük görevler")
        rule.click("Yapılacaklar listesi")
        rule.waitFor { stored(id).isChecklist }
        assertEquals(4, stored(id).checklistItems.size)
    }

    @Test
    fun noteActionsFromTheEditor() {
        // FOX is pinned in the seed, which is why the first action unpins it.
        val id = open("FOX")
        rule.clickDescription("Extra Tools")
        rule.click("Tutturmayı kaldır")
        rule.waitFor { !stored(id).isPinned }
        rule.clickDescription("Extra Tools")
        rule.click("Kopyasını oluştur")
        // A copy gets the " (Kopya)" suffix and keeps the original.
        rule.waitFor { rule.note("FOX (Kopya)") != null }
        rule.clickDescription("Extra Tools")
        rule.click("Klasöre taşı...")
        // The last match is the dialog entry, not the drawer's.
        rule.clickLast("Finans")
        rule.waitFor { stored(id).folderId == vm.allFolders.value.first { it.name == "Finans" }.id }
        // The first node labelled Etiketler opens the tag picker.
        rule.onAllNodesWithText("Etiketler")[0].performClick()
        rule.clickLast("Listeler")
        // Tags are stored as a plain name string, and "None / Remover" clears it to the empty
        // string.
        rule.waitFor { stored(id).tags == "Listeler" }
        rule.onAllNodesWithText("Etiketler")[0].performClick()
        rule.click("None / Remover")
        rule.waitFor { stored(id).tags == "" }
        rule.clickDescription("Extra Tools")
        rule.click("Çöpe taşı")
        // Trashing from the editor returns to the list; stored still finds the note through the
        // trash.
        rule.waitFor { vm.currentScreen.value == Screen.Main && stored(id).isDeleted }
    }

    @Test
    fun pinFromTheEditorStaysWhileTypingAndUnpins() {
        val id = open("Selim Abi Alınan")
        rule.clickDescription("Extra Tools")
        rule.click("Başa tuttur")
        // The pin is checked on the open note, since the editor holds its own copy while typing.
        rule.waitFor { vm.activeNote.value!!.isPinned }
        field("Tamir takımı", substring = true).performTextReplacement("Matkap")
        rule.waitFor { stored(id).content == "Matkap" }
        // Saving the typed text must not overwrite the pin with a stale value.
        assertTrue(stored(id).isPinned)
        rule.clickDescription("Extra Tools")
        rule.click("Tutturmayı kaldır")
        rule.waitFor { !stored(id).isPinned }
    }

    @Test
    fun assistantSummaryInsertedIntoAChecklistAddsItems() {
        val id = open("Yapılacaklar Listesi")
        val texts = stored(id).checklistItems.map { it.text }
        // The first of the nodes carrying the assistant's description.
        rule.onAllNodesWithContentDescription("AI Asistanı")[0].performClick()
        rule.click("Özet Çıkar")
        rule.waitForText("Ekle")
        rule.click("Ekle")
        // For this checklist the summary consists of its own item texts, so inserting it appends
        // one new item per existing item, in the same order.
        rule.waitFor { stored(id).checklistItems.size == texts.size * 2 }
        assertEquals(texts + texts, stored(id).checklistItems.map { it.text })
    }

    @Test
    fun assistantTitleInsertAndReplace() {
        val id = open("Medikamentenliste")
        val original = stored(id).content
        rule.onAllNodesWithContentDescription("AI Asistanı")[0].performClick()
        rule.click("Akıllı Başlık Bul")
        // The smart title is applied directly, with no insert or replace choice.
        rule.waitFor { stored(id).title == "Morgens: Vitamin D3, Omega 3" }

        rule.onAllNodesWithContentDescription("AI Asistanı")[0].performClick()
        rule.click("Genişlet ve Detaylandır")
        rule.waitForText("Ekle")
        rule.click("Ekle")
        // Insert appends the result after a blank line. Here the result starts with the original
        // text, so the content begins with it twice.
        rule.waitFor { stored(id).content.length > original.length * 2 }
        assertTrue(stored(id).content.startsWith("$original\n\n$original"))

        rule.onAllNodesWithContentDescription("AI Asistanı")[0].performClick()
        rule.click("Özet Çıkar")
        rule.waitForText("Değiştir")
        rule.click("Değiştir")
        // Replace swaps the content for the summary, so no copy of the original is left after a
        // blank line.
        rule.waitFor { stored(id).content.startsWith("📋 smartnotes 26 Özeti") }
        assertFalse(stored(id).content.contains("\n\n$original"))
    }

    @Test
    fun compactEditorOpensItsTagFolderAndAssistantDialogs() {
        val note = rule.note("FOX")!!
        var tag = ""
        var folder: Long? = null
        // The editor that MainActivity does not show, put in the place of its content.
        rule.runOnUiThread {
            rule.activity.setContent {
                // Only the folder and tag callbacks record their arguments; nothing reaches the
                // view model, so stored notes stay unchanged.
                NoteEditorScreen(note, vm.allFolders.value, vm.allTags.value, { _, _, _ -> }, { _, id -> folder = id }, { _, name -> tag = name })
            }
        }
        rule.clickDescription("Tag")
        rule.click("Tarifler")
        // Checked right after the click, because the callback runs during the click itself.
        assertEquals("Tarifler", tag)
        rule.clickDescription("Klasöre taşı...")
        rule.click("Finans")
        assertEquals(vm.allFolders.value.first { it.name == "Finans" }.id, folder)
        rule.clickDescription("AI Asistanı")
        // The assistant dialog opens from the compact editor too, showing its title action.
        rule.waitForText("Akıllı Başlık Bul")
    }
}
