/*
 * Room entity for the CountDown table, one row per id. It holds a type, a value, a rest value and
 * an optional datetime. copyWith derives a changed row with the same id, ready to be written back
 * through CountDownDao's replace-insert. The companion exposes the two type codes.
 */
package com.tencent.liteav.demo.superplayer.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "CountDown")
data class CountDown(
    @ColumnInfo(name = "id") @PrimaryKey val id: String,
    @ColumnInfo(name = "type") val type: Int,
    @ColumnInfo(name = "type_value") val value: Int,
    @ColumnInfo(name = "rest_value") val rest: Int,
    @ColumnInfo(name = "datetime") val datetime: String? = null
) {

    /**
     * Null arguments keep the current value. For example, copyWith(rest = 3) changes only rest.
     * For the same reason, this method cannot clear datetime back to null.
     */
    fun copyWith(
        type: Int? = null,
        value: Int? = null,
        rest: Int? = null,
        datetime: String? = null
    ): CountDown =
        CountDown(
            id,
            type ?: this.type,
            value ?: this.value,
            rest ?: this.rest,
            datetime ?: this.datetime
        )

    companion object {
        @JvmStatic
        val TYPE_EPISODE = 0x1

        @JvmStatic
        val TYPE_DURATION = 0x2
    }
}
