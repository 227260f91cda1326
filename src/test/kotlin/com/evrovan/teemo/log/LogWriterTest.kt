/*
 * Checks RollingLogFile and GzipLogArchiver on a log folder in the app's cache. A file dated
 * yesterday is renamed with yesterday's date suffix when the writer starts with rolling on. New
 * lines then go to a fresh file. Finally the folder is packed into a gzipped tar, whose 512-byte
 * headers are read back for the entry names.
 */
package com.evrovan.teemo.log

import com.evrovan.teemo.log.util.GzipLogArchiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.GZIPInputStream

/** The log writer appends lines, rolls yesterday's file aside, and the archiver packs the folder as tar.gz. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LogWriterTest {
    @Test
    fun writesRollsAndPacks() {
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "log").apply { deleteRecursively(); mkdirs() }
        val file = File(dir, "log_app.tm")
        val yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L
        file.writeText("old line\n")
        // Back-dating the file is what makes the writer treat it as the previous day's log.
        file.setLastModified(yesterday)

        val writer = RollingLogFile(file.path, "'.'yyyy-MM-dd").apply { setRollingToday(true) }
        writer.onEvent(2, "hello")
        writer.onEntries(listOf("a", "b"))
        writer.flush()

        // The quoted dot in the pattern is literal, so the rolled file is log_app.tm followed by a
        // dot and yesterday's yyyy-MM-dd.
        val rolled = File(file.path + SimpleDateFormat("'.'yyyy-MM-dd").format(Date(yesterday)))
        assertEquals("old line\n", rolled.readText())
        val lines = file.readLines()
        assertEquals(3, lines.size)
        // Three lines: one from onEvent and two from onEntries. Level 2 is written as " I" before
        // the text.
        assertTrue(lines[0].endsWith(" I hello") && lines[2].endsWith(" b"))

        val tar = File(dir.parentFile, "pack.tar")
        // The test writes to pack.tar but reads pack.tar.gz, so the archive ends up under the
        // added .gz suffix. The filter lambda accepts every file.
        assertTrue(GzipLogArchiver.compressFiles(listOf(dir.path), tar.path) { _, _ -> true })
        val bytes = GZIPInputStream(File(tar.path + ".gz").inputStream()).readBytes()
        // A tar header block is 512 bytes with the entry name NUL-padded in its first 100 bytes.
        // Scanning every block also reads data blocks, which only adds strings that the search
        // ignores.
        val names = (0 until bytes.size / 512).map { String(bytes, it * 512, 100).trimEnd('\u0000') }
        assertTrue(names.contains("log/log_app.tm") && names.contains("log/" + rolled.name))
        // Tar pads entries and ends the archive in whole 512-byte blocks.
        assertEquals(0, bytes.size % 512)
    }
}
