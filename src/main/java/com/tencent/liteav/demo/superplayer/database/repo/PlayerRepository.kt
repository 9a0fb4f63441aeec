/*
 * Puts three data-access objects behind one repository, so callers reach count-down, history and
 * record storage through a single instance. Most methods pass their arguments straight to the
 * matching DAO call and return its result. The two today-history queries first turn the current
 * time into a day string with the shared formatter. They then hand that string to the DAO along
 * with the course and count-down values.
 */
package com.tencent.liteav.demo.superplayer.database.repo

import com.tencent.liteav.demo.superplayer.database.dao.CountDownDao
import com.tencent.liteav.demo.superplayer.database.dao.HistoryDao
import com.tencent.liteav.demo.superplayer.database.dao.RecordDao
import com.tencent.liteav.demo.superplayer.database.entity.CountDown
import com.tencent.liteav.demo.superplayer.database.entity.History
import com.tencent.liteav.demo.superplayer.database.entity.Record
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 播放器本地仓库
 */
class PlayerRepository(private val historyDao: HistoryDao, private val countDownDao: CountDownDao, private val recordDao: RecordDao) {

    fun insertCountDown(countDown: CountDown) = countDownDao.insertCountDown(countDown)
    fun deleteCountDown(courseId: String) = countDownDao.deleteCountDown(courseId)
    fun findHasCountDown(courseId: String) = countDownDao.queryCountDown(courseId)

    fun insertHistory(history: History) = historyDao.insertHistory(history)
    /**
     * The day string is built on each call, so a query made after midnight uses the new day. The
     * DAO's count is returned as is.
     */
    fun queryTodayEpisodeHistory(courseId: String, countDown: String): Int {
        val today = dateFormat.format(Date())
        return historyDao.queryTodayEpisodeHistory(courseId, countDown, today)
    }

    /**
     * This works like the episode query above, but it returns the DAO's list of matching History
     * rows instead of a count.
     */
    fun queryTodayDurationHistory(courseId: String, countDown: String): List<History> {
        val today = dateFormat.format(Date())
        return historyDao.queryTodayDurationHistory(courseId, countDown, today)
    }

    fun queryAllHistory(courseId: String) = historyDao.queryAllHistory(courseId)
    fun queryAllSectionHistory(courseId: String, sectionId: String) = historyDao.queryAllSectionHistory(courseId, sectionId)
    /**
     * This is keyed by section id, unlike queryAllHistory, which takes a course id.
     */
    fun deleteAllHistory(sectionId: String) = historyDao.deleteAllHistory(sectionId)

    fun queryRecord(courseId: String) = recordDao.queryRecord(courseId)
    /**
     * This overload narrows the lookup to one section of the course. The single-argument version
     * above takes the course id only.
     */
    fun queryRecord(courseId: String, sectionId: String) = recordDao.queryRecord(courseId, sectionId)
    fun insertRecord(record: Record) = recordDao.insertRecord(record)
    fun deleteRecord(courseId: String) = recordDao.deleteRecord(courseId)

    companion object {
        // One formatter is shared by every instance. The pattern gives zero-padded year-month-day
        // text with no time part, so any two moments on the same local day format to the same
        // string.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE)
    }

}
