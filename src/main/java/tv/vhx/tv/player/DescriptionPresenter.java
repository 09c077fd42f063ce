/*
 * Binds a Video's name into the title and its formatted duration and date into the subtitle of a
 * leanback details description; any item that is not a Video fails the cast.
 */
package tv.vhx.tv.player;

import android.support.v17.leanback.widget.AbstractDetailsDescriptionPresenter;

import tv.vhx.api.models.video.Video;
import tv.vhx.api.models.video.VideoExtensionsKt;

class DescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder vh, Object item) {
        Video video = (Video) item;

        vh.getTitle().setText(video.getName());
        vh.getSubtitle().setText(VideoExtensionsKt.getFormattedDurationAndDate(video));
    }
}
