package com.example

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import com.example.data.local.AppDatabase
import com.example.viewmodel.InkpadViewModel
import org.robolectric.Shadows

// Test helpers: a fresh app for each test, the app's own view model, and waiting for text.

// Robolectric makes a new Application for each test; these process-wide singletons would keep the
// first test's, with its database and files.
fun resetSingletons() {
    for ((type, name) in listOf(AppDatabase::class.java to "INSTANCE", ViewModelProvider.AndroidViewModelFactory::class.java to "_instance")) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}

fun appRule() = run {
    resetSingletons()
    createAndroidComposeRule<MainActivity>()
}

typealias AppRule = androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, MainActivity>

val AppRule.viewModel: InkpadViewModel
    get() = ViewModelProvider(activity)[InkpadViewModel::class.java]

fun AppRule.waitForText(text: String, substring: Boolean = false) = waitFor {
    onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
}

// The main looper is run on each check, so that coroutines resuming on it go on.
fun AppRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) {
    Shadows.shadowOf(Looper.getMainLooper()).idle()
    condition()
}

// Clicks a node, scrolled into view first where it sits in a scrolling column (the drawer, settings).
fun SemanticsNodeInteraction.scrollIntoView() = apply {
    if (generateSequence(fetchSemanticsNode()) { it.parent }.any { SemanticsActions.ScrollBy in it.config }) performScrollTo()
}

fun SemanticsNodeInteraction.scrollAndClick() = scrollIntoView().performClick()

fun AppRule.click(text: String) = onNodeWithText(text, useUnmergedTree = true).scrollAndClick()

fun AppRule.clickDescription(description: String) = onNodeWithContentDescription(description, useUnmergedTree = true).scrollAndClick()

/** Scrolls the notes list until the note with this title is composed. */
fun AppRule.scrollListTo(title: String) = onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))

fun AppRule.pressBack() {
    waitForIdle()
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
}

fun AppRule.note(title: String) = viewModel.allActiveNotes.value.firstOrNull { it.title == title }

fun AppRule.waitForSeed() = waitFor { viewModel.allActiveNotes.value.size == 8 && viewModel.allTags.value.size == 4 }

/** Clicks the last node with this text: a dialog's, where the closed drawer shows the same name. */
fun AppRule.clickLast(text: String) = onAllNodesWithText(text, useUnmergedTree = true).onLast().performClick()
