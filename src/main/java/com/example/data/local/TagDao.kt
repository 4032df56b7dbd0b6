/*
 * Room access to the tags table, mirroring the folder DAO: an id-ordered Flow, a one-shot list,
 * replacing inserts and delete by entity.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.TagEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TagDao {
    @Query("SELECT * FROM tags ORDER BY id")
    fun getAllTags(): Flow<List<TagEntity>>

    @Query("SELECT * FROM tags ORDER BY id")
    suspend fun getAllTagsDirect(): List<TagEntity>

    /**
     * REPLACE overwrites a tag with the same id, while an id of 0 lets Room generate one and
     * return it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTag(tag: TagEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(tags: List<TagEntity>)

    @Delete
    suspend fun deleteTag(tag: TagEntity)
}
