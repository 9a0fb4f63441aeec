/*
 * Background job that uploads watch progress for one course. For each section with saved play
 * spans, it merges those spans with the intervals already stored for that section, adds up the
 * covered length, and takes the end of the newest span as the resume point. It then sends every
 * section in a single request. Local span history is deleted only after the server answers with
 * status 200, so a failed upload leaves it in place for a later run. processPerSection sits in the
 * companion, so it can be called without a worker, and Interval gives it a start-ascending,
 * end-descending order.
 */
package com.tencent.liteav.demo.player.viewmodel

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.alibaba.fastjson2.JSON
import com.alibaba.fastjson2.JSONReader
import com.tencent.liteav.demo.player.http.CourseApi
import com.tencent.liteav.demo.player.http.HttpManager
import com.tencent.liteav.demo.player.util.ModelCourse
import com.tencent.liteav.demo.superplayer.database.PlayerDatabaseProvider
import com.tencent.liteav.demo.superplayer.database.entity.History
import com.tencent.liteav.demo.superplayer.database.entity.Record
import com.tencent.liteav.demo.superplayer.database.repo.PlayerRepository
import java.util.Collections
import java.util.Comparator
import kotlin.math.max

class UploadWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    private val repository: PlayerRepository
        get() = (applicationContext as PlayerDatabaseProvider).playerRepository

    override suspend fun doWork(): ListenableWorker.Result {
        // The course id must be in the input data; if the key is missing this throws and the work
        // fails.
        val courseId = inputData.getString("courseId")!!
        val allHistory = repository.queryAllHistory(courseId)
        if (allHistory.isEmpty()) {
            return ListenableWorker.Result.success()
        }
        val recordsList = mutableListOf<ModelCourse.Records>()
        // Each element of allHistory is used as a section id that has pending spans.
        for (sectionId in allHistory) {
            val historyList = repository.queryAllSectionHistory(courseId, sectionId)
            val lastRecord = repository.queryRecord(courseId, sectionId)
            val mergeResult = processPerSection(historyList, lastRecord)

            val records = ModelCourse.Records().apply {
                aiCourseItemId = sectionId
                // A list of lists prints as text like [[0, 9], [20, 24]], the same nested-array
                // shape that processPerSection parses back from stored intervals.
                intervals = mergeResult.toString()
                // Both ends are inclusive, so [[0, 9], [20, 24]] gives 10 + 5 = 15; an empty merge
                // result gives 0.
                validDuration = mergeResult.sumOf { it[1] - it[0] + 1 }
                lastTime = if (historyList.isNotEmpty()) {
                    // The latest watched span (the last one saved) is not the last by start.
                    historyList.maxBy { it.id ?: 0L }.end
                } else {
                    // With no new spans, the stored record's lastTime is kept, or 0 when there is
                    // no record.
                    lastRecord?.lastTime ?: 0L
                }
            }
            recordsList += records
        }

        batchUpload(courseId, recordsList)

        return ListenableWorker.Result.success()
    }

    private suspend fun batchUpload(courseId: String, recordsList: List<ModelCourse.Records>) {
        val api = HttpManager.create(CourseApi::class.java)
        val result = api.uploadHistory(recordsList)
        // On any status other than 200 the spans stay stored, and doWork still reports success.
        if (result.status != 200) {
            // 失败不移除
            return
        }
        // Deletion goes by section id; every id comes from the records built in doWork, so it is
        // set here.
        recordsList.forEach { repository.deleteAllHistory(it.aiCourseItemId!!) }
    }

    private data class Interval(
        val start: Long,
        val end: Long
    ) : Comparator<Interval>, Comparable<Interval> {
        override fun compare(o1: Interval, o2: Interval): Int {
            return when {
                o1.start < o2.start -> -1
                o1.start > o2.start -> 1
                o1.end < o2.end -> 1
                o1.end > o2.end -> -1
                else -> 0
            }
        }

        override fun compareTo(other: Interval): Int {
            return when {
                this.start < other.start -> -1
                this.start > other.start -> 1
                this.end < other.end -> 1
                this.end > other.end -> -1
                else -> 0
            }
        }
    }

    companion object {
        fun processPerSection(historyList: List<History>, lastRecord: Record?): List<List<Long>> {
            if (historyList.isEmpty()) {
                return emptyList()
            }
            // Sorts the caller's list in place by History's own ordering; the sweep below relies
            // on that ordering placing spans by start.
            Collections.sort(historyList)
            val intervals = mutableListOf<Interval>()
            var start = historyList[0].start
            var end = historyList[0].end

            val size = historyList.size
            // A span whose start is at or before the running end extends it; otherwise the current
            // run is closed. So [0,5],[3,8],[10,12] becomes [0,8],[10,12], while [0,5],[6,8] stays
            // as two intervals because 6 > 5. Index 0 merges with itself and changes nothing.
            for (i in 0 until size) {
                if (historyList[i].start <= end) {
                    end = max(historyList[i].end, end)
                } else {
                    intervals += Interval(start, end)
                    start = historyList[i].start
                    end = historyList[i].end
                }
            }
            intervals += Interval(start, end)

            if (lastRecord != null) {
                // Merge in the intervals already stored for this section
                JSON.parseArray(lastRecord.intervals, List::class.java, *arrayOf<JSONReader.Feature>()).forEach {
                    val storedStart = (it[0] as Int).toLong()
                    val storedEnd = (it[1] as Int).toLong()

                    intervals += Interval(storedStart, storedEnd)
                }

                // Stored and new intervals are mixed, so they are sorted again before a second,
                // identical sweep; the list is non-empty here, so reading index 0 is valid.
                intervals.sort()

                val merged = mutableListOf<Interval>()
                start = intervals[0].start
                end = intervals[0].end

                val mergedSize = intervals.size
                for (i in 0 until mergedSize) {
                    if (intervals[i].start <= end) {
                        end = max(intervals[i].end, end)
                    } else {
                        merged += Interval(start, end)
                        start = intervals[i].start
                        end = intervals[i].end
                    }
                }
                merged += Interval(start, end)
                return merged.map { listOf(it.start, it.end) }
            } else {
                // Without a stored record, the first sweep's result is final.
                return intervals.map { listOf(it.start, it.end) }
            }
        }
    }

}
