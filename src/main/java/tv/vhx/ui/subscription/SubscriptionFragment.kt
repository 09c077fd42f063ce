/*
 * Runs a multi-step subscription flow inside a fragment, showing one SubscriptionStep view at a
 * time in a container whose width is capped. setupCurrentStep builds a SubscriptionManager from
 * the host activity's Google Play handler and picks the first step. Steps report their actions
 * through onNavigationCallback to handleNavigation, which either moves to another step through
 * setStep or ends the flow. setStep cross-fades the step views, fades a blur layer in or out,
 * records the step on the manager and refreshes the back and close buttons. A finishing flag set
 * when a step ends changes how the next back press is handled.
 */
package tv.vhx.ui.subscription

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import java.util.concurrent.TimeUnit
import tv.vhx.BaseFragment
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.RestClient
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.extension.lazyBind
import tv.vhx.extension.scaleTopCenter
import tv.vhx.util.SizeHelper
import tv.vhx.util.ui.theme.ThemeManager

class SubscriptionFragment: BaseFragment() {

    companion object {
        private const val SKIP_START_STEP_KEY = "SubscriptionFragment.SkipStart"
        private const val LAUNCH_FOR_RENEW_STEP_KEY = "SubscriptionFragment.LaunchForRenew"

        /**
         * The flag is stored in the arguments Bundle and read back in onCreate.
         * newInstanceForRenew never sets the skip-start key, so that flag reads as false there.
         */
        fun newInstance(skipStartStep: Boolean = false): SubscriptionFragment {
            val fragment = SubscriptionFragment()
            val arguments = Bundle()
            arguments.putBoolean(SKIP_START_STEP_KEY, skipStartStep)
            fragment.arguments = arguments
            return fragment
        }

        fun newInstanceForRenew(): SubscriptionFragment {
            val fragment = SubscriptionFragment()
            val arguments = Bundle()
            arguments.putBoolean(LAUNCH_FOR_RENEW_STEP_KEY, true)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Lazy because resources can only be read once the fragment is attached. It is used below as
     * the upper bound for the width of the step container.
     */
    private val subscriptionStepViewMaxWidth: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.subscription_step_max_width) }
    private val backgroundImageView: ImageView? by lazyBind(R.id.subscription_fragment_background)
    private val backButton: View? by lazyBind(R.id.subscription_fragment_back_button)
    private val closeButton: View? by lazyBind(R.id.subscription_fragment_close_button)
    private val blurView: View? by lazyBind(R.id.subscription_fragment_blur_view)
    private val stepContentContainer: ViewGroup? by lazyBind(R.id.subscription_fragment_content)

    /**
     * Stays null until a home activity with a Google Play handler exists. While it is null, no
     * step is shown and no step is recorded.
     */
    private var subscriptionManager: SubscriptionManager? = null
    /**
     * A null value means nothing has been shown yet, and onResume uses that to retry setup.
     */
    private var currentStep: SubscriptionStep<*>? = null

