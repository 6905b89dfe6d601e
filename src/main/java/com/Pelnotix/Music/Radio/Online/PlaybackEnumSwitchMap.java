/*
 * Holds three lookup tables that turn the ordinal of a PlaylistStatus, PlaybackState or RepeatMode
 * constant into a small fixed case number, so code that branches on these enums can index an int
 * array instead of comparing constants. Each table is sized to its enum's values() length and
 * filled once, when the class is first initialized. Any ordinal not listed keeps the default 0,
 * which no filled entry uses.
 */
package com.Pelnotix.Music.Radio.Online;

final class PlaybackEnumSwitchMap
{

   /**
    * Allocated in its declaration, which runs before the static block, so it is ready to be filled
    * there; ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3.
    */
   static final int[] $SwitchMap$com$Disco$Music$Radio$Online$PlaylistStatus = new int[PlaylistStatus.values().length];

   /**
    * Blank final assigned once in the static block; Preparing, Stopped, Playing and Paused map to
    * 1 through 4.
    */
   static final int[] $SwitchMap$com$Disco$Music$Radio$Online$PlaybackState;

   /**
    * Blank final assigned in the static block; OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
    */
   static final int[] $SwitchMap$com$Disco$Music$Radio$Online$RepeatMode;

   static
   {
      // Each write has its own try, so a constant that cannot be resolved at run time fails only
      // its own entry, which stays 0, while the remaining entries are still filled.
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
      // Must be allocated before the writes below, since a blank final array is null until it is
      // assigned.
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
