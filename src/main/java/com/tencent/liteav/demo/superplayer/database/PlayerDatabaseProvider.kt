/*
 * Gives callers one place to get the database and a PlayerRepository built from its three DAOs.
 * Instance creates both lazily on first access and caches them in private fields. Reading
 * playerRepository first builds playerDatabase if needed.
 */
package com.tencent.liteav.demo.superplayer.database

import android.app.Application
import com.tencent.liteav.demo.superplayer.database.repo.PlayerRepository

interface PlayerDatabaseProvider {

    val playerRepository: PlayerRepository

    val playerDatabase: PlayerDatabase

    class Instance(val context: Application) : PlayerDatabaseProvider {
        private var database: PlayerDatabase? = null

        override val playerDatabase: PlayerDatabase
            get() {
                // This check is unsynchronized, but concurrent first calls both get the same
                // singleton from getDatabase.
                if (database == null) {
                    database = PlayerDatabase.getDatabase(context)
                }
                return database!!
            }

        private var repository: PlayerRepository? = null

        override val playerRepository: PlayerRepository
            get() {
                if (repository == null) {
                    // The repository is built once, and later reads return the cached object with
                    // these same DAO instances.
                    repository = PlayerRepository(
                        playerDatabase.historyDao(),
                        playerDatabase.countDownDao(),
                        playerDatabase.recordDao()
                    )
                }
                return repository!!
            }
    }
}
