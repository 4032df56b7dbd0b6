/*
 * Launches MainActivity through the shared app rule and checks that its first screen and the view
 * model both hold the seeded data: eight active notes, three folders and four tags.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = appRule()

    @Test
    fun startsOnTheSeededNotesList() {
        // Waiting for a seeded title first means the counts below are read only after the seed has
        // reached the flows.
        rule.waitForText("FOX")
        rule.onNodeWithText("CK Akdeniz Elektrik Faturası").assertIsDisplayed()
        assertEquals(8, rule.viewModel.allActiveNotes.value.size)
        assertEquals(3, rule.viewModel.allFolders.value.size)
        assertEquals(4, rule.viewModel.allTags.value.size)
    }
}
