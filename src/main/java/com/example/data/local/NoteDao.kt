/*
 * Room queries over the notes table, where trash is the isDeleted flag rather than a separate
 * table: notes move there by flag, leave it by permanent delete, and the two Flow lists split rows
 * on that flag.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.example.data.model.NoteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NoteDao {
    /**
     * Pinned notes come first, then the most recent edit; Room stores booleans as 0 and 1.
     */
    @Query("SELECT * FROM notes WHERE isDeleted = 0 ORDER BY isPinned DESC, updatedAt DESC")
    fun getAllActiveNotes(): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes WHERE isDeleted = 1 ORDER BY updatedAt DESC")
    fun getTrashNotes(): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes WHERE id = :id")
    suspend fun getNoteById(id: Long): NoteEntity?

    @Query("SELECT * FROM notes")
    suspend fun getAllNotesDirect(): List<NoteEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNote(note: NoteEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(notes: List<NoteEntity>)

    @Update
    suspend fun updateNote(note: NoteEntity)

    @Delete
    suspend fun deleteNote(note: NoteEntity)

    /**
     * Trashing also unpins, so every note in the trash holds isPinned false.
     */
    @Query("UPDATE notes SET isDeleted = 1, isPinned = 0 WHERE id IN (:ids)")
    suspend fun moveNotesToTrash(ids: List<Long>)

    @Query("DELETE FROM notes WHERE id IN (:ids)")
    suspend fun deleteNotesPermanently(ids: List<Long>)

    /**
     * Removes only flagged rows and leaves active notes untouched.
     */
    @Query("DELETE FROM notes WHERE isDeleted = 1")
    suspend fun emptyTrash()
}
