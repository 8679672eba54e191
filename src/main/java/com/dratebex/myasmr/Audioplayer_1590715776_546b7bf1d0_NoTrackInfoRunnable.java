/*
 * When run, it closes dialog 3, then calls showThumbnailImage and registerNotificationReceiver,
 * which wrap endTrackInfoRequest and refreshControls. It then takes title and description from the
 * item and empties the other four fields. Finally it pushes them through displayTextInfo, sets
 * trackInfoShown and opens dialog 2.
 */
package com.dratebex.myasmr;

/**
 * Fallback used when no track info is available. It matches the null-trackinfo path of the
 * listener, except that the receiver is registered before the text is set.
 */
final class Audioplayer_1590715776_546b7bf1d0_NoTrackInfoRunnable
    implements Runnable
{

    final Audioplayer_1590715776_546b7bf1d0 audioplayer;
    final AudioItem item;

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        audioplayer.showThumbnailImage();
        audioplayer.registerNotificationReceiver();
        audioplayer.title = item.title;
        audioplayer.artist = "";
        audioplayer.album = "";
        audioplayer.genre = "";
        audioplayer.comment = "";
        audioplayer.description = item.description;
        audioplayer.displayTextInfo();
        audioplayer.trackInfoShown = true;
        audioplayer.showDialog(2);
    }

    Audioplayer_1590715776_546b7bf1d0_NoTrackInfoRunnable(Audioplayer_1590715776_546b7bf1d0 audioplayer1, AudioItem audioitem)
    {
        audioplayer = audioplayer1;
        item = audioitem;
    }
}
