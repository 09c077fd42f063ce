package tv.vhx.ui.subscription

/**
 * What a subscription step asks its host (SubscriptionFragment) to do.
 */
sealed class NavigationActionType {
    class Next(val nextStep: SubscriptionStep<AbstractStepView>) : NavigationActionType()
    class Back(val previousStep: SubscriptionStep<AbstractStepView>) : NavigationActionType()
    class Finish : NavigationActionType()
}
