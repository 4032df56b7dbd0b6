package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import com.example.data.local.AppDatabase
import com.example.viewmodel.InkpadViewModel

// Test helpers: a fresh database for each test, the app's own view model, and waiting for text.

fun resetDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    // Robolectric keeps a database's rows from one test to the next, whatever the test's data folder.
    (field.get(null) as AppDatabase?)?.apply { kotlin.concurrent.thread { clearAllTables() }.join(); close() }
    field.set(null, null)
}

fun appRule() = run {
    resetDatabase()
    createAndroidComposeRule<MainActivity>()
}

typealias AppRule = androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, MainActivity>

val AppRule.viewModel: InkpadViewModel
    get() = ViewModelProvider(activity)[InkpadViewModel::class.java]

fun AppRule.waitForText(text: String, substring: Boolean = false) = waitUntil(10_000) {
    onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
}

fun AppRule.waitFor(condition: () -> Boolean) = waitUntil(10_000, condition)
