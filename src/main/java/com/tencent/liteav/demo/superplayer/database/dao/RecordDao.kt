/*
 * Room DAO for Record rows. It supports insert-or-replace by primary key, lookup by course and
 * ct_id, listing by course, and deleting every Record of a course.
 */
package com.tencent.liteav.demo.superplayer.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tencent.liteav.demo.superplayer.database.entity.Record

@Dao
interface RecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecord(record: Record)

    /**
     * ct_id is Record's primary key, so this returns at most one row, or null if there is none.
     * The parameter named sectionId is compared against ct_id.
     */
    @Query("SELECT * FROM Record WHERE course_id=:courseId AND ct_id=:sectionId")
    fun queryRecord(courseId: String, sectionId: String): Record?

    @Query("SELECT * FROM Record WHERE course_id=:courseId")
    fun queryRecord(courseId: String): List<Record>

    /**
     * Removes every Record row of the course, whatever its ct_id.
     */
    @Query("DELETE FROM Record WHERE course_id=:courseId")
    fun deleteRecord(courseId: String)
}
