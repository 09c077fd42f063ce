package com.valrebex.player.core;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * A text track the player can show: a closed-caption track of the stream or a sideloaded subtitle.
 */
public class TextTrack {
    private final String id;
    private final String name;
    private final Format format;

    public TextTrack(String id, String name, Format format) {
        this.id = id;
        this.name = name;
        this.format = format;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public Format getFormat() { return format; }

    public boolean isClosedCaption() {
        return MimeTypes.APPLICATION_CEA608.equals(format.sampleMimeType)
                || MimeTypes.APPLICATION_CEA708.equals(format.sampleMimeType);
    }
}
