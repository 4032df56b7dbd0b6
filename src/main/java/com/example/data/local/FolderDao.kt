/*
 * Room access to the folders table: a Flow that re-emits on each table change, a one-shot suspend
 * read, inserts that overwrite rows with the same id, and delete by entity.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.FolderEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FolderDao {
    @Query("SELECT * FROM folders ORDER BY id")
    fun getAllFolders(): Flow<List<FolderEntity>>

    @Query("SELECT * FROM folders ORDER BY id")
    suspend fun getAllFoldersDirect(): List<FolderEntity>

    /**
     * Returns the row id, which is the newly generated id when folder.id is 0.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFolder(folder: FolderEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(folders: List<FolderEntity>)

    @Delete
    suspend fun deleteFolder(folder: FolderEntity)
}
