/*
 * These tests check the Room database under Robolectric, running each Room call on the RxJava io
 * scheduler through the io helper and blocking for its result. The migration test writes a row,
 * rewinds the file by hand to version 3, then reopens it so the 3-to-4 migration runs. The offline
 * test writes through VimeoOTTApiClient.offlineContentApi, reads back through the same API and the
 * subtitle DAO, then deletes and checks that nothing is left.
 */
package tv.vhx.api.client.local

import android.database.sqlite.SQLiteDatabase
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.subtitle.OfflineSubtitle

/** The app's database: migration 3 to 4 and the offline content it keeps. */
@RunWith(RobolectricTestRunner::class)
class VimeoOttDatabaseTest {

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T = Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun migrationFrom3To4KeepsRows() {
        // The path is read before close so that the raw SQLite handle below can open the same file
        // once Room has let go of it.
        val path = io {
            val database = VimeoOttDatabase.create()
            database.videos().insert(Video(id = 7, name = "Kept"))
            database.openHelper.writableDatabase.path.also { database.close() }
        }
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use {
            // Dropping customAdLink and setting version 3 gives the file the old shape, so the
            // next create() has to migrate it before the row can be read.
            it.execSQL("ALTER TABLE videos DROP COLUMN customAdLink")
            it.version = 3
        }
        val reopened = io { VimeoOttDatabase.create().videos().get(7).blockingGet() }
        assertEquals("Kept", reopened.name)
        // The migrated row keeps its name, but the column added for it holds no value, so
        // customAdLink reads null.
        assertEquals(null, reopened.metadata?.customAdLink)
    }

    @Test
    fun offlineVideosAndSubtitlesPersist() {
        val api = VimeoOTTApiClient.offlineContentApi
        io {
            // Subtitle 51 keeps its default download statuses, while 52 gets status 2 and a path
            // for both files; only 51 should then count as incomplete.
            api.save(OfflineVideo(id = 5, downloadId = 55, videoTitle = "Five", status = DownloadStatus.IN_PROGRESS))
            api.save(OfflineSubtitle(id = 51, videoId = 5, label = "English"))
            api.save(OfflineSubtitle(id = 52, videoId = 5, label = "Spanish").apply { vttDownloadStatus = 2; srtDownloadStatus = 2; vttPath = "52.vtt"; srtPath = "52.srt" })
            // The video is looked up by its download id 55 and saved back as COMPLETED with reason
            // NONE, which is what the two checks below depend on.
            api.update(api.getByDownloadId(55).blockingGet().apply { status = DownloadStatus.COMPLETED; reason = DownloadStatus.Reason.NONE })
        }
        assertTrue(api.get(5).blockingGet()!!.isCompleted)
        assertEquals(listOf("English", "Spanish"), api.getSubtitles(5).blockingGet().map { it.label })
        // the Spanish files are both downloaded
        assertEquals(listOf(51L), io { VimeoOTTLocalStorage.database.offlineSubtitles().incompleteDownloads().blockingGet() }.map { it.id })
        // Once completed, video 5 is no longer among the incomplete videos.
        assertTrue(api.incompleteVideos.blockingGet().none { it.id == 5L })
        io { api.delete(5) }
        // Deleting by video id also clears its subtitles, as the next check shows.
        assertEquals(null, api.get(5).blockingGet())
        assertTrue(api.getSubtitles(5).blockingGet().isEmpty())
        // getByDownloadId is a Single, so a missing row fails with Room's EmptyResultSetException
        // rather than giving null as get does; the test waits up to 5 seconds for that error.
        api.getByDownloadId(55).test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).assertError(android.arch.persistence.room.EmptyResultSetException::class.java)
    }
}
