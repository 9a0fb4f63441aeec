/*
 * Room DAO for History rows, each recording a start/end span within a section of a course. It can
 * insert rows, list the distinct sections of a course, list the spans of one section or of one day
 * and ct_id, count that day's sections, delete a section, and observe a section as a Flow.
 */
package com.tencent.liteav.demo.superplayer.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tencent.liteav.demo.superplayer.database.entity.History
import kotlinx.coroutines.flow.Flow

@Dao
interface HistoryDao {

    /**
     * With IGNORE, a row whose id already exists is skipped silently. A History with a null id
     * gets a generated key, so it is always inserted as a new row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertHistories(vararg histories: History)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertHistory(history: History)

    /**
     * Each section_id is returned once, however many spans it has.
     */
    @Query("SELECT DISTINCT section_id FROM History WHERE course_id=:courseId")
    fun queryAllHistory(courseId: String): List<String>

    @Query(
        "SELECT * FROM History WHERE course_id=:courseId AND " +
                "section_id=:sectionId ORDER BY start ASC, end DESC"
    )
    /**
     * This ordering, start ascending then end descending, matches History.compareTo, so the list
     * comes back already sorted the same way.
     */
    fun queryAllSectionHistory(courseId: String, sectionId: String): List<History>

    @Query(
        "SELECT * FROM History WHERE course_id=:courseId AND " +
                "ct_id=:countDown AND date=:date ORDER BY start ASC, end DESC"
    )
    fun queryTodayDurationHistory(courseId: String, countDown: String, date: String): List<History>

    @Query(
        "SELECT COUNT(DISTINCT section_id) FROM History WHERE course_id=:courseId AND " +
                "ct_id=:countDown AND date=:date"
    )
    /**
     * Counts distinct sections rather than rows. For example, three spans in section A and one in
     * B on that date give 2.
     */
    fun queryTodayEpisodeHistory(courseId: String, countDown: String, date: String): Int


    @Query("DELETE FROM History WHERE section_id=:sectionId")
    fun deleteAllHistory(sectionId: String)

    /**
     * The returned Flow emits the current rows and emits again whenever the History table changes.
     */
    @Query("SELECT * FROM History WHERE section_id=:sectionId")
    fun getById(sectionId: String): Flow<List<History>>
}
