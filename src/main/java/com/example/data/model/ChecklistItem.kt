/*
 * One checklist line; each new item gets a random UUID id unless one is given.
 */
package com.example.data.model

import java.util.UUID

data class ChecklistItem(
    val id: String = UUID.randomUUID().toString(),
    val text: String,
    val isChecked: Boolean = false
)
