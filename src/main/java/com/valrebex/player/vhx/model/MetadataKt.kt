/*
 * Metadata.contentType picks episode, movie or video from these labels.
 */
package com.valrebex.player.vhx.model

const val CONTENT_TYPE_VIDEO = "video"
const val CONTENT_TYPE_TRAILER = "trailer"
const val CONTENT_TYPE_EPISODE = "episode"
const val CONTENT_TYPE_MOVIE = "movie"
