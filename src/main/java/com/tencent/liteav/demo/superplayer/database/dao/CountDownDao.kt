/*
 * Room DAO for the CountDown table keyed by id. It supports insert-or-replace, single-row lookup
 * and delete by id.
 */
package com.tencent.liteav.demo.superplayer.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tencent.liteav.demo.superplayer.database.entity.CountDown

@Dao
interface CountDownDao {

    /**
     * With REPLACE, inserting a CountDown whose id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCountDown(countDown: CountDown)

    /**
     * Because id is the primary key, this matches at most one row and returns null when there is
     * none. deleteCountDown's Int result is likewise 0 or 1 rows removed.
     */
    @Query("SELECT * FROM CountDown WHERE id=:courseId")
    fun queryCountDown(courseId: String): CountDown?

    @Query("DELETE FROM CountDown WHERE id=:courseId")
    fun deleteCountDown(courseId: String): Int
}
