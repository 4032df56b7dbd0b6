package com.example.viewmodel

import com.example.localization.AppLanguage
import com.example.localization.Strings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each [AppLanguage] emission to the corresponding [Strings].
 *
 * Emits the [Strings] object for every upstream [AppLanguage] value.
 */
internal class LanguageStringsFlow(
    private val source: Flow<AppLanguage>
) : Flow<Strings> {
    /**
     * Cold flow: every collect call collects source anew, turning each emitted language into its
     * Strings in order.
     */
    override suspend fun collect(collector: FlowCollector<Strings>) {
        val mapping = LanguageStringsCollector(collector)
        source.collect(mapping)
    }
}
