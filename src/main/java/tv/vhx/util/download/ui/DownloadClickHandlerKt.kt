package tv.vhx.util.download.ui
