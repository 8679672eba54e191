package com.dratebex.myasmr;

final class Audioplayer_1590716704_fbf20b191a$16 implements ItemLoader.ItemLoaderListener
{
  final Audioplayer_1590716704_fbf20b191a outer;
  final AudioItem item;

  Audioplayer_1590716704_fbf20b191a$16(Audioplayer_1590716704_fbf20b191a paramAudioplayer_1590716704_fbf20b191a, AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer_1590716704_fbf20b191a;
    this.item = paramAudioItem;
  }

  @Override
  public final void onLoaded(AudioTrack paramAudioTrack)
  {
    this.outer.playTrack(this.item, paramAudioTrack);
  }

  @Override
  public final void onError(String paramString, int paramInt)
  {
    // Only codes -3 and -1 keep their message in loadErrorMessage; any other error code is
    // dropped.
    if ((paramInt == -3) || (paramInt == -1))
      this.outer.loadErrorMessage = paramString;
  }
}
