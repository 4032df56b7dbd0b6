/*
 * Drives MainActivity through its Turkish labels and content descriptions, then checks each
 * outcome on the view model's state flows rather than only on screen. Every test starts once the
 * seed is loaded, so counts such as eight active notes hold. Document pickers are never shown:
 * pick reads the activity start Robolectric recorded and hands a result back, so export and import
 * run against real files. Buttons that something may cover are pressed through their click action.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import com.example.localization.AppLanguage
import com.example.ui.theme.InkpadFont
import com.example.ui.theme.InkpadThemeId
import com.example.viewmodel.InkpadViewModel
import com.example.viewmodel.Screen
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings, themes, trash and premium screens and the cloud dialog, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule
    val rule = appRule()
    /**
     * A getter, so every use reads the view model the rule holds at that moment instead of one
     * captured when the test object was built.
     */
    private val vm get() = rule.viewModel

    /**
     * Runs after the rule has started the activity, so each test begins from the seeded state.
     */
    @Before
    fun seeded() = rule.waitForSeed()

    /** Answers the document picker that the last click opened with [file]. */
    private fun pick(file: File, action: String) {
        // Lets the click finish so the picker launch has been recorded before it is read.
        rule.waitForIdle()
        // Checking the recorded intent's action tells a save picker from an open picker.
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        // Returns RESULT_OK with the file's Uri for the same request intent, as if the user had
        // chosen that file.
        shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Invokes the node's click action directly instead of a touch, so an element drawn over it
     * cannot take the click.
     */
    private fun press(text: String) = rule.onNodeWithText(text).scrollIntoView().performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun trashScreenRestoresDeletesAndEmpties() {
        // The notes are trashed through the view model, leaving five active notes and three trash
        // entries for the screen to act on.
        vm.moveMultipleNotesToTrash(vm.allActiveNotes.value.take(3).map { it.id }.toSet())
        rule.waitFor { vm.trashNotes.value.size == 3 }
        rule.clickDescription("Klasörler")
        rule.click("Çöp kutusu")
        rule.waitFor { vm.currentScreen.value == Screen.Trash }
        // Restoring the first entry takes the trash from three to two and the active notes from
        // five to six.
        rule.onAllNodesWithText("Geri yükle")[0].performClick()
        rule.waitFor { vm.trashNotes.value.size == 2 && vm.allActiveNotes.value.size == 6 }
        // A permanent delete shrinks only the trash, so the active count stays six.
        rule.onAllNodesWithText("Kalıcı olarak sil")[0].performClick()
        rule.waitFor { vm.trashNotes.value.size == 1 && vm.allActiveNotes.value.size == 6 }
        rule.clickDescription("Çöp kutusunu boşalt")
        rule.waitForText("Çöp kutusu boş.")
        assertTrue(vm.trashNotes.value.isEmpty())
        rule.pressBack()
        rule.waitFor { vm.currentScreen.value == Screen.Main }
    }

    @Test
    fun themeIsKeptAfterARestart() {
        rule.clickDescription("Temalar")
        rule.click("Dark")
        rule.waitFor { vm.currentTheme.value.id == InkpadThemeId.DARK }
        // A fresh view model on the same application has to read the stored theme, so this checks
        // that the choice was persisted and not only held in memory.
        assertEquals(InkpadThemeId.DARK, InkpadViewModel(rule.activity.application).currentTheme.value.id)
        rule.clickDescription("Geri")
        rule.waitFor { vm.currentScreen.value == Screen.Main }
    }

    @Test
    fun everySettingChangesWhatItNames() {
        rule.clickDescription("Ayarlar")
        rule.waitFor { vm.currentScreen.value == Screen.Settings }
        // Each click flips one setting; the asserts below expect the first four to end off and
        // auto sync and PIN lock to end on.
        rule.click("Son değiştirilme tarihini göster")
        rule.click("İçerik önizlemesini göster")
        rule.click("Çizgili Not Defteri Kağıdı")
        rule.click("Tamamlananların üstünü çiz")
        rule.click("Otomatik Eşitleme")
        rule.click("PIN Kilidi")
        rule.click("SERIF")
        // The font slider is found by its range info: value 22 in 14..32 with 8 steps, which gives
        // stops two apart (14, 16, … 32), so 30 is a valid stop for SetProgress.
        rule.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo(22f, 14f..32f, 8))).performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(30f) }
        rule.waitFor { vm.fontSize.value == 30f }
        assertFalse(vm.showLastModified.value)
        assertFalse(vm.showContentPreview.value)
        assertFalse(vm.linedPaperEnabled.value)
        assertFalse(vm.strikethroughEnabled.value)
        assertTrue(vm.autoSyncEnabled.value)
        assertTrue(vm.isPinLockEnabled.value)
        assertEquals(InkpadFont.SERIF, vm.currentFont.value)

        // Switching to English must relabel this screen and, after going back, the main screen
        // too, with none of the Turkish labels left.
        rule.click("🇺🇸 English")
        rule.waitFor { vm.language.value == AppLanguage.EN }
        rule.waitForText("Settings")
        rule.onNodeWithText("Ayarlar").assertDoesNotExist()
        rule.pressBack()
        rule.waitForText("Search...")
        rule.waitForText("To-Do Checklist")
        rule.onNodeWithText("Tüm notlar").assertDoesNotExist()
    }

    @Test
    fun backupFromSettingsAndTheCloudDialog() {
        rule.clickDescription("Ayarlar")
        rule.click("Bulut Yedekleme & Geri Yükleme")
        // onNode needs exactly one match, so the e-mail field has to be the only editable node in
        // this dialog.
        rule.onNode(hasSetTextAction()).performTextInput("ada@example.com")
        rule.click("Giriş Yap ve Verileri Yükle")
        // The success message marks the end of sign-in and upload, after which the logged-in flag
        // is read.
        rule.waitForText("Tüm verileriniz e-posta bulutunuza güvenle yedeklendi!")
        assertTrue(vm.isLoggedIn.value)
        rule.click("İptal")

        // Snackbars cover the lower buttons for a while, so these are pressed through their click action.
        press("Şimdi Senkronize Et")
        rule.waitFor { vm.lastSyncTime.value > 0 }

        press("Verileri Dışa Aktar")
        // The wait passes once any zip file appears in the public Downloads directory.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        rule.waitFor { downloads.listFiles().orEmpty().any { it.name.endsWith(".zip") } }

        // The save picker is answered with this cache file, so a non-zero length shows the copy
        // was written to it.
        val file = File(rule.activity.cacheDir, "picked.zip")
        press("Kopyala...")
        pick(file, Intent.ACTION_CREATE_DOCUMENT)
        rule.waitFor { file.length() > 0 }

        // With every note trashed, importing the copied zip must bring back all eight active
        // notes.
        vm.moveMultipleNotesToTrash(vm.allActiveNotes.value.map { it.id }.toSet())
        rule.waitFor { vm.allActiveNotes.value.isEmpty() }
        press("Verileri İçe Aktar")
        pick(file, Intent.ACTION_OPEN_DOCUMENT)
        rule.waitFor { vm.allActiveNotes.value.size == 8 }

        // The same zip is then loaded again through the cloud dialog's ZIP option, once more after
        // trashing everything.
        rule.pressBack()
        vm.moveMultipleNotesToTrash(vm.allActiveNotes.value.map { it.id }.toSet())
        rule.waitFor { vm.allActiveNotes.value.isEmpty() }
        rule.clickDescription("Bulut Senkronizasyonu")
        press("ZIP Yedek Dosyasından Yükle")
        pick(file, Intent.ACTION_OPEN_DOCUMENT)
        rule.waitFor { vm.allActiveNotes.value.size == 8 }

        // Signing out waits for both the logged-out state and an empty note list, then checks the
        // start of the status message.
        press("Hesaptan Çık (Cihazı Sıfırla)")
        rule.waitFor { !vm.isLoggedIn.value && vm.allActiveNotes.value.isEmpty() }
        assertTrue(vm.syncMessage.value.orEmpty().startsWith("Uygulama sıfırlandı"))
    }

    @Test
    fun premiumFromTheDrawerAndSettings() {
        rule.clickDescription("Klasörler")
        // The premium screen is left with the "Geri" button here and with system back after
        // opening it from settings.
        rule.click("smartnotes 26 Pro • Aktif")
        rule.waitFor { vm.currentScreen.value == Screen.PremiumModal }
        rule.click("Geri")
        rule.waitFor { vm.currentScreen.value == Screen.Main }
        rule.clickDescription("Ayarlar")
        rule.click("Premium Özellikleri")
        rule.waitFor { vm.currentScreen.value == Screen.PremiumModal }
        rule.pressBack()
        rule.waitFor { vm.currentScreen.value == Screen.Main }
    }
}
