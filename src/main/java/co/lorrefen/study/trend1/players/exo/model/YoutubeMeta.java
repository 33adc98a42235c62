package co.lorrefen.study.trend1.players.exo.model;

/**
 * The videoDetails part of a YouTube player response.
 */
public class YoutubeMeta {
    private String videoId;
    private String title;
}
