package co.lorrefen.study.trend1.type;

/**
 * How a PDF may be downloaded, as the server's "downloadMode" number: public into the device's
 * Downloads folder, or private into the app's own downloads list.
 */
public enum DownloadMode {
    DOWNLOAD_PUBLIC(1),
    DOWNLOAD_PRIVATE(2);

    private final int value;

    DownloadMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