    private var skipStart = false
    private var launchedForRenew = false
    /**
     * Set when a step finishes and read by the next call to onBackPressed.
     */
    private var isFinishingStep: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments or the key are missing, the flag is false.
        skipStart = arguments?.getBoolean(SKIP_START_STEP_KEY, false) ?: false
        launchedForRenew = arguments?.getBoolean(LAUNCH_FOR_RENEW_STEP_KEY, false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflate(inflater, R.layout.subscription_fragment, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Buttons are disabled for a second after a tap to ignore repeated taps
        backButton?.apply {
            setOnClickListener {
                isEnabled = false
                postDelayed({ isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                this@SubscriptionFragment.onNavigationButtonPressed(this.id)
            }
        }

        closeButton?.apply {
            setOnClickListener {
                isEnabled = false
                postDelayed({ isEnabled = true }, TimeUnit.SECONDS.toMillis(1))
                this@SubscriptionFragment.onNavigationButtonPressed(this.id)
            }
        }

        // The blur starts hidden, and setStep fades it in for every step except Start.
        blurView?.visibility = View.INVISIBLE

        // The container takes the smaller of the screen's short side and the maximum width. For
        // example, a short side of 1080 px with a maximum of 600 px gives 600, and a short side of
        // 480 gives 480.
        val smallerScreenDimension = SizeHelper.getSmallerScreenDimension(context)
        val layoutParams = stepContentContainer?.layoutParams
        if (layoutParams != null) {
            layoutParams.width =
                if (smallerScreenDimension > subscriptionStepViewMaxWidth) subscriptionStepViewMaxWidth else smallerScreenDimension
        }

        backgroundImageView?.scaleTopCenter()

        // If the manager cannot be built yet, currentStep stays null and onResume tries again.
        setupCurrentStep()
    }

    override fun onResume() {
        super.onResume()

        // Setup is skipped when a step is already shown, so resuming keeps the user's progress.
        if (currentStep == null) {
            setupCurrentStep()
        }
    }

    private fun setupCurrentStep() {
        // A new manager is built on each call and replaces any earlier one.
        subscriptionManager = homeActivity?.let { home ->
            home.googlePlaySubscriptionHandler?.let { iapHandler ->
                SubscriptionManager(home, iapHandler)
            }
        }

        subscriptionManager?.let { sm ->
            val startStep = if (launchedForRenew) {
                SubscriptionStep.Plans(sm)
            } else if (VHXApplication.preferences.isLoggedIn && sm.getCurrentSubscriptionStep() is SubscriptionStep.Start) {
                SubscriptionStep.Plans(sm)
            } else {
                sm.getCurrentSubscriptionStep()
            }

            // This connects the step's actions to handleNavigation. Without it, the step's actions
            // would not reach this fragment.
            startStep.onNavigationCallback = { handleNavigation(it) }
            setStep(startStep)
        }
    }

    /**
     * A step with no view only updates the manager's record and the buttons, without any
     * animation.
     */
    private fun setStep(step: SubscriptionStep<*>) {
        val oldStep = currentStep
        currentStep = step

        if (currentStep?.view != null) {
            // The blur fades out over 300 ms for Start, and is then hidden. For any other step it
            // becomes visible and fades in over 300 ms.
            val showingStartStep = currentStep is SubscriptionStep.Start
            if (showingStartStep) {
                blurView?.let { blur ->
                    blur.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .withEndAction { blur.visibility = View.INVISIBLE }
                            .start()
                }

            } else if (!showingStartStep) {
                blurView?.let { blur ->
                    blur.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .withStartAction { blur.visibility = View.VISIBLE }
                            .withEndAction { blurView }
                            .start()
                }
            }

            // The view was checked for null just above.
            animateLayout(currentStep?.view!!, oldStep?.view)
        }

        subscriptionManager?.setCurrentSubscriptionStep(step)

        setupNavigationButtons()
    }

    private fun animateLayout(next: View, oldView: View?) {
        // The same view is not added a second time, because adding a view that already has a
        // parent throws.
        if (next === oldView) {
            return
        }

        next.isFocusable = true
        next.alpha = 0f
        next.visibility = View.VISIBLE
        stepContentContainer?.addView(next)

        // The new view fades in over 400 ms after a 200 ms delay, so it is fully shown 600 ms
        // after the call.
        val animationDuration = 400L
        next.animate()
                .alpha(1f)
                .setDuration(animationDuration)
                .setStartDelay(animationDuration / 2)

        // A second layout pass is requested 100 ms after the new view has been added.
        view?.let { fragmentView ->
            fragmentView.postDelayed({
                fragmentView.requestLayout()
            }, 100)
        }

        // The old view loses focus and is removed from the container right away.
        if (oldView != null) {
            oldView.animate()
                    .alpha(0f)
                    .setDuration(animationDuration)

            oldView.isFocusable = false
            oldView.visibility = View.GONE
            stepContentContainer?.removeView(oldView)
        }
    }

    private fun setupNavigationButtons() {
        // Back is shown only when the step has a previous step and is not final. Close is hidden
        // on the final step, and also on Start when browsing is disabled.
        backButton?.visibility = if (currentStep?.previousStep != null && currentStep?.isFinalStep == false) View.VISIBLE else View.GONE
        closeButton?.visibility = if (currentStep?.isFinalStep == true || (!VHXApplication.preferences.isBrowsingEnabled && currentStep is SubscriptionStep.Start)) View.GONE else View.VISIBLE
    }

    internal fun onNavigationButtonPressed(viewId: Int) {
        when (viewId) {
            R.id.subscription_fragment_back_button -> {
                homeActivity?.onBackPressed()
            }
            // Close asks the current step to finish.
            R.id.subscription_fragment_close_button -> currentStep?.finish()
        }
    }

    /**
     * Returns Unit? because some branches end in a safe call.
     */
    private fun handleNavigation(actionType: NavigationActionType): Unit? {
        return when (actionType) {
            is NavigationActionType.Next -> setStep(actionType.nextStep)
            is NavigationActionType.Back -> setStep(actionType.previousStep)
            is NavigationActionType.Finish -> {
                // This makes the next onBackPressed reset the flow to Start instead of stepping
                // back.
                isFinishingStep = true

                when(currentStep) {
                    is SubscriptionStep.Plans,
                    is SubscriptionStep.ConfirmSubscription -> {
                        homeActivity?.onBackPressed()
                    }
                    is SubscriptionStep.SwitchAPIEndpoint -> {
                        // This stores the target server, resets the REST client and then signs
                        // out.
                        VHXApplication.preferences.baseUrl = (currentStep as SubscriptionStep.SwitchAPIEndpoint).targetServerURI
                        RestClient.reset()
                        homeActivity?.signOut()
                    }
                    is SubscriptionStep.Success -> {
                        homeActivity?.onBackPressed()
                        // The flow is left before the activity is told that the subscription
                        // succeeded.
                        homeActivity?.onSubscribeSuccess()
                    }
                    is SubscriptionStep.Browse -> {
                        // Browsing stays enabled from now on, which also affects close visibility
                        // on Start and the handling in onBackPressed.
                        VHXApplication.preferences.isBrowsingEnabled = true
                        homeActivity?.onBackPressed()
                    }
                    else -> {
                        homeActivity?.onBackPressed()
                    }
                }
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // When the flow is finishing and the user can browse or is logged in, Start is recorded as
        // the manager's step and false is returned. A logged-in user reopening the flow then lands
        // on Plans, as set up in setupCurrentStep.
        if (isFinishingStep && (VHXApplication.preferences.isBrowsingEnabled || VHXApplication.preferences.isLoggedIn)) {
            subscriptionManager?.let { sm ->
                sm.setCurrentSubscriptionStep(SubscriptionStep.Start(sm))
            }

        } else if (isFinishingStep) {
            // When finishing with browsing disabled and the user logged out, Start is shown again
            // in place and the back press is consumed. If the manager is null, the code falls
            // through to return false.
            subscriptionManager?.let { sm ->
                isFinishingStep = false
                val start = SubscriptionStep.Start(sm)
                start.onNavigationCallback = { handleNavigation(it) }
                setStep(start)
                return true
            }
        } else if (currentStep is SubscriptionStep.Start ||
            skipStart && currentStep?.previousStep is SubscriptionStep.Start) {

            // At Start, or at the first step after a skipped Start, false is returned.
            return false

        } else {
            // Any other step handles the back press itself.
            currentStep?.onBackPressed()
            return true
        }

        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        backgroundImageView?.apply {
            // The background is reloaded from the theme attribute, so the drawable for the new
            // configuration is used.
            setImageResource(ThemeManager.getAttributeDrawable(this.context, R.attr.subscriptionBackground))
        }
    }
}
