/*
 * Defines the Room database that holds the History, CountDown and Record tables at schema version
 * 6, and hands out one shared instance per process. Callers get it through getDatabase, which
 * builds it on first use and then reuse its three DAO accessors. When an older database file is
 * opened, Room applies the five migrations in version order. The 3→4 step deletes every row in
 * History and CountDown and leaves the table structure as it was.
 */
package com.tencent.liteav.demo.superplayer.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tencent.liteav.demo.superplayer.database.dao.CountDownDao
import com.tencent.liteav.demo.superplayer.database.dao.HistoryDao
import com.tencent.liteav.demo.superplayer.database.dao.RecordDao
import com.tencent.liteav.demo.superplayer.database.entity.CountDown
import com.tencent.liteav.demo.superplayer.database.entity.History
import com.tencent.liteav.demo.superplayer.database.entity.Record
import kotlin.jvm.JvmStatic

@Database(
    entities = [History::class, CountDown::class, Record::class],
    version = 6,
    exportSchema = false
)
abstract class PlayerDatabase : RoomDatabase() {

    abstract fun historyDao(): HistoryDao

    abstract fun countDownDao(): CountDownDao

    abstract fun recordDao(): RecordDao

    companion object {

        @JvmStatic
        fun getDatabase(context: Context): PlayerDatabase {
            // INSTANCE is read without the lock first, then again under it; @Volatile makes the
            // write below visible to other threads.
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both missed the
                // first check from each building a database. The application context is passed so
                // the singleton does not keep an Activity alive.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    PlayerDatabase::class.java,
                    "player_database"
                ).addMigrations(migration1_2, migration2_3, migration3_4, migration4_5, migration5_6)
                    .build()
                INSTANCE = instance
                instance
            }
        }

        @Volatile
        private var INSTANCE: PlayerDatabase? = null

        private val migration1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // This adds a nullable TEXT column, so existing rows get NULL for section_id.
                database.execSQL("ALTER TABLE `History` ADD COLUMN `section_id` TEXT;")
            }
        }

        private val migration2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE `History` ADD COLUMN `date` TEXT;")
            }
        }

        private val migration3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // This step changes no schema. It only empties both tables, so History and
                // CountDown rows written before version 4 are gone after upgrading.
                database.execSQL("DELETE FROM `History`;")
                database.execSQL("DELETE FROM `CountDown`;")
            }
        }

        private val migration4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE `History` ADD COLUMN `ct_id` TEXT;")
            }
        }

        private val migration5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Like the other ALTER steps, this adds a nullable column, which matches
                // CountDown.datetime being String? with a null default.
                database.execSQL("ALTER TABLE `CountDown` ADD COLUMN `datetime` TEXT;")
            }
        }
    }
}
