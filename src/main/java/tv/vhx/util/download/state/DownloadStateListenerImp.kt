/*
 * Turns download-to-go callbacks into one event stream that keeps stored download state and
 * Android notifications in step. Each callback turns a DownloadItem into a DownloadInfo and pushes
 * it onto a PublishSubject. The stream built in init batches events by second, keeps the newest
 * per item, fills in the title, saves the state through the Provider, and then acts on the status:
 * starting queued items, cancelling or updating notifications, or telling DLManager the current
 * download finished. Notification posts go through a pending map that is flushed to
 * NotificationManagerCompat about once per interval. Video track choice favours the resolution
 * nearest the preferred threshold.
 */
package tv.vhx.util.download.state

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.annotation.WorkerThread
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.text.format.DateUtils
import com.evernote.android.job.JobRequest
import com.kaltura.dtg.DownloadItem
import com.kaltura.dtg.DownloadStateListener
import com.kaltura.dtg.DownloadStateReason
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.IOException
import java.util.Comparator
import java.util.Date
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.DownloadStatus
import tv.vhx.extension.debugLog
import tv.vhx.extension.downloadPercent
import tv.vhx.extension.infoLog
import tv.vhx.home.HomeActivity
import tv.vhx.tablet.HomeTabletActivity
import tv.vhx.util.SizeHelper
import tv.vhx.util.ToastHelper
import tv.vhx.util.connectivity.NetworkHelper
import tv.vhx.util.download.DOWNLOAD_NOTIFICATION_CHANNEL_ID
import tv.vhx.util.download.DRMDownloadJob
import tv.vhx.util.download.manager.DLManager

/**
 * One id is shared by every download notification; the video id, passed as the tag, tells them
 * apart.
 */
private const val DTG_NOTIFICATION_ID = 321
/**
 * Minimum gap in milliseconds between notification flushes, and also the base for the delay of a
 * deferred flush.
 */
private const val NOTIFICATION_UPDATE_INTERVAL = DateUtils.SECOND_IN_MILLIS

@WorkerThread
internal class DownloadStateListenerImp(private val provider: Provider): DownloadStateListener{

    /**
     * Read through the provider on each access rather than cached here.
     */
    val context: Context
        get() {
            return provider.context
        }

    /**
     * Snapshot of one item's state. item is null when only the id is known, as on removal, and
     * title stays empty until the stream fills it in.
     */
    private data class DownloadInfo(
        val itemId: Long,
        val item: DownloadItem?,
        val state: DownloadState,
        val title: String
    ){
        companion object {
            /**
             * The reason is handed to DownloadState.newInstance, and a null title becomes an empty
             * string.
             */
            fun from(item: DownloadItem, title: String? = null, reason: DownloadStateReason? = null): DownloadInfo{
                return DownloadInfo(
                    itemId = item.itemId.toLong(),
                    item = item,
                    state = DownloadState.newInstance(item, reason),
                    title = title ?: ""
                )
            }

            /**
             * Used when no DownloadItem is at hand, so item is null and the state comes
             * ready-made.
             */
            fun from(itemId: Long, downloadState: DownloadState): DownloadInfo{
                return DownloadInfo(
                    itemId = itemId,
                    item = null,
                    state = downloadState,
                    title = ""
                )
            }
        }
    }

    /**
     * Every callback below feeds this subject. It is subscribed in init, so events sent after
     * construction reach the stream.
     */
    private val publishSubject: PublishSubject<DownloadInfo> = PublishSubject.create()


