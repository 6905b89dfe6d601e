/*
 * Passes one item's load outcomes to the host. A loaded ItemResult goes to postTrackInfo with the
 * item. For error codes -3 and -1, the URL given with the error is stored in lastHtml.
 */
package com.Pelnotix.Music.Radio.Online;

final class RadioPlayerTwoTrackListener implements TrackLoadListener {
    final Radio94503 radio;
    final AudioItem item;

    RadioPlayerTwoTrackListener(Radio94503 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(ItemResult itemResult) {
        this.radio.postTrackInfo(this.item, itemResult);
    }

    @Override
    public final void onError(String url, int error) {
        new StringBuilder().append("onError: ").append(error).append(" for: ").append(url).toString();
        // Error codes other than -3 and -1 leave the host untouched.
        switch (error) {
            case -3:
            case -1:
                this.radio.lastHtml = url;
            default:
        }
    }
}
