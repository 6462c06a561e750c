/*
 * Music and effects: plays /<id>.mid through javax.microedition.media at volume 0..4. A sound
 * that cannot be played is skipped, as MIDP code does.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Sound {
    public boolean enabled = true;
    private int volume = 4;
    private Player player;

    public void play(int id) {
        if (!enabled) {
            return;
        }
        // Only one player exists at a time: the previous one is stopped and closed first, so
        // tracks never overlap.
        stop();
        try {
            player = Manager.createPlayer(Sound.class.getResourceAsStream("/" + id + ".mid"), "audio/midi");
            // Realizing comes before applyVolume because the media API gives out controls only
            // once a player is realized.
            player.realize();
            applyVolume();
            player.start();
        } catch (Exception e) {
            // After any failure, including a missing resource, no player is left, so stop and
            // applyVolume then do nothing.
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            try {
                // A failing stop is ignored so that close still releases the player.
                player.stop();
            } catch (Exception e) {
            }
            player.close();
            player = null;
        }
    }

    public void setVolume(int volume) {
        // With no player, the level is only kept for the next play.
        this.volume = volume;
        applyVolume();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stop();
        }
    }

    private void applyVolume() {
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                // Maps 0..4 onto the 0..100 level scale, e.g. volume 3 gives 75.
                control.setLevel(volume * 25);
            }
        }
    }
}
