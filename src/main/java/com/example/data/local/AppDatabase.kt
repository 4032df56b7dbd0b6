/*
 * Declares the Room database over the notes, folders and tags tables and hands out one shared
 * instance per process.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.data.model.FolderEntity
import com.example.data.model.NoteEntity
import com.example.data.model.TagEntity

@Database(entities = [NoteEntity::class, FolderEntity::class, TagEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun noteDao(): NoteDao
    abstract fun folderDao(): FolderDao
    abstract fun tagDao(): TagDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked locking: the volatile field makes a built instance visible to all
         * threads, and the second check inside synchronized stops two callers from building two
         * databases; applicationContext keeps an Activity from being held.
         */
        fun getDatabase(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "inkpad_database")
                .build().also { INSTANCE = it }
        }
    }
}
