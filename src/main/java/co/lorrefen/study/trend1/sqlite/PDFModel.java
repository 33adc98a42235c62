package co.lorrefen.study.trend1.sqlite;

/**
 * One row of the downloads table: the item's title, id, image name, DownloadManager id, owner and
 * downloading state ("0" pending, "1" done).
 */
public class PDFModel {
    private int id;
    private String videoTitle;
    private String videoId;
    private String imageURL;
    private String downloadId;
    private String userId;
    private String downloadingState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDownloadingState() {
        return downloadingState;
    }

    public void setDownloadingState(String downloadingState) {
        this.downloadingState = downloadingState;
    }
}
