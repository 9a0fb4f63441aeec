/*
 * Holds the current course and the chosen chapter and section positions as shared state, and turns
 * them into player input. setData must run before any getter, because reading the lateinit course
 * earlier throws. getRecords flattens the records of every chapter's items. getList builds one
 * SuperPlayerModel for each item of the chapter at chapterIndex and sets its lock and free flags
 * from the course's payment state.
 */
package com.tencent.liteav.demo.player.util

import com.tencent.liteav.demo.superplayer.SuperPlayerModel

object ModelProvider {
    var slideEnable: Boolean = true

    private lateinit var course: ModelCourse.Course
    var chapterIndex: Int = 0
    var sectionIndex: Int = 0

    fun setData(course: ModelCourse.Course) { ModelProvider.course = course }

    fun getCourseId(): String = course.id
    fun getCourse(): ModelCourse.Course = course

    fun getRecords(): List<ModelCourse.Records> {
        val result: MutableList<ModelCourse.Records> = mutableListOf()
        course.chapterList.forEach { chapter ->
            chapter.itemList.forEach {
                val record = it.getRecord
                // Tags the record returned by getRecord with its item's id before collecting it.
                record.aiCourseItemId = it.id
                result.add(record)
            }
        }
        return result
    }

    fun getList(): List<SuperPlayerModel> {
        val result: MutableList<SuperPlayerModel> = mutableListOf()

        val hasPaid = course.hasPaid == 1
        val canTrial = course.poster != null

        val chapters = course.chapterList
        // The modulo wraps an out-of-range index; for example, with 5 chapters, chapterIndex 7
        // selects chapter 2. An empty chapter list makes the modulo throw.
        val list = chapters[chapterIndex % chapters.size].itemList

        list.forEach {
            result.add(SuperPlayerModel().apply {
                title = it.name
                duration = it.video.duration.toInt()
                isEnableCache = true
                url = it.video.videoUrl
                sectionId = it.id
                cover = it.imgCover
                // A missing last play time starts the item from 0.
                lastPlay = it.getRecord.lastTime ?: 0

                // A paid course locks nothing. With a poster, items with payType 0 are locked and
                // none are free. Otherwise payType 0 locks an item and payType 1 marks it free.
                if (hasPaid) {
                    isLock = false
                    isFree = false
                } else if (canTrial) {
                    isLock = it.payType == 0
                    isFree = false
                } else {
                    isLock = it.payType == 0
                    isFree = it.payType == 1
                }
            })
        }
        // Flags the final model as the last one. An item list with no items leaves the result
        // empty, and this index of -1 throws.
        result[result.size-1].isLast = true
        return result
    }
}
