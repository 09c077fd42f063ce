package tv.vhx.util.download

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Response
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.subtitle.OfflineSubtitle
import tv.vhx.util.download.manager.DLManager

/**
 * Downloads one subtitle file, VTT or SRT depending on isVtt, into the download directory and
 * tracks its progress on the OfflineSubtitle record. Construction marks that format as downloading
 * and saves the record. onResponse then streams a 200 or 201 body to disk and, when the byte count
 * checks out, stores the path and marks the format downloaded. Exceptions, other status codes and
 * onFailure put the format back into the queued state and save it.
 */
class SubtitleDownloadCallback(private val offlineSubtitle: OfflineSubtitle, private val isVtt: Boolean) {

    // region Properties
    private val dest: File
    // endregion

    // region Initializers
    init {
        val downloadDir = DLManager.downloadDir
        // The file is named from the subtitle id and format; for example, id 42 with isVtt true
        // gives 42.vtt.
        dest = File(downloadDir, if (isVtt) getVTTFilename(offlineSubtitle) else getSRTFilename(offlineSubtitle))

        if (isVtt)
            offlineSubtitle.vttDownloadStatus = OfflineSubtitle.STATUS_DOWNLOADING
        else
            offlineSubtitle.srtDownloadStatus = OfflineSubtitle.STATUS_DOWNLOADING

        VimeoOTTApiClient.offlineContentApi.save(offlineSubtitle)
    }
    // endregion

    // region Callback Methods
    @Throws(IOException::class)
    fun onResponse(response: Response) {
        // Any other status code resets the status to 0 and writes no file.
        if (response.code() == 200 || response.code() == 201) {
            var inputStream: InputStream? = null
            var fos: FileOutputStream? = null
            var bytesRead: Int
            var totalBytesRead: Long = 0
            var fileSize: Long? = null

            try {
                val bufferSize = 4096
                val buffer = ByteArray(bufferSize)

                inputStream = response.body()?.byteStream()
                // OkHttp reports -1 for an unknown length; the body is then complete once read to
                // its end.
                fileSize = response.body()?.contentLength()
                fos = FileOutputStream(dest)
                // A null stream counts as end of input, which leaves an empty file with zero bytes
                // read.
                while ((inputStream?.read(buffer) ?: -1).also { bytesRead = it } != -1) {
                    fos.write(buffer, 0, bytesRead)
                    totalBytesRead += bytesRead
                }
                fos.flush()
                // The stream is closed before the record is updated, so the file is complete when
                // its path is saved; the finally block closes it again.
                fos.close()

                // file size
                if (fileSize != null && (fileSize == -1L || totalBytesRead == fileSize)) {
                    if (isVtt) {
                        offlineSubtitle.vttPath = dest.absolutePath
                        offlineSubtitle.vttDownloadStatus = OfflineSubtitle.STATUS_DOWNLOADED
                    }
                    else {
                        offlineSubtitle.srtPath = dest.absolutePath
                        offlineSubtitle.srtDownloadStatus = OfflineSubtitle.STATUS_DOWNLOADED
                    }

                    VimeoOTTApiClient.offlineContentApi.save(offlineSubtitle)
                }
            } catch (ex: Exception) {
                // Any exception while reading or writing re-queues the subtitle instead of
                // propagating.
                enqueueForRetry()
            } finally {
                inputStream?.close()
                fos?.close()
            }
        } else {
            enqueueForRetry()
        }
    }

    fun onFailure(e: IOException) {
        enqueueForRetry()
    }
    // endregion

    // region Local Methods
    private fun enqueueForRetry() {
        if (isVtt) {
            offlineSubtitle.vttDownloadStatus = OfflineSubtitle.STATUS_QUEUED
        } else {
            offlineSubtitle.srtDownloadStatus = OfflineSubtitle.STATUS_QUEUED
        }

        VimeoOTTApiClient.offlineContentApi.save(offlineSubtitle)
    }

    private fun getVTTFilename(offlineSubtitle: OfflineSubtitle): String {
        return "" + offlineSubtitle.id + ".vtt"
    }

    private fun getSRTFilename(offlineSubtitle: OfflineSubtitle): String {
        return "" + offlineSubtitle.id + ".srt"
    }
    // endregion
}
