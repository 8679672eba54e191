/*
 * Callback that receives the TrackInfo for one AudioItem. It closes dialog 3, calls
 * showThumbnailImage, and takes title and description from the item. Artist, album and genre come
 * from the TrackInfo or are set to empty strings, and all fields are then passed on through
 * displayTextInfo. Only after that does it set trackInfoShown, call registerNotificationReceiver
 * and open dialog 2.
 */
package com.dratebex.myasmr;

final class Audioplayer_1590715776_546b7bf1d0_TrackInfoListener
    implements TrackInfoListener
{

    final Audioplayer_1590715776_546b7bf1d0 audioplayer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Every field is reset on each call. A null trackinfo leaves artist, album and genre
        // empty, and comment is always cleared.
        audioplayer.removeDialog(3);
        audioplayer.showThumbnailImage();
        audioplayer.title = item.title;
        if(trackinfo != null)
        {
            // The TrackInfo's title and comment are not read; the title always comes from the
            // item.
            audioplayer.artist = trackinfo.artist;
            audioplayer.album = trackinfo.album;
            audioplayer.genre = trackinfo.genre;
        } else
        {
            audioplayer.artist = "";
            audioplayer.album = "";
            audioplayer.genre = "";
        }
        audioplayer.comment = "";
        audioplayer.description = item.description;
        audioplayer.displayTextInfo();
        // Set before the receiver is registered and dialog 2 is shown.
        audioplayer.trackInfoShown = true;
        audioplayer.registerNotificationReceiver();
        audioplayer.showDialog(2);
    }

    Audioplayer_1590715776_546b7bf1d0_TrackInfoListener(Audioplayer_1590715776_546b7bf1d0 audioplayer1, AudioItem audioitem)
    {
        audioplayer = audioplayer1;
        item = audioitem;
    }
}
