/*
 * Room entity for the History table, with one row per played span (start to end) of a section
 * within a course. The row is tagged with a date string and an optional ct_id. Rows sort by start
 * ascending and, for equal starts, by end descending. Both the Comparator and the Comparable
 * implementations give this order, which is also the order HistoryDao's span queries use.
 */
package com.tencent.liteav.demo.superplayer.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Comparator

@Entity(tableName = "History")
data class History(
    @ColumnInfo(name = "id") @PrimaryKey(autoGenerate = true) var id: Long? = null,
    @ColumnInfo(name = "start") val start: Long,
    @ColumnInfo(name = "end") val end: Long,
    @ColumnInfo(name = "course_id") val courseId: String,
    @ColumnInfo(name = "section_id") val sectionId: String,
    @ColumnInfo(name = "date") val date: String,
    @ColumnInfo(name = "ct_id") val countDown: String? = null,
) : Comparator<History>, Comparable<History> {

    // Ascending by start; for equal starts, the longer segment (larger end) comes first
    override fun compare(o1: History, o2: History): Int {
        if (o1.start < o2.start) {
            return -1
        } else if (o1.start > o2.start) {
            return 1
        } else {
            if (o1.end < o2.end) {
                return 1
            } else if (o1.end > o2.end) {
                return -1
            }
        }
        return 0
    }

    /**
     * Uses the same ordering as compare. For example, (10,50) comes before (10,30), which comes
     * before (20,25). Two rows with equal start and end compare as 0 even when their other fields
     * differ.
     */
    override fun compareTo(other: History): Int {
        if (this.start < other.start) {
            return -1
        } else if (this.start > other.start) {
            return 1
        } else {
            if (this.end < other.end) {
                return 1
            } else if (this.end > other.end) {
                return -1
            }
        }
        return 0
    }
}
