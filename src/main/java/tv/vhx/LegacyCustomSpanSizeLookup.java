package tv.vhx;

import android.support.v7.widget.GridLayoutManager;

/**
 * Span size lookup for variable span recyclerviews.
 */
@Deprecated
public class LegacyCustomSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final BaseAdapter adapter;
    /**
     * Used as the span size for full-width items, so it should equal the layout manager's span
     * count; GridLayoutManager rejects a span size larger than its span count.
     */
    private final int wholeRow;

    /**
     * @param adapter the adapter for this grid layout recycler view
     * @param wholeRow the full span size
     */
    public LegacyCustomSpanSizeLookup(BaseAdapter adapter, int wholeRow) {
        this.adapter = adapter;
        this.wholeRow = wholeRow;
    }

    @Override
    public int getSpanSize(int position) {
        // View type 2 takes a single span, every other type fills the whole row
        if (adapter.getItemViewType(position) == 2)
            return 1;
        else
            return wholeRow;
    }
}
