/*
 * Zips a Chinese-named folder holding a Chinese-named file. It then checks the entry name through
 * java.util.zip and through ZipTools' own listing, and unzips with a ".txt" filter.
 */
package com.raldetro.lanrivik_card.zip

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ZipToolsTest {
    private val files = RuntimeEnvironment.getApplication().filesDir

    @Test
    fun chineseNamesAreZippedListedAndUnzippedAsTheyAre() {
        val dir = File(files, "课程").apply { mkdirs() }
        File(dir, "一.txt").writeText("one")
        val zip = File(files, "plan.zip")
        ZipTools.zipFiles(listOf(dir), zip)
        // The entry is named from the folder down: the folder name is kept, but none of the
        // filesDir path above it.
        assertEquals(listOf("课程/一.txt"), ZipFile(zip).use { z -> z.entries().toList().map { it.name } })
        assertEquals(listOf("课程/一.txt"), ZipTools.getEntriesNames(zip))
        ZipTools.upZipSelectedFile(zip, File(files, "目标").path, ".txt")
        // Unzipping recreates the folder inside the target directory.
        assertEquals("one", File(files, "目标/课程/一.txt").readText())
    }
}
