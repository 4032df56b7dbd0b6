/*
 * Draws ruled notebook paper on a Canvas filling its bounds: horizontal lines at a fixed step,
 * then a vertical margin line.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Notebook paper: a ruled line every [lineHeight] and a margin line at the left. */
@Composable
fun LinedPaperBackground(lineColor: Color, lineHeight: Dp, marginColor: Color, modifier: Modifier = Modifier) {
    Canvas(modifier.fillMaxSize()) {
        val step = lineHeight.toPx()
        // Starting one step down leaves the top edge bare; a 100px height with a 30px step gives
        // lines at 30, 60 and 90.
        var y = step
        while (y < size.height) {
            drawLine(lineColor, Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
            y += step
        }
        val margin = 12.dp.toPx()
        // Drawn last, so it crosses over the ruled lines.
        drawLine(marginColor, Offset(margin, 0f), Offset(margin, size.height), strokeWidth = 1.5.dp.toPx())
    }
}
