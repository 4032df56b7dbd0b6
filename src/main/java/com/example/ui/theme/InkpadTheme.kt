/*
 * Defines the fixed colour palettes, keyed by InkpadThemeId, and the font choices mapped to the
 * platform's generic families. InkpadThemes.all is the list that getTheme searches and that the
 * theme screen shows. LocalInkpadTheme falls back to the blue palette when no value is provided.
 */
package com.example.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/**
 * BackupTest restores a theme from the string "DARK" and compares id.name, so these constant names
 * act as stored values.
 */
enum class InkpadThemeId { BLUE, GREEN, PURPLE, SEPIA, DARK }

/** The colours of one theme. */
data class InkpadPalette(
    val id: InkpadThemeId,
    val paperBackground: Color,
    val ruledLineColor: Color,
    val headerColor: Color,
    val headerContentColor: Color,
    val textColor: Color,
    val subtitleColor: Color,
    val accentColor: Color,
    val grayButtonColor: Color
)

object InkpadThemes {
    /**
     * The arguments are positional in InkpadPalette's field order, from paperBackground through
     * grayButtonColor. Swapping two of them swaps those roles without any compile error.
     */
    val blue = InkpadPalette(
        InkpadThemeId.BLUE, Color(0xFFFFFFFF), Color(0xFF90CAF9), Color(0xFFE3F2FD), Color(0xFF0D47A1),
        Color(0xFF212121), Color(0xFF616161), Color(0xFF1E88E5), Color(0xFFE0E0E0)
    )
    val green = InkpadPalette(
        InkpadThemeId.GREEN, Color(0xFFF1F8E9), Color(0xFFA5D6A7), Color(0xFFC8E6C9), Color(0xFF1B5E20),
        Color(0xFF1B1B1B), Color(0xFF5D6B5D), Color(0xFF43A047), Color(0xFFDCE5D5)
    )
    val purple = InkpadPalette(
        InkpadThemeId.PURPLE, Color(0xFFF8F5FC), Color(0xFFCE93D8), Color(0xFFE1BEE7), Color(0xFF4A148C),
        Color(0xFF212121), Color(0xFF6B5F73), Color(0xFF8E24AA), Color(0xFFE6DDEE)
    )
    val sepia = InkpadPalette(
        InkpadThemeId.SEPIA, Color(0xFFFBF3E4), Color(0xFFD7C4A1), Color(0xFFEFE0C4), Color(0xFF4E342E),
        Color(0xFF3E2723), Color(0xFF7A6255), Color(0xFFA1887F), Color(0xFFEADFCB)
    )
    val dark = InkpadPalette(
        InkpadThemeId.DARK, Color(0xFF121212), Color(0xFF37474F), Color(0xFF1F1F1F), Color(0xFFECEFF1),
        Color(0xFFECEFF1), Color(0xFFB0BEC5), Color(0xFF64B5F6), Color(0xFF2C2C2C)
    )

    /**
     * Every palette must be listed here, or getTheme cannot find it and the theme screen will not
     * show it.
     */
    val all = listOf(blue, green, purple, sepia, dark)

    /**
     * first throws NoSuchElementException for an id that has no palette in all.
     */
    fun getTheme(id: InkpadThemeId): InkpadPalette = all.first { it.id == id }
}

/** Fonts from the families the platform has. */
enum class InkpadFont(val composeFont: FontFamily) {
    /**
     * Each choice maps to a generic family, so the actual typeface depends on the device.
     */
    ROBOTO(FontFamily.SansSerif),
    SERIF(FontFamily.Serif),
    MONOSPACE(FontFamily.Monospace),
    CURSIVE(FontFamily.Cursive)
}

/**
 * A static local: providing a new palette recomposes the whole subtree below it rather than only
 * the places that read it.
 */
val LocalInkpadTheme = staticCompositionLocalOf { InkpadThemes.blue }
