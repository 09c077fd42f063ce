package com.valrebex.player.controls

/**
 * How the controls behave: DEFAULT lets the user toggle fullscreen; FIXED_FULLSCREEN (trailers)
 * plays fullscreen only and offers no fullscreen toggle.
 */
enum class VimeoPlayerControlProfile {
    DEFAULT, FIXED_FULLSCREEN
}
