/*
 * Room entity for the Record table, keyed by ct_id, so RecordDao's replace-insert keeps one row
 * per ct_id. Each row also stores its course_id, an intervals string, lastTime and validDuration.
 */
package com.tencent.liteav.demo.superplayer.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Record")
data class Record(
    @ColumnInfo(name = "ct_id") @PrimaryKey var aiCourseItemId: String,
    @ColumnInfo(name = "intervals") val intervals: String,
    @ColumnInfo(name = "lastTime") val lastTime: Long,
    @ColumnInfo(name = "validDuration") val validDuration: Long,
    @ColumnInfo(name = "course_id") val courseId: String
)
