/*
 * Animates one firework burst on a Canvas: the sprite grows from 5 x 5 px toward the size of the
 * decoded bitmap, then fades out and hides itself. The constructor picks one of five bitmaps from
 * SunsetClock.sparkType and, when SunsetClock.sparksSound is set, creates an explosion player.
 * Each draw call first runs update, so one draw is one animation frame, and update refreshes every
 * field draw reads. playSound, pause and release act only on the sound.
 */
package app.fireworks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;

import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.SunsetClock;

import java.util.Random;

public class Firework {
    public double alpha = 255;
    public int positionX;
    public int positionY;
    private Paint paint = new Paint();
    private Bitmap bitmap, scaledBitmap;
    private int frameCount = 0;
    public boolean visible = true;
    private int currentWidth = 5;
    private int bitmapWidth;
    private int currentHeight = 5;
    private int bitmapHeight;
    private int drawX, drawY;
    private boolean exploding = false;
    MediaPlayer player;

    public Firework(int positionX, int positionY) {
        setPosition(positionX, positionY);

        // fw_01 is decoded up front, so it stays the sprite when sparkType matches none of "0" to
        // "5".
        bitmap = BitmapFactory.decodeResource(SunsetClock.appContext.getResources(),R.drawable.fw_01);
        if (SunsetClock.sparkType.equals("0")) { // random
            // nextInt(5) yields 0 to 4, one index per bitmap in loadBitmap.
            int r = new Random().nextInt(5);
            loadBitmap(r);
        } // end if
        else if (SunsetClock.sparkType.equals("1")) {
            loadBitmap(0);
        } // end else if
        else if (SunsetClock.sparkType.equals("2")) {
            loadBitmap(1);
        } // end else if
        else if (SunsetClock.sparkType.equals("3")) {
            loadBitmap(2);
        } // end else if
        else if (SunsetClock.sparkType.equals("4")) {
            loadBitmap(3);
        } // end else if
        else if (SunsetClock.sparkType.equals("5")) {
            loadBitmap(4);
        } // end else if

        // The full bitmap size is the target the sprite grows to, read after the choice above so
        // it matches the loaded image.
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.visible = true;

        initPlayer();

    }
    // end constructor

    private void initPlayer(){
        if (SunsetClock.sparksSound) player= MediaPlayer.create(SunsetClock.appContext,R.raw.explosion1);
    }

    /**
     * Any num outside 0 to 4 leaves the current bitmap unchanged.
     */
    private void loadBitmap(int num) {
        if (num == 0) {
            this.bitmap = BitmapFactory.decodeResource(SunsetClock.appContext.getResources(),R.drawable.fw_01);
        }
        else if (num == 1) {
            this.bitmap = BitmapFactory.decodeResource(SunsetClock.appContext.getResources(),R.drawable.fw_02);
        }
        else if (num == 2) {
            this.bitmap = BitmapFactory.decodeResource(SunsetClock.appContext.getResources(),R.drawable.fw_03);
        }
        else if (num == 3) {
            this.bitmap = BitmapFactory.decodeResource(SunsetClock.appContext.getResources(),R.drawable.fw_04);
        }
        else if (num == 4) {
            this.bitmap = BitmapFactory.decodeResource(SunsetClock.appContext.getResources(),R.drawable.fw_05);
        }
    }
    // end load bitmap

    private void update() {
        this.frameCount++;

        // Growth happens on even frames only, 10 px per axis each time: for a 405 px wide bitmap
        // the width goes 5, 15, 25 and reaches 305 after 30 steps, that is after 60 frames.
        if((this.frameCount % 2) == 0) {
            if(this.currentWidth < this.bitmapWidth) {
                this.currentWidth+=10;
            }
            if(this.currentHeight < this.bitmapHeight) {
                this.currentHeight+=10;
            }
        }

        // Fading starts once either axis is within 100 px of full size, before growth ends; for
        // the 405 px example that is frame 60.
        if (this.currentWidth >= (this.bitmapWidth-100) || this.currentHeight >= (this.bitmapHeight-100)) {
            this.exploding = true;
        }

        // safeguard
        if(this.currentWidth >= this.bitmapWidth) {
            this.currentWidth = this.bitmapWidth;
        }
        if(this.currentHeight >= this.bitmapHeight) {
            this.currentHeight = this.bitmapHeight;
        }

        // Alpha drops 12.75 per frame, so from 255 it reaches exactly 0 after 20 frames, still
        // drawn but fully transparent, and goes negative on the 21st, which hides the firework.
        if (this.exploding) {
            this.alpha-=12.75;
            if (this.alpha < 0) {
                this.visible = false;
                this.exploding = false;
            }
        }

        // Width and height start at 5 and only grow, so they stay positive as createScaledBitmap
        // requires; a new scaled bitmap is made every frame, even while hidden.
        scaledBitmap = Bitmap.createScaledBitmap(this.bitmap, this.currentWidth, this.currentHeight, true);
        // Offsets the sprite 15 px right and 5 px up from the position. Each axis is shifted back
        // by half the scaled size along it.
        drawX = this.positionX + 15 - (scaledBitmap.getWidth() / 2);
        drawY = this.positionY - 5 - (scaledBitmap.getHeight() / 2);
    }

    public void draw(Canvas canvas) {
        update();
        if(this.visible) {
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            // The cast truncates, e.g. 242.25 becomes 242.
            paint.setAlpha((int) alpha);
            canvas.drawBitmap(scaledBitmap, drawX, drawY, paint);
        }
    }

    public void setPosition(int positionX, int positionY) {
        this.positionX = positionX;
        this.positionY = positionY;
    }

    public void pause(){
        if (SunsetClock.sparksSound){
            if(player.isPlaying()) player.pause();
        }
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
            // Stop, reset and release run in this order, leaving the player released.
            player.stop();
            player.reset();
            player.release();
        }
        System.gc();
    }
    // end release
}
