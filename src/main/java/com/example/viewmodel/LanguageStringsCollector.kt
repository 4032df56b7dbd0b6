/*
 * Turns each emitted language into its strings through LocalizationManager and forwards the result
 * to the wrapped collector.
 */
package com.example.viewmodel

import com.example.localization.AppLanguage
import com.example.localization.LocalizationManager
import com.example.localization.Strings

import kotlinx.coroutines.flow.FlowCollector

internal class LanguageStringsCollector(
    private val downstream: FlowCollector<Strings>
) : FlowCollector<AppLanguage> {
    override suspend fun emit(value: AppLanguage) {
        // Each emission is looked up again, so repeated language values reach downstream
        // unfiltered.
        downstream.emit(LocalizationManager.get(value))
    }
}
