package com.valrebex.player.controls

import android.widget.SeekBar

/**
 * What the controls offer: continuous playback of the next video, an outer seek bar driven with
 * the position, next/previous buttons and the texts shown for a live event.
 */
class VimeoPlayerControlsConfig(
    val continuousPlayback: Boolean,
    val seekBar: SeekBar?,
    val hasNext: Boolean,
    val hasPrevious: Boolean,
    val scheduledTimeText: String,
    val liveEventCompleteText: String
)
