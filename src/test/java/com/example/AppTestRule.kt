package com.example

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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

fun AppRule.waitForText(text: String, substring: Boolean = false) = waitUntil(10_000) {
    onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
}

// The main looper is run on each check, so that coroutines resuming on it go on.
fun AppRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) {
    Shadows.shadowOf(Looper.getMainLooper()).idle()
    condition()
}
