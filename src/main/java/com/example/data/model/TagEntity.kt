package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A tag; `color` is a hex colour such as "#FF5722". */
@Entity(tableName = "tags")
data class TagEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val color: String
)
