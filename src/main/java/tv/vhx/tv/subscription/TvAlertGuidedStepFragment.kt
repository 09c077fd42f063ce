/*
 * Shows a two-choice leanback guided step whose title, description and button labels come from the
 * fragment arguments. newInstance stores the four strings in a bundle, and the lazy properties
 * read them back when the guidance and actions are built. Each button carries an Option id, and a
 * click is mapped back to that Option and passed to onSelectedOption, which the host sets before
 * the user can click.
 */
package tv.vhx.tv.subscription

import android.os.Bundle
import android.support.v17.leanback.widget.GuidanceStylist
import android.support.v17.leanback.widget.GuidedAction

private const val TITLE_ARGUMENT = "TvAlertGuidedStepFragment.title"

private const val DESCRIPTION_ARGUMENT = "TvAlertGuidedStepFragment.description"

private const val POSITIVE_BUTTON_ARGUMENT = "TvAlertGuidedStepFragment.positiveButton"

private const val NEGATIVE_BUTTON_ARGUMENT = "TvAlertGuidedStepFragment.negativeButton"

class TvAlertGuidedStepFragment : TvSubscribeFragment() {

    /**
     * Lazy, so arguments is read on first use, after newInstance has set it. A missing bundle or
     * key gives an empty string rather than null.
     */
    private val title by lazy { arguments?.getString(TITLE_ARGUMENT) ?: "" }
    private val description by lazy { arguments?.getString(DESCRIPTION_ARGUMENT) ?: "" }
    private val positiveButton by lazy { arguments?.getString(POSITIVE_BUTTON_ARGUMENT) ?: "" }
    private val negativeButton by lazy { arguments?.getString(NEGATIVE_BUTTON_ARGUMENT) ?: "" }

    var onBackPressed: (() -> Unit)? = null
    var onSelectedOption: ((Option) -> Unit)? = null

    companion object {
        /**
         * Packs the four strings into the arguments bundle that the lazy properties read. A
         * fragment built another way shows all four texts as empty.
         */
        fun newInstance(title: String, description: String,
                        positiveButton: String,
                        negativeButton: String) = TvAlertGuidedStepFragment().apply {
            arguments = Bundle().apply {
                putString(TITLE_ARGUMENT, title)
                putString(DESCRIPTION_ARGUMENT, description)
                putString(POSITIVE_BUTTON_ARGUMENT, positiveButton)
                putString(NEGATIVE_BUTTON_ARGUMENT, negativeButton)
            }
        }
    }

    /**
     * These ids become the GuidedAction ids, and onGuidedActionClicked maps a clicked id back to
     * the enum, so each id must be unique.
     */
    enum class Option(val id: Long) {
        POSITIVE(1),
        NEGATIVE(2)
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        return GuidanceStylist.Guidance(title, description, "", null)
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {
        actions.add(getPositiveAction())
        actions.add(getNegativeAction())
    }

    override fun onGuidedActionClicked(action: GuidedAction?) {
        // A null action, or an id outside Option, finds nothing and the click is ignored. A null
        // onSelectedOption also drops the click.
        val option = Option.values().find { it.id == action?.id }
        option?.let {
            onSelectedOption?.invoke(it)
        }
    }

    private fun getPositiveAction() = GuidedAction.Builder(context)
        .apply {
            title(positiveButton)
            id(Option.POSITIVE.id)
        }.build()

    private fun getNegativeAction() = GuidedAction.Builder(context)
        .apply {
            title(negativeButton)
            id(Option.NEGATIVE.id)
        }.build()
}
