package co.lorrefen.study.trend1.adapter;

import java.util.Comparator;

import co.lorrefen.study.trend1.menu.YTMedia;

/**
 * Orders streams from the lowest to the highest picture.
 */
public class SortByHeight implements Comparator<YTMedia> {
    @Override
    public int compare(YTMedia a, YTMedia b) {
        return Integer.compare(a.getHeight(), b.getHeight());
    }
}
