/*
 * Plays a named audio resource a set number of times on whichever thread runs it, then notifies an
 * optional listener. Loaded clips go into a static cache keyed by sound name, and a static lock
 * makes concurrent players take turns. The static stop flag set by stop() ends the repeat loop
 * before the next play. Each run clears the flag once it holds the lock, so stop only affects a
 * player already playing.
 */
package unnamed;

import java.util.Hashtable;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SoundPlayer implements Runnable
{
    private static Hashtable clipCache = null;
    private String soundName;
    private int repeatCount;
    private int delayMillis;
    private ChangeListener listener = null;
    private static volatile boolean stopRequested = false;
    private static Object lock = new Object();
    
    /**
     * Takes effect at the next repetition check and does not cut short a clip that is already
     * playing.
     */
    static void stop()
    {
        SoundPlayer.stopRequested = true;
    }
    
    SoundPlayer( ChangeListener listener, String soundName, int repeatCount, int delayMillis )
    {
        this.repeatCount = repeatCount;
        this.delayMillis = delayMillis;
        this.listener = listener;
        this.soundName = soundName;
    }
    
    @Override
    public final void run()
    {
        // Any exception, including a missing resource, ends the run silently and the listener is
        // not notified.
        try {
            synchronized (SoundPlayer.lock) {
                SoundPlayer.stopRequested = false;
                // Created lazily, inside the lock, by the first run.
                if ( SoundPlayer.clipCache == null )
                    SoundPlayer.clipCache = new Hashtable<>();

                Clip clip = null;
                if ( SoundPlayer.clipCache.containsKey(soundName) ) {
                    clip = (Clip)SoundPlayer.clipCache.get(soundName);
                } else {
                    clip = AudioSystem.getClip();
                    try ( AudioInputStream inputStream = AudioSystem.getAudioInputStream(
                            getClass().getResource(String.format( "/res/%s", soundName ))) ) {
                        clip.open(inputStream);
                    }
                    
                    if ( clip != null )
                        SoundPlayer.clipCache.put( soundName, clip );
                }
                
                if ( clip != null ) {
                    for ( int i = 0; i < repeatCount; i++ ) {
                        if ( SoundPlayer.stopRequested )
                            break;
                        
                        // Blocks by polling every 250 ms until the clip stops, so each play takes
                        // at least that long.
                        clip.start();
                        do {
                            Thread.sleep(250);
                        } while ( clip.isRunning() );

                        // The delay comes only between repetitions, never after the last one.
                        if ( i < repeatCount - 1 )
                            Thread.sleep(delayMillis);
                        
                        // Rewinds so the next repetition, and any later run that reuses the cached
                        // clip, starts from the beginning.
                        clip.setFramePosition(0);
                    }
                }
            }
            
            if ( listener == null )
                return;
            
            // Called on this thread after the lock is released, even when playback was stopped
            // early.
            listener.stateChanged(
                    new ChangeEvent(this) );
        }
        
        catch ( Exception ignored ) {}
    }
}
