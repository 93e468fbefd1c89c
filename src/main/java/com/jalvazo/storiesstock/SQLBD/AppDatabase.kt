package com.jalvazo.storiesstock.SQLBD

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [tb_nota::class, tb_historia::class, tb_tags::class, rel_tags_nota::class, tb_images::class], version = 4, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun DataDao(): dataDAO

    companion object {
        private var INSTANCE: AppDatabase? = null

        /**
         * One database for the whole app. Room refuses queries on the main thread, so callers
         * query on their own threads.
         */
        @Synchronized
        fun getAppDataBase(context: Context): AppDatabase? {
            if (INSTANCE == null) {
                INSTANCE = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "storiesstock.db").build()
            }
            return INSTANCE
        }
    }
}