    init {
        // From Android O, notifications posted with a channel id need that channel to exist first.
        // Low importance keeps progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(DOWNLOAD_NOTIFICATION_CHANNEL_ID, VHXApplication.iconName, NotificationManager.IMPORTANCE_LOW)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        // Splits events into one-second windows. Each window's newest info per item then gets its
        // title from the provider and is saved with updateDownloadState before the subscriber sees
        // it. retry() resubscribes on any upstream error, so one failed lookup or save does not
        // end the stream.
        publishSubject
            .window(1000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .flatMap{obs ->
                // Keep only the latest info of each item within the window
                obs.toList().map{downloadInfoList ->
                    val downloadInfoListSize = downloadInfoList.size
                    // Distinct ids in the window, so the backward scan can stop once each has been
                    // found.
                    val ids = hashSetOf<Long>()
                    for (pos in 0 until downloadInfoListSize){
                        ids.add(downloadInfoList[pos].itemId)
                    }
                    val lastDownloadInfo = mutableMapOf<Long, DownloadInfo>()
                    // Scanning from the end makes the first hit per id its newest event. Example:
                    // [A 10%, B 5%, A 20%] keeps A 20% and B 5% and stops when 2 of 2 ids are
                    // found.
                    for(pos in ((downloadInfoListSize-1) downTo 0)){
                        val downloadInfo = downloadInfoList[pos]
                        if(! lastDownloadInfo.containsKey(downloadInfo.itemId)){
                            lastDownloadInfo[downloadInfo.itemId] = downloadInfo
                        }
                        if(lastDownloadInfo.size == ids.size){
                            break
                        }
                    }
                    // Copied into a list emitted once per window; an empty window yields an empty
                    // list.
                    ArrayList(lastDownloadInfo.values)
                }.toObservable()
            }

            .flatMapIterable{it}
            .flatMapSingle{downloadInfo ->
                provider.getDownloadTitle(downloadInfo.itemId).map{title ->
                    downloadInfo.copy(title = title)
                }
            }
            .flatMap{downloadInfo ->
                provider.updateDownloadState(downloadInfo.state).andThen(Observable.just(downloadInfo))
            }
            .retry()
            .subscribe ({ downloadInfo ->
                val videoId = downloadInfo.itemId.toString()
                // Each status code gets its own reaction below, after the state has already been
                // saved.
                infoLog("[DRM-DOWNLOAD]", downloadInfo.state.toString())
                when(downloadInfo.state.state){
                    DownloadStatus.QUEUED.code -> {
                        // Only queued items waiting on the download manager are started here; an
                        // IllegalStateException from the start is logged and dropped.
                        if(downloadInfo.state.reason == DownloadStatus.Reason.WAITING_DOWNLOAD_MANAGER.code){
                            try {
                                downloadInfo.item?.startDownload()
                            }catch (e: IllegalStateException){
                                debugLog(this, "[DOWNLOAD DRM] NOT ABLE TO START DOWNLOAD", e)
                            }
                        }
                    }
                    // A stopped item always loses its notification, but DLManager is told the
                    // current download ended only when the user stopped it.
                    DownloadStatus.STOPPED.code -> {
                        cancelNotification(videoId)
                        if(downloadInfo.state.reason == DownloadStatus.Reason.STOPPED_BY_USER.code){
                            DLManager.notifyCurrentDownloadFinished()
                        }
                    }
                    // A failure always frees DLManager for the next download.
                    DownloadStatus.FAILED.code -> {
                        cancelNotification(videoId)
                        DLManager.notifyCurrentDownloadFinished()
                    }
                    // Shows the finished notification when the item is present, then frees
                    // DLManager.
                    DownloadStatus.COMPLETED.code -> {
                        downloadInfo.item?.let{
                            updateNotification(it, downloadInfo.title)
                        }
                        DLManager.notifyCurrentDownloadFinished()
                    }
                    else -> {
                        // Other states, such as in progress, refresh the progress notification.
                        downloadInfo.item?.let{
                            updateNotification(it, downloadInfo.title)
                        }
                    }
                }
            },{
                // Upstream errors are absorbed by retry(), so this mainly logs exceptions thrown
                // by the handler above.
                debugLog(this, "[DOWNLOAD DRM] - ERROR", it)
            },{
                debugLog(this, "[DOWNLOAD OnCOMPLETED] - onComplete()")
            })




    }


    /**
     * Synchronized so that start and progress events from several threads call onNext one at a
     * time on this instance.
     */
    @Synchronized
    override fun onDownloadStart(item: DownloadItem) {
        debugLog(this, "onDownloadStart: ${item.itemId}; state:${item.state}; ${item.downloadedSizeBytes/1024}KBs")
        publishSubject.onNext(createDownloadInfoAsync(item))
    }

    @Synchronized
    override fun onProgressChange(item: DownloadItem, downloadedBytes: Long) {
        var downloadInfo = createDownloadInfoAsync(item)
        // An item still marked INFO_LOADED is reported with the IN_PROGRESS ordinal once bytes
        // arrive, so the saved state and notification show it downloading.
        downloadInfo = if(item.state == com.kaltura.dtg.DownloadState.INFO_LOADED){
            downloadInfo.copy(
                state = downloadInfo.state.copy(
                    state = com.kaltura.dtg.DownloadState.IN_PROGRESS.ordinal
                )
            )
        }else{
            downloadInfo
        }
        publishSubject.onNext(downloadInfo)
    }

    /**
     * With a metadata error the item is reported failed. Otherwise the provider records the start,
     * and the item is looked up again so the info reflects its state after metadata loaded.
     */
    override fun onDownloadMetadata(item: DownloadItem, error: Exception?) {
        var downloadInfo = createDownloadInfoAsync(item)
        if(error != null){
            downloadInfo = downloadInfo.copy(
                state = DownloadState.fromDownloadFailure(item.itemId)
            )
            publishSubject.onNext(downloadInfo)
        }else{
            //Starts download
            val videoId = item.itemId.toLong()
            // The playback URL for the item is passed to the provider together with the numeric
            // id.
            val path = DLManager.contentManager.getPlaybackURL(item.itemId)
            val obs = provider.onDownloadStarted(videoId, path).andThen(provider.getDownloadTitle(videoId).map{title ->
                val updatedItem = DLManager.contentManager.findItem(item.itemId)
                DownloadInfo.from(updatedItem, title)
            })

            // The subscription is not kept. If recording the start or fetching the title fails,
            // the item is reported as removed instead.
            obs.subscribeBy(
                onError = {
                    val downloadState = DownloadState.fromDownloadRemoved(item.itemId)
                    publishSubject.onNext(DownloadInfo.from(videoId, downloadState))
                },
                onSuccess = {
                    publishSubject.onNext(it)
                }
            )
        }
    }


    override fun onDownloadPause(item: DownloadItem, reason: DownloadStateReason, error: Exception?) {
        // Removal is reported separately through onDownloadRemoved.
        if(reason == DownloadStateReason.PAUSED_FOR_REMOVING){
            //Download is being removed, just ignore this state
            return
        }

        // The pause reason is carried into the DownloadState so the stream can tell why the item
        // stopped.
        publishSubject.onNext(createDownloadInfoAsync(item, reason))



        // After a network pause, a DRMDownloadJob is scheduled to run between 1 and 60 seconds
        // later. It needs any connection when metered downloads are allowed, and an unmetered one
        // otherwise. Because the requirements are enforced, the job waits until that network is
        // present.
        if(reason == DownloadStateReason.PAUSED_BY_NETWORK){
            val minDelayMs = 1000L //1 second
            val maxDelayMs = 1000L*60L
            val jobRequest = JobRequest.Builder(DRMDownloadJob.TAG)
                    .setRequiredNetworkType(if(provider.downloadOverMetered) JobRequest.NetworkType.CONNECTED else JobRequest.NetworkType.UNMETERED)
                    .setExecutionWindow(minDelayMs, maxDelayMs)
                    .setRequirementsEnforced(true)
                    .build()

            jobRequest.schedule()
        }
    }

    override fun onDownloadComplete(item: DownloadItem) {
        // Size is logged in kilobytes, for example 2048000 bytes prints as 2000KBs.
        debugLog(this, "onDownloadComplete: ${item.itemId}; state:${item.state}; ${item.downloadedSizeBytes/1024}KBs")
        publishSubject.onNext(createDownloadInfoAsync(item))
    }

    override fun onDownloadFailure(item: DownloadItem, error: Exception?) {
        // The toast text depends on whether any network is up when the failure arrives.
        if(! NetworkHelper.isNetworkAvailable(context)){
            ToastHelper.showToast(context, R.string.no_internet_connection)
        }else{
            ToastHelper.showToast(context, R.string.video_download_error)
        }
        var downloadInfo = createDownloadInfoAsync(item)
        // The state is replaced by a failure state whatever item.state says, so the FAILED branch
        // in the stream handles it.
        downloadInfo = downloadInfo.copy(
            state = DownloadState.fromDownloadFailure(item.itemId)
        )
        publishSubject.onNext(downloadInfo)
    }

    override fun onDownloadRemoved(itemId: String?) {
        // A null id is ignored. Any other id must parse as a Long or toLong throws.
        itemId?.let { id ->
            val thread = Thread.currentThread()
            debugLog(this, "Thread:${thread.id}; onDownloadRemoved: $id")
            val videoId = id.toLong()
            val downloadState = DownloadState.fromDownloadRemoved(id)
            publishSubject.onNext(DownloadInfo.from(videoId, downloadState))
        }
    }



    
    /**
     * Selects one video track and applies it. With no tracks, the selection is left as it was, and
     * an IOException from the selection is only printed.
     */
    override fun onTracksAvailable(item: DownloadItem, trackSelector: DownloadItem.TrackSelector) {
        val trackGroup = trackSelector.getAvailableTracks(DownloadItem.TrackType.VIDEO)
        try {
            val track = getDownloadTrack(trackGroup)
            if(track != null){
                trackSelector.setSelectedTracks(DownloadItem.TrackType.VIDEO, listOf(track))
                trackSelector.apply()
            }
        }catch (e: IOException){
            e.printStackTrace()
        }
    }

    /**
     * Builds the info straight from the item with no title; the stream fills in the title later.
     */
    @WorkerThread
    private fun createDownloadInfoAsync(item: DownloadItem, reason: DownloadStateReason? = null): DownloadInfo{
        return DownloadInfo.from(item, null, reason)
    }

    /**
     * Its instance also serves as the lock guarding notificationMap.
     */
    private val notificationManager: NotificationManagerCompat by lazy { NotificationManagerCompat.from(context) }
    /**
     * Deferred flushes run on the main looper.
     */
    private val notificationUpdateHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Notifications waiting for the next flush, keyed by video id, each paired with its title.
     * Guarded by the notificationManager lock.
     */
    private val notificationMap = mutableMapOf<String, Pair<Notification, String>>()

    /**
     * Shared base for every download notification: app icon as large icon and the system download
     * icon as small icon.
     */
    private fun createNotificationBuilder(): NotificationCompat.Builder{
        return NotificationCompat.Builder(context, DOWNLOAD_NOTIFICATION_CHANNEL_ID)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setSmallIcon(android.R.drawable.stat_sys_download)
    }

    /**
     * One runnable instance, so removeCallbacks can drop an earlier pending flush before a new one
     * is posted.
     */
    private val notificationDispatchRunnable = Runnable {
        dispatchNotifications()
    }

    /**
     * Starts at 0, so the first flush happens at once.
     */
    @Volatile
    private var lastTimeNotificationsDispatched = 0L

    /**
     * Picks the notification content from the item state and percent, stores it as pending and
     * asks for a flush.
     */
    private fun updateNotification(item: DownloadItem, title: String){
        val progress = item.downloadPercent()
        val videoId = item.itemId
        var builder: NotificationCompat.Builder = createNotificationBuilder()

        when {
            // Paused or failed items have their notification removed rather than shown.
            item.state == com.kaltura.dtg.DownloadState.PAUSED || item.state == com.kaltura.dtg.DownloadState.FAILED -> {
                cancelNotification(videoId)
                return
            }

            // A completed item, or one at 100 percent, gets a done notification that opens the
            // video when tapped and closes itself.
            item.state == com.kaltura.dtg.DownloadState.COMPLETED || progress == 100 -> {
                builder = builder
                    .setProgress(0, 0, false)
                    .setContentIntent(getPendingIntent(videoId.toLong()))
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle(context.getString(R.string.download_notification_title))
                    .setAutoCancel(true)
                    .setContentText(context.getString(R.string.download_notification_content))
            }
            // A percent of 0 to 99 is shown as a bar out of 100, for example 42 gives 42/100. A
            // percent outside 0 to 100 posts nothing.
            progress in 0..99 -> {
                builder = builder
                    .setProgress(100, progress, false)
                    .setContentIntent(getPendingIntent(videoId.toLong()))
                    .setContentTitle(title)
                    .setContentText(context.getString(R.string.download_in_progress_notification_content))
            }
            else -> return
        }

        // Replaces any earlier pending notification for the same video, so only its newest state
        // gets posted.
        synchronized(notificationManager){
            notificationMap[videoId] = Pair(builder.build(), title)
        }
        dispatchNotifications()

    }

    // Posts pending notifications at most once per second
    private fun dispatchNotifications(){
        // Example: last flush at 10000 ms and now 10400 gives a diff of 400, which is not over
        // 1000, so a flush is scheduled 600 ms later. At 11001 the diff of 1001 flushes at once.
        val now = Date()
        val diff = now.time - lastTimeNotificationsDispatched
        if(diff > NOTIFICATION_UPDATE_INTERVAL){
            synchronized(notificationManager) {
                for ((videoId, note) in notificationMap) {
                    // Tag is the video id with the shared id, so posting again replaces that
                    // video's existing notification.
                    notificationManager.notify(videoId, DTG_NOTIFICATION_ID, note.first)
                }
                // Cleared under the same lock so an entry added mid-flush cannot be lost.
                notificationMap.clear()
            }
            lastTimeNotificationsDispatched = now.time
        }else{
            // Only one deferred flush stays queued, whatever the number of calls.
            notificationUpdateHandler.removeCallbacks(notificationDispatchRunnable)
            notificationUpdateHandler.postDelayed(notificationDispatchRunnable, NOTIFICATION_UPDATE_INTERVAL - diff)
        }
    }


    /**
     * Also drops any pending entry, so a later flush cannot post the notification again.
     */
    private fun cancelNotification(notificationTag: String){
        synchronized(notificationManager) {
            notificationMap.remove(notificationTag)
            notificationManager.cancel(notificationTag, DTG_NOTIFICATION_ID)
        }
    }

    private fun getPendingIntent(itemId: Long): PendingIntent? {
        // Opens the tablet or phone home screen depending on device size.
        val activityClass = if(SizeHelper.isTablet(context)) HomeTabletActivity::class.java else HomeActivity::class.java
        val intent = Intent(context, activityClass)
        // A unique action makes each PendingIntent distinct. Under request code 0 with
        // FLAG_UPDATE_CURRENT, matching intents would otherwise share and overwrite one another's
        // video extra.
        intent.action = System.currentTimeMillis().toString()
        intent.putExtra(HomeActivity.LAUNCH_VIDEO_EXTRA, itemId)
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Orders tracks by score, highest first. A height above the threshold scores its negative.
     * Example with threshold 720: 480, 720 and 1080 score 480, 720 and -1080, giving the order
     * 720, 480, 1080.
     */
    private class ResolutionComparator(): Comparator<DownloadItem.Track>{
        override fun compare(first: DownloadItem.Track, second: DownloadItem.Track): Int {
            return getScore(second) - getScore(first)
        }

        private fun getScore(track: DownloadItem.Track): Int{
            return when(track.height > VHXApplication.preferences.downloadResolutionThreshold){
                true -> -track.height
                false -> track.height
            }
        }

    }

    /**
     * Takes the best-scored track, or null when the group is empty.
     */
    private fun getDownloadTrack(trackGroup: List<DownloadItem.Track>): DownloadItem.Track? {
        return trackGroup.sortedWith(ResolutionComparator()).getOrNull(0)
    }

    
    /**
     * Supplies the context, the metered-network preference, and the hooks the stream uses to
     * record a start, look up titles and save each state.
     */
    interface Provider{
        val context: Context
        val downloadOverMetered: Boolean
        fun onDownloadStarted(videoId: Long, path: String): Completable
        fun getDownloadTitle(videoId: Long): Single<String>
        fun updateDownloadState(downloadState: DownloadState): Completable
    }

}
