package co.lorrefen.study.trend1.menu;

/**
 * One stream of a YouTube player response (an entry of streamingData.formats or adaptiveFormats).
 */
public class YTMedia {
    private String qualityLabel;
    private int height;
    private String url;

    public String getQualityLabel() {
        return qualityLabel;
    }

    public void setQualityLabel(String qualityLabel) {
        this.qualityLabel = qualityLabel;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
