/*
 * Draws a full-screen list of every palette in InkpadThemes.all. Each row is painted in its own
 * colours, so a theme can be previewed before it is chosen, while the screen background and top
 * bar keep the current palette. Tapping a row only reports that palette's id through
 * onThemeSelect. The caller has to apply the theme and pass the new currentTheme back before the
 * tick and the thick border move. Rows are matched to the current theme by id, not by comparing
 * whole palettes.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.localization.Strings
import com.example.ui.theme.InkpadPalette
import com.example.ui.theme.InkpadThemeId
import com.example.ui.theme.InkpadThemes

/** Lists the themes, each with its colours; the current one is ticked. */
@Composable
fun ThemeSelectorScreen(
    currentTheme: InkpadPalette,
    strings: Strings,
    onBack: () -> Unit,
    onThemeSelect: (InkpadThemeId) -> Unit
) {
    // The page itself uses the current palette; only the rows below use their own colours.
    Column(Modifier.fillMaxSize().background(currentTheme.paperBackground)) {
        ScreenTopBar(strings.themes, currentTheme, strings, onBack)
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows follow the order of InkpadThemes.all, so adding a palette there adds a row here
            // with no other change.
            InkpadThemes.all.forEach { palette ->
                val isCurrent = palette.id == currentTheme.id
                // The current row gets a 3dp border and the others 1dp. The selected semantics
                // lets accessibility services and tests read which row is current. clickable comes
                // before padding, so the padded area is tappable too.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(palette.paperBackground, RoundedCornerShape(12.dp))
                        .border(if (isCurrent) 3.dp else 1.dp, palette.accentColor, RoundedCornerShape(12.dp))
                        .semantics { selected = isCurrent }
                        .clickable { onThemeSelect(palette.id) }
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Three swatches in the order header, accent, text. Each is followed by a 4dp
                    // spacer, so the last one plus the 8dp spacer below leaves a 12dp gap before
                    // the name.
                    listOf(palette.headerColor, palette.accentColor, palette.textColor).forEach {
                        Box(Modifier.size(20.dp).background(it, RoundedCornerShape(4.dp)))
                        Spacer(Modifier.width(4.dp))
                    }
                    Spacer(Modifier.width(8.dp))
                    // The name comes from the enum constant rather than from strings, so it is not
                    // localised. For example, SEPIA becomes "sepia" and then "Sepia". weight(1f)
                    // pushes the tick to the right edge.
                    Text(
                        palette.id.name.lowercase().replaceFirstChar { it.uppercase() },
                        color = palette.textColor,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f)
                    )
                    // The icon has no description because the row's selected semantics already
                    // carries the state.
                    if (isCurrent) Icon(Icons.Default.Check, contentDescription = null, tint = palette.accentColor)
                }
            }
        }
    }
}
