// Stand-in for a Tapjoy placement (com.tapjoy.TJPlacement): a request gets content at once once connected;
// showing it plays it through: shown, video started and completed, dismissed.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        if (!Tapjoy.connected) {
            listener.onRequestFailure(this, new TJError(-1, "not connected"));
            return;
        }
        listener.onRequestSuccess(this);
        ready = true;
        listener.onContentReady(this);
    }

    public void showContent() {
        if (!ready) return;
        ready = false;
        listener.onContentShow(this);
        if (videoListener != null) {
            videoListener.onVideoStart(this);
            videoListener.onVideoComplete(this);
        }
        listener.onContentDismiss(this);
    }
}
