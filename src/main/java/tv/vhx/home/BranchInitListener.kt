/*
 * Handles the result of a Branch session start for the home activity. It reads the referring
 * parameters and may open a collection, a video inside a collection, or a video through the
 * activity's fetch methods. It then either dismisses the splash screen or schedules the
 * subscription gate. Non-Branch links are parsed from their path text, while Branch links carry
 * ids as JSON fields. Any Branch error, caught parse failure, or missing or false click flag
 * schedules the gate 1.5 seconds later through SubscriptionGateRunnable. The activity's
 * branchLinkFollowed field keeps a repeated non-Branch link from being reopened.
 */
package tv.vhx.home

import android.os.Handler
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONException
import org.json.JSONObject
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.debugLog

/**
 * Exposes the activity internally so SubscriptionGateRunnable can reach it through this listener.
 */
internal class BranchInitListener internal constructor(
        internal val homeActivity: HomeActivity
) : Branch.BranchReferralInitListener {

    override fun onInitFinished(referringParams: JSONObject, error: BranchError?) {
        // Starts false, but every path except a successful clicked Branch link sets it true.
        var shouldLaunchSubscriptionGate = false
        if (error == null) {
            try {
                if (referringParams.has("+non_branch_link")) {
                    val nonBranchLink = referringParams.getString("+non_branch_link")
                    // Skips the app scheme and "://"
                    val argumentIndex = VHXApplication.getString(R.string.scheme).length + 3
                    val argument = nonBranchLink.substring(argumentIndex)
                    // A link equal to the last one followed is ignored, so the same link is not
                    // opened again on a later init call.
                    if (homeActivity.branchLinkFollowed != argument) {
                        homeActivity.branchLinkFollowed = argument
                        when {
                            // Matching is by substring, so a path holding both words goes to the
                            // collection-and-video case, never the plain video case.
                            argument.contains("collection") -> when {
                                argument.contains("video") -> {
                                    // For example, "collection/12/video/34" splits into
                                    // [collection, 12, video, 34], giving collection 12 from index
                                    // 1 and video 34 from the last element.
                                    val fragments = argument.split("/")
                                    val collectionIdIndex = 1
                                    val videoIdIndex = fragments.size - 1
                                    // A non-numeric segment throws NumberFormatException, which is
                                    // caught below and schedules the gate.
                                    val collectionId =
                                            fragments[collectionIdIndex].toLong()
                                    val videoId =
                                            fragments[videoIdIndex].toLong()
                                    // Each open path clears the stack, shows the loading dialog,
                                    // then starts the fetch, in that order.
                                    homeActivity.clearNavigationStack()
                                    homeActivity.showLoadingDialog()
                                    homeActivity.fetchAndOpenCollectionAndVideo(
                                            collectionId,
                                            videoId
                                    )
                                }
                                else -> {
                                    // Length of "collection/"
                                    val collectionIdIndex = 11
                                    // For example, "collection/12" gives "12"; any extra text
                                    // after the id fails toLong and falls into the gate path.
                                    val collectionId =
                                            argument.substring(collectionIdIndex).toLong()
                                    homeActivity.clearNavigationStack()
                                    homeActivity.showLoadingDialog()
                                    homeActivity.fetchAndOpenCollection(collectionId)
                                }
                            }
                            argument.contains("video") -> {
                                // Length of "video/"
                                val videoIdIndex = 6
                                // For example, "video/34" gives "34" after skipping the six
                                // characters of "video/".
                                val videoId =
                                        argument.substring(videoIdIndex).toLong()
                                homeActivity.clearNavigationStack()
                                homeActivity.showLoadingDialog()
                                homeActivity.fetchAndOpenVideo(videoId)
                            }
                        }
                    }
                } else if (referringParams.has("collection")) {
                    // getLong throws JSONException if the value cannot be read as a number, which
                    // the catch below turns into scheduling the gate.
                    val collectionId = referringParams.getLong("collection")

                    homeActivity.clearNavigationStack()
                    homeActivity.showLoadingDialog()
                    homeActivity.fetchAndOpenCollection(collectionId)
                } else if (referringParams.has("video")) {
                    val videoId = referringParams.getLong("video")

                    homeActivity.clearNavigationStack()
                    homeActivity.showLoadingDialog()
                    homeActivity.fetchAndOpenVideo(videoId)
                }
                // Only a true click flag avoids the gate; a false flag or a missing key both
                // schedule it.
                if (referringParams.has("+clicked_branch_link")) {
                    shouldLaunchSubscriptionGate =
                            !referringParams.getBoolean("+clicked_branch_link")
                } else {
                    shouldLaunchSubscriptionGate = true
                }
            } catch (numberException: NumberFormatException) {
                numberException.printStackTrace()
                shouldLaunchSubscriptionGate = true
            } catch (jsonException: JSONException) {
                jsonException.printStackTrace()
                shouldLaunchSubscriptionGate = true
            }

            // Logs the raw parameters whether or not parsing succeeded.
            HomeActivity.debugLog(referringParams.toString())
        } else {
            HomeActivity.debugLog("Branch Error: " + error.message)
            shouldLaunchSubscriptionGate = true
        }

        // Set on both the success and error paths, before the gate decision.
        homeActivity.branchSessionStarted = true
        HomeActivity.debugLog("Should try to launch IAS Gate: $shouldLaunchSubscriptionGate")

        if (shouldLaunchSubscriptionGate) {
            // The no-argument Handler posts to the calling thread's looper; after 1500 ms the
            // runnable calls launchSubscriptionGateIfNeeded on the activity.
            Handler().postDelayed(SubscriptionGateRunnable(this), 1500)
        } else {
            // Without the gate, the splash screen is dismissed at once.
            homeActivity.dismissSplashScreen()
        }
    }

}
