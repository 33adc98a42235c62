package co.lorrefen.study.trend1.menu;

/**
 * A caption track of a YouTube video; callers only pass the list along.
 */
public class YTSubtitles {
}
