/*
 * Lays out a details description of three text views (title, subtitle and body) for an Item,
 * spacing them by text baselines rather than by view edges. Binding fills the text, hides empty
 * views and sets each top margin from the font metrics of the views above and below. Once the view
 * is attached, a pre-draw listener on the holder keeps cancelling draws while it adjusts line
 * limits. It trims the title by a line if the subtitle is pushed out of the view, and sets the
 * body to two or three lines depending on whether the title wraps. It removes itself when the
 * layout is stable, and a title layout change re-arms it.
 */
package tv.vhx.tv.presenter;

import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.support.v17.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import tv.vhx.R;
import tv.vhx.api.models.collection.Collection;
import tv.vhx.api.models.collection.CollectionExtensionsKt;
import tv.vhx.api.models.item.Item;
import tv.vhx.api.models.item.ItemExtensionsKt;
import tv.vhx.api.models.video.Video;
import tv.vhx.api.models.video.VideoExtensionsKt;

public class DetailsDescriptionPresenter extends Presenter {

    /**
     * Body line limit when the title fits on one line; a wrapping title drops the body to the
     * holder's minimum of two.
     */
    private static final int BODY_MAX_LINES = 3;

    /**
     * Binds the data from an Item into the views in {@link ViewHolder}.
     * This method is called during {@link #onBindViewHolder}. It binds the item's name
     * to the title view, the formatted duration and date (for a {@link Video}) or the
     * formatted count (for a {@link Collection}) to the subtitle view, and the plain-text
     * description to the body view.
     * @param vh The ViewHolder which holds the TextViews.
     * @param item The item to bind to the view.
     */
    private void onBindDescription(ViewHolder vh, Item item) {
        vh.getTitle().setText(item.getName());

        // Any other Item type leaves the subtitle text unchanged by this call.
        if (item instanceof Video) {
            Video video = (Video) item;
            vh.getSubtitle().setText(VideoExtensionsKt.getFormattedDurationAndDate(video));
        } else if (item instanceof Collection) {
            Collection collection = (Collection) item;
            vh.getSubtitle().setText(CollectionExtensionsKt.getFormattedCount(collection));
        }

        vh.getBody().setText(ItemExtensionsKt.getDescriptionPlainText(item));
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_details_description, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder vh, Object item) {
        ViewHolder holder = (ViewHolder) vh;

        onBindDescription(holder, (Item) item);

        // hide the title view when there is no title
        boolean hasTitle = true;
        if (TextUtils.isEmpty(holder.mTitle.getText())) {
            holder.mTitle.setVisibility(View.GONE);
            hasTitle = false;
        } else {
            holder.mTitle.setVisibility(View.VISIBLE);
            // Adds whatever extra spacing turns the current line height into the target. With line
            // height 40, extra 0 and target 48, the extra becomes 8. On a later bind the height
            // reads 48 and the extra 8, so the extra stays 8 and rebinding is stable.
            holder.mTitle.setLineSpacing(holder.mTitleLineSpacing - holder.mTitle.getLineHeight() +
                    holder.mTitle.getLineSpacingExtra(),
                    holder.mTitle.getLineSpacingMultiplier());
            holder.mTitle.setMaxLines(holder.mTitleMaxLines);
        }
        // Applied even when the title is hidden. mTitleMargin already folds in the font ascent, so
        // the first baseline lands at the title baseline dimension.
        setTopMargin(holder.mTitle, holder.mTitleMargin);

        boolean hasSubtitle = true;
        if (TextUtils.isEmpty(holder.mSubtitle.getText())) {
            holder.mSubtitle.setVisibility(View.GONE);
            hasSubtitle = false;
        } else {
            holder.mSubtitle.setVisibility(View.VISIBLE);
            if (hasTitle) {
                // Ascent is negative, so this is the baseline-to-baseline gap minus the space
                // above the subtitle's glyphs and below the title's. For a gap of 40, ascent -20
                // and descent 6, the margin is 40 - 20 - 6 = 14.
                setTopMargin(holder.mSubtitle, holder.mUnderTitleBaselineMargin +
                        holder.mSubtitleFontMetricsInt.ascent -
                        holder.mTitleFontMetricsInt.descent);
            } else {
                setTopMargin(holder.mSubtitle, 0);
            }
        }

        if (TextUtils.isEmpty(holder.mBody.getText())) {
            holder.mBody.setVisibility(View.GONE);
        } else {
            holder.mBody.setVisibility(View.VISIBLE);
            holder.mBody.setLineSpacing(holder.mBodyLineSpacing - holder.mBody.getLineHeight() +
                    holder.mBody.getLineSpacingExtra(),
                    holder.mBody.getLineSpacingMultiplier());

            // The body aligns under the nearest visible line above it: the subtitle, then the
            // title, then the top with no margin.
            if (hasSubtitle) {
                setTopMargin(holder.mBody, holder.mUnderSubtitleBaselineMargin +
                        holder.mBodyFontMetricsInt.ascent -
                        holder.mSubtitleFontMetricsInt.descent);
            } else if (hasTitle) {
                setTopMargin(holder.mBody, holder.mUnderTitleBaselineMargin +
                        holder.mBodyFontMetricsInt.ascent -
                        holder.mTitleFontMetricsInt.descent);
            } else {
                setTopMargin(holder.mBody, 0);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder vh) {
    }

    @Override
    public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
        ((ViewHolder) holder).addPreDrawListener();
        // Arms the line-limit check on each attach, since the listener is dropped on detach and
        // again once the layout settles.
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(Presenter.ViewHolder holder) {
        ((ViewHolder) holder).removePreDrawListener();
        // Unregistering on detach keeps the view tree observer from holding and running the
        // listener for a view that is not on screen.
        super.onViewDetachedFromWindow(holder);
    }

    private void setTopMargin(TextView textView, int topMargin) {
        if (textView != null) {
            // Assumes the parent gives the text view margin layout params; setting the params
            // again makes the new margin take effect in layout.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            lp.topMargin = topMargin;
            textView.setLayoutParams(lp);
        }
    }

    public static class ViewHolder extends Presenter.ViewHolder {

        /**
         * Non-null only while a pre-draw check is registered, so addPreDrawListener skips a second
         * registration and removePreDrawListener can be called at any time.
         */
        private ViewTreeObserver.OnPreDrawListener mPreDrawListener;
        final TextView mTitle;
        final TextView mSubtitle;
        final TextView mBody;
        final int mTitleMargin;
        final int mUnderTitleBaselineMargin;
        final int mUnderSubtitleBaselineMargin;
        final int mTitleLineSpacing;
        final int mBodyLineSpacing;
        final int mBodyMaxLines;
        final int mBodyMinLines;
        final int mTitleMaxLines;
        final FontMetricsInt mTitleFontMetricsInt;
        final FontMetricsInt mSubtitleFontMetricsInt;
        final FontMetricsInt mBodyFontMetricsInt;

        public ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.lb_details_description_title);
            mSubtitle = view.findViewById(R.id.lb_details_description_subtitle);
            mBody = view.findViewById(R.id.lb_details_description_body);

            FontMetricsInt fontMetricsInt = getFontMetricsInt(mTitle);
            // The dimension is the distance from the top to the title's first baseline; adding the
            // negative ascent turns it into a top margin, for example 44 + (-30) = 14.
            mTitleMargin = view.getResources()
                    .getDimensionPixelSize(R.dimen.lb_details_description_title_baseline) +
                            fontMetricsInt.ascent;
            mUnderTitleBaselineMargin = view.getResources()
                    .getDimensionPixelSize(R.dimen.lb_details_description_under_title_baseline_margin);
            mUnderSubtitleBaselineMargin = view.getResources()
                    .getDimensionPixelSize(R.dimen.lb_details_description_under_subtitle_baseline_margin);

            mTitleLineSpacing = view.getResources()
                    .getDimensionPixelSize(R.dimen.lb_details_description_title_line_spacing);
            mBodyLineSpacing = view.getResources()
                    .getDimensionPixelSize(R.dimen.lb_details_description_body_line_spacing);
            mBodyMaxLines = BODY_MAX_LINES;
            // Body line limit used in place of mBodyMaxLines while the title takes more than one
            // line.
            mBodyMinLines = 2;
            mTitleMaxLines = 1;

            mTitleFontMetricsInt = getFontMetricsInt(mTitle);
            mSubtitleFontMetricsInt = getFontMetricsInt(mSubtitle);
            mBodyFontMetricsInt = getFontMetricsInt(mBody);

            // Re-check the line limits whenever the title is laid out again.
            mTitle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {
                    // No second listener is added if a check is already pending.
                    addPreDrawListener();
                }
            });
        }

        void addPreDrawListener() {
            if (mPreDrawListener != null) {
                return;
            }
            mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // A subtitle whose top falls below the holder's height is clipped. Dropping
                    // one title line and returning false cancels this frame, so layout runs again
                    // and the listener checks once more.
                    if (mSubtitle.getVisibility() == View.VISIBLE
                            && mSubtitle.getTop() > view.getHeight()) {
                        if (mTitle.getLineCount() > 1) {
                            mTitle.setMaxLines(mTitle.getLineCount() - 1);
                            return false;
                        }
                    }
                    int expectedBodyMaxLines;

                    if (mTitle.getLineCount() > 1) {
                        expectedBodyMaxLines = mBodyMinLines;
                    } else {
                        expectedBodyMaxLines = mBodyMaxLines;
                    }
                    // Returning false after changing the limit skips drawing the stale layout. On
                    // the next pre-draw the limit matches, so the code falls through.
                    if (mBody.getMaxLines() != expectedBodyMaxLines) {
                        mBody.setMaxLines(expectedBodyMaxLines);
                        return false;
                    }
                    // Removes itself once no change is needed, so the check runs only until the
                    // layout settles and not on every frame.
                    removePreDrawListener();
                    return true;
                }
            };
            view.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
        }

        void removePreDrawListener() {
            if (mPreDrawListener != null) {
                view.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
                mPreDrawListener = null;
            }
        }

        public TextView getTitle() {
            return mTitle;
        }

        public TextView getSubtitle() {
            return mSubtitle;
        }

        public TextView getBody() {
            return mBody;
        }

        /**
         * Builds a paint from the view's text size and typeface to read its font metrics, so the
         * metrics reflect the style the view has when the holder is constructed.
         */
        private FontMetricsInt getFontMetricsInt(TextView textView) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textView.getTextSize());
            paint.setTypeface(textView.getTypeface());
            return paint.getFontMetricsInt();
        }
    }
}
