/*
 * Reads a whole subtitle file into memory, from a URL when the location starts with "http" and
 * from a local file otherwise. It then pushes the bytes through one input buffer of a fresh
 * ExoPlayer WebVTT or SubRip decoder. It polls for the decoded output every 5 ms for up to five
 * seconds, and returns the output buffer as the Subtitle whose cues the player looks up by time.
 * The decoder is released in finally on every path, including the timeout.
 */
package com.valrebex.player.core;

import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.text.subrip.SubripDecoder;
import com.google.android.exoplayer2.text.webvtt.WebvttDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads a sideloaded subtitle file (WebVTT or SRT, from an address or a local path) into timed cues
 * with ExoPlayer's subtitle decoders. Blocking: call it off the main thread.
 */
final class SideloadedText {

    private static final long DECODE_TIMEOUT_MS = 5000L;

    private SideloadedText() { }

    static Subtitle load(String location, boolean webVtt) throws Exception {
        byte[] bytes;
        // The stream is closed by try-with-resources before decoding starts, whether reading
        // succeeds or throws.
        try (InputStream in = location.startsWith("http") ? new URL(location).openStream() : new FileInputStream(location)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            bytes = out.toByteArray();
        }
        SubtitleDecoder decoder = webVtt ? new WebvttDecoder() : new SubripDecoder();
        try {
            SubtitleInputBuffer input = decoder.dequeueInputBuffer();
            input.ensureSpaceForWrite(bytes.length);
            input.data.put(bytes);
            // Flip moves the limit to the end of the bytes just written and the position to the
            // start, so the decoder reads the whole file.
            input.data.flip();
            input.subsampleOffsetUs = 0L;
            decoder.queueInputBuffer(input);
            // The deadline is absolute, so the total wait stays near five seconds however long
            // each sleep actually takes.
            long end = System.currentTimeMillis() + DECODE_TIMEOUT_MS;
            SubtitleOutputBuffer output;
            while ((output = decoder.dequeueOutputBuffer()) == null) {
                // The player turns this exception into an error for its listeners.
                if (System.currentTimeMillis() > end) throw new IllegalStateException("subtitle decoding timed out: " + location);
                Thread.sleep(5L);
            }
            return output;
        } finally {
            decoder.release();
        }
    }
}
