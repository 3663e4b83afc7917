/*
 * Recovers from MediaPlayer errors for the owning StreamingPlayer according to their kind. A dead
 * media server gets a fresh player with a partial wake lock. An unknown error refills the current
 * file from the buffer source and reprepares the same player at the saved seek position. Any other
 * code is only logged and reported as unhandled.
 */
package com.zenretia.gtmusic.newservice;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.zenretia.gtmusic.util.Logger;

import java.io.File;

class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

  final StreamingPlayer owner;
  PlaybackErrorListener(StreamingPlayer owner) {
    this.owner = owner;
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
   // True tells MediaPlayer the error was handled; only the default branch clears it.
   boolean ret = true;
   switch (what) {

    case MediaPlayer.MEDIA_ERROR_SERVER_DIED: // media player died situation
     // release resources
     owner.mediaPlayer.release();

     // create and configure a new media player
     owner.mediaPlayer = new MediaPlayer();
     owner.mediaPlayer.setWakeMode(owner.service, PowerManager.PARTIAL_WAKE_LOCK);
     
    break;

    // unknown error: reload the buffered data and resume at the saved position
    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
     // reset puts the player back in the idle state, which setDataSource requires.
     owner.mediaPlayer.reset();
     try {
      File f = owner.playingFile();
      // The buffered data is copied into the file before that file is opened as the data source.
      owner.transferBuffer(owner.bufferSource, f);
      Logger.logError("transferBufferToMediaPlayer", "playing: "+f.getAbsolutePath());
      
      owner.mediaPlayer.setWakeMode(owner.service, PowerManager.PARTIAL_WAKE_LOCK);
      owner.mediaPlayer.setDataSource(f.getAbsolutePath());
      owner.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      owner.mediaPlayer.setOnCompletionListener(owner.completionListener);
      owner.mediaPlayer.setOnErrorListener(owner.errorListener);
      // prepare is synchronous, so seekTo runs on a player that is already prepared.
      owner.mediaPlayer.prepare();
      owner.mediaPlayer.seekTo(owner.seekPosition);
      
     } catch (Exception e) {
      Logger.logErrorException(this.getClass().getName(), "Error updating to newly loaded content.", e);
      // A failure is recorded in a static flag on the service class, and the method still returns
      // true.
      StreamingMediaPlaybackService.hasError = true;
     }
          
    break;
    
    default:
     // Returning false lets MediaPlayer go on to call the completion listener for this error.
     ret = false;
     Logger.logError("StreamingMediaPlayer", "Error: " + what + "," + extra);    
    break;
   }
   
   return ret;
  }

}
