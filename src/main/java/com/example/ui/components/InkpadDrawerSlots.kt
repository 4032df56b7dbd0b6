/*
 * Draws a compact status badge for a drawer: a white star, a 4 dp gap and bold white 11 sp text in
 * a vertically centred row padded 10 dp sideways and 4 dp vertically. It sets no background, so
 * the white content is readable only on a coloured container supplied by the caller.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Stable composable‑lambda holders extracted for lambda‑memoization. */
object InkpadDrawerSlots {

    val premiumRow: @Composable () -> Unit = 
        @Composable {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                // The star has a null contentDescription and is skipped by accessibility services;
                // the text beside it carries the meaning.
                Icon(
                    imageVector = Icons.Default.Star,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = Color.White
                )
                Spacer(modifier = Modifier.width(4.dp))
                // The label is a fixed string, not read from state or resources, so it reads the
                // same whatever the app's state.
                Text(
                    text = "smartnotes 26 Pro • Aktif",
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

}
