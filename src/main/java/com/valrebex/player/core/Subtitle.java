package com.valrebex.player.core;

/**
 * A sideloaded subtitle file of a video, as an SRT and/or a WebVTT address (remote or local path).
 */
public class Subtitle {
    private final String label;
    private final String srtUrl;
    private final String vttUrl;
    private String languageCode;

    public Subtitle(String label, String srtUrl, String vttUrl) {
        this.label = label;
        this.srtUrl = srtUrl;
        this.vttUrl = vttUrl;
    }

    public String getLabel() { return label; }
    public String getSrtUrl() { return srtUrl; }
    public String getVttUrl() { return vttUrl; }
    public String getLanguageCode() { return languageCode; }
    public void setLanguageCode(String languageCode) { this.languageCode = languageCode; }
}
