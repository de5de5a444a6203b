/*
 * Holds one rising rocket: it starts at the bottom edge, SunsetClock.screenHeight, and each moveUp
 * call lowers currentY by speed, 60 px by default. targetY, startX and posX are only stored here,
 * and the optional launch sound follows the same create, start-once and release steps as Firework.
 */
package app.fireworks;

import android.media.MediaPlayer;

import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.SunsetClock;

public class Rocket {
    public int alpha = 255;
    public boolean active = true;
    public int speed = 60;
    public int posX, targetY;
    public int startX;
    public int currentY;
    private MediaPlayer player;

    // constructor
    public Rocket(int startX, int targetY, boolean explode) {
        // active takes the explode argument, replacing the field's initial true.
        active = explode;
        posX=startX;
        this.targetY=targetY;
        this.startX=startX;
        this.currentY=SunsetClock.screenHeight;


        initPlayer();
    }

    private void initPlayer() {
        if (SunsetClock.sparksSound) {
            player=MediaPlayer.create(SunsetClock.appContext,R.raw.skyrocket_01);
        }
    }

    public void moveUp() {
        // There is no stop at targetY: with a screen height of 1920, ten calls give 1320, and
        // further calls go below 0.
        currentY -= speed;
    }

    public void playSound(){
        if (SunsetClock.sparksSound) {
            if (player==null) initPlayer();
            // MediaPlayer.create hands back a prepared player: it starts at once, and only once.
            if (!player.isPlaying() && player.getCurrentPosition() == 0) player.start();
        }
    }
    // end playSound

    public void release(){
        if (SunsetClock.sparksSound) {
            player.stop();
            player.reset();
            player.release();
        }
        System.gc();
    }
    // end release
}
