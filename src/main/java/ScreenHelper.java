/*
 * Holds sounds as in-memory byte streams and plays them through MMAPI players, with one static
 * current sound. play stops the previous sound, builds and prefetches a player when needed, sets
 * its volume and loop count and starts it from the beginning. stopCurrent releases the current
 * player. setPaused closes the current player on pause and restarts or rebuilds it on resume.
 * setVolume stores the level for later prefetches and applies it at once to a playing sound.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class ScreenHelper implements PlayerListener {
   /**
    * Passed to VolumeControl.setLevel, whose scale runs from 0 to 100.
    */
   public static int volume = 20;
   public String resourcePath;
   public String mimeType;
   public ByteArrayInputStream stream;
   public int loops;
   public static ScreenHelper current;
   /**
    * Created lazily by play and set to null whenever it is closed, so null means a new player must
    * be built from stream.
    */
   public volatile Player player;
   private VolumeControl volumeControl;
   public static boolean paused;
   public static int resetOnStop;
   public static boolean resumeOnFocus = false;

   public static final ScreenHelper load(String path) throws IOException {
      return loadWithType(path, null);
   }

   public static final ScreenHelper loadWithType(String path, String mime) throws IOException {
      ScreenHelper sh = new ScreenHelper();
      // Without a given type the sound is treated as MIDI.
      sh.mimeType = mime == null ? "audio/midi" : mime;

      try {
         sh.resourcePath = path;
         // A failed read is swallowed: stream stays null and the helper is still returned.
         sh.stream = RecordStorage.readResource(path);
      } catch (Throwable e) {
      }

      return sh;
   }

   public final void play(int loopCount) {
      try {
         if (!paused) {
            if (current != null && current.player != null) {
               // The previous sound is stopped and is closed only if it is another one, so
               // replaying the same sound reuses its player.
               if (current.player.getState() == Player.STARTED) {
                  current.player.stop();
               }

               if (current != this) {
                  current.player.close();
                  current.player = null;
               }
            }

            if (player == null) {
               if (!mimeType.equals("video/3gpp") && !mimeType.equals("audio/3gpp")) {
                  // reset rewinds the in-memory stream to its start so the same bytes can feed
                  // each new player.
                  stream.reset();
                  player = Manager.createPlayer(stream, mimeType);
                  player.addPlayerListener(this);
               } else {
                  stream.reset();

                  // some devices accept 3gpp only under the other media type
                  try {
                     player = Manager.createPlayer(stream, mimeType);
                  } catch (MediaException e) {
                     if (mimeType.equals("video/3gpp")) {
                        mimeType = "audio/3gpp";
                     } else {
                        mimeType = "video/3gpp";
                     }

                     player = Manager.createPlayer(stream, mimeType);
                  }

                  // Only the 3gpp path realizes here; on the other path prefetch realizes the
                  // player implicitly.
                  player.realize();
                  player.addPlayerListener(this);
               }
            }

            if (player != null) {
               // Below PREFETCHED the player is prefetched and the volume control is looked up
               // once.
               if (player.getState() < Player.PREFETCHED) {
                  player.prefetch();

                  try {
                     volumeControl = (VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");
                  } catch (Exception e) {
                     volumeControl = null;
                  }

                  applyVolume();
               }

               // Each play starts from the beginning; loopCount 0 becomes -1, which MMAPI treats
               // as looping without end, so play(0) repeats and play(1) plays once.
               player.setMediaTime(0L);
               player.setLoopCount(loopCount == 0 ? -1 : loopCount);
               player.start();
            }
         }
      } catch (Throwable e) {
      }

      // Set even when paused or on failure, so setPaused(false) can later resume this sound. A
      // paused play releases the sound it replaces first, which may still hold a player.
      if (paused && current != this) {
         stopCurrent();
      }
      current = this;
      // loops is kept so setPaused(false) can restart with the same count.
      this.loops = loopCount;
   }

   public final void playerUpdate(Player source, String event, Object eventData) {
   }

   private void applyVolume() {
      if (volumeControl != null) {
         volumeControl.setLevel(volume);
      }

   }

   public static final void setVolume(int level) {
      volume = level;
      // Only a STARTED player gets the level at once; any other player gets it only when play next
      // prefetches it from below PREFETCHED.
      if (current != null && current.player != null && current.player.getState() == Player.STARTED) {
         current.applyVolume();
      }

   }

   public static final void stopCurrent() {
      if (current != null) {
         try {
            if (current.player != null) {
               if (current.player.getState() == Player.STARTED) {
                  current.player.stop();
                  // With resetOnStop 0 the stopped player is rewound before it is closed.
                  if (resetOnStop == 0) {
                     current.player.setMediaTime(0L);
                  }
               }

               current.player.close();
               current.player = null;
            }
         } catch (Throwable e) {
            // Any failure while stopping still drops the player reference.
            current.player = null;
         }

         current = null;
      }
   }

   public static final void setPaused(boolean value) {
      // Repeated calls with the same value do nothing; paused changes whatever resetOnStop holds,
      // but players are touched only when it is 0.
      if (paused != value) {
         paused = value;
         if (resetOnStop == 0) {
            try {
               if (current != null) {
                  if (value) {
                     if (current.player.getState() == Player.STARTED) {
                        current.player.stop();
                     }

                     // After this current.player is null, so the later resume branch that restarts
                     // an existing player does not apply to this sound.
                     current.player.close();
                     current.player = null;
                  } else if (current.player != null) {
                     if (current.player.getState() < Player.PREFETCHED) {
                        current.player.prefetch();
                     }

                     current.player.setLoopCount(current.loops == 0 ? -1 : current.loops);
                     current.player.start();
                  } else if (current.loops == 0 && resumeOnFocus) {
                     current.play(current.loops);
                  }
               }
            } catch (Exception e) {
            }
         }

      }
   }

   /**
    * Instances come only from load and loadWithType.
    */
   private ScreenHelper() {
   }
}
