package co.lorrefen.study.trend1.players.exo.model;

public class LiveBroadcastDetails {
    /**
     * is video live going on or completed
     */
    private boolean isLiveNow;

    /**
     *  time when broadcast started actually
     */
    private String startTimestamp;

    public boolean isLiveNow() {
        return isLiveNow;
    }

    public void setLiveNow(boolean liveNow) {
        isLiveNow = liveNow;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }
}
