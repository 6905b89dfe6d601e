/*
 * Builds three int tables keyed by enum ordinal, one each for PlaylistStatus, PlaybackState and
 * RepeatMode, that give each listed constant a fixed case number starting at 1. Code that branches
 * on these enums reads table[value.ordinal()] and switches on the result. The tables are filled
 * once during class initialization, and an ordinal that no entry covers reads as 0.
 */
package com.Pelnotix.Music.Radio.Online;

final class PlaybackEnumSwitchMapCopy
{

   /**
    * Created in its declaration, which runs before the static block below; ERROR_SAVING gets 1,
    * ERROR_LOADING 2 and ERROR_EXPANDING 3.
    */
   static final int[] $SwitchMap$com$Disco$Music$Radio$Online$PlaylistStatus = new int[PlaylistStatus.values().length];

   /**
    * Assigned exactly once inside the static block; Preparing gets 1, Stopped 2, Playing 3 and
    * Paused 4.
    */
   static final int[] $SwitchMap$com$Disco$Music$Radio$Online$PlaybackState;

   /**
    * Assigned exactly once inside the static block; OFF gets 1, ONE_TRACK 2 and ALL_TRACKS 3.
    */
   static final int[] $SwitchMap$com$Disco$Music$Radio$Online$RepeatMode;

   static
   {
      // A NoSuchFieldError from an unresolvable constant is caught per entry, leaving that slot at
      // 0 without stopping initialization of the other entries.
      try
      {
         $SwitchMap$com$Disco$Music$Radio$Online$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$Disco$Music$Radio$Online$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$Disco$Music$Radio$Online$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      }
      catch (NoSuchFieldError e)
      {
      }
      // Allocated here, ahead of its writes, because the blank final is null until assigned.
      $SwitchMap$com$Disco$Music$Radio$Online$PlaybackState = new int[PlaybackState.values().length];
      try
      {
         $SwitchMap$com$Disco$Music$Radio$Online$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$Disco$Music$Radio$Online$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$Disco$Music$Radio$Online$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$Disco$Music$Radio$Online$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      }
      catch (NoSuchFieldError e)
      {
      }
      $SwitchMap$com$Disco$Music$Radio$Online$RepeatMode = new int[RepeatMode.values().length];
      try
      {
         $SwitchMap$com$Disco$Music$Radio$Online$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$Disco$Music$Radio$Online$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      }
      catch (NoSuchFieldError e)
      {
      }
      try
      {
         $SwitchMap$com$Disco$Music$Radio$Online$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      }
      catch (NoSuchFieldError e)
      {
      }
   }
}
