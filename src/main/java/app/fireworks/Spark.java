/*
 * Moves one spark in a straight line from its origin at a random whole-degree angle: each advance
 * adds 2, 3, 4 or 5 to age, by speedLevel 0 to 3, and sets the position to start plus age times
 * the angle's cosine and sine. reset restarts from a new origin but keeps angle and speed.
 */
package app.fireworks;

import java.util.Random;

public class Spark {
    public int age = 0;
    public double alpha = 255;
    public int currentX; // the spark's current x position
    public int currentY; // the spark's current y position
    public int speedLevel;

    private double angle;
    private double sinAngle;
    private double cosAngle;
    private int startX;
    private int startY;



    public Spark(int originX, int originY) {
        this.reset(originX, originY, 225);
        // Degrees 0 to 359 become radians, e.g. 90 gives PI/2, cos 0 and sin 1, so only y grows.
        angle = (double)new Random().nextInt(360) * (Math.PI * 2) / 360;
        cosAngle = Math.cos(angle);
        sinAngle = Math.sin(angle);
        speedLevel = new Random().nextInt(4);
    }

    public void reset(int originX, int originY, int startAlpha) {
        this.age = 0;
        this.currentX = originX;
        this.startX = originX;
        this.currentY = originY;
        this.startY = originY;
    }

    public void advance() {

        if (speedLevel ==3)       age += 5;
        else   if (speedLevel ==2) age += 4;
        else   if (speedLevel ==1) age += 3;
        else   if (speedLevel ==0) age += 2;

        // Example: speedLevel 3 after two calls gives age 10, and at angle 0 x is startX + 10. The
        // casts truncate toward zero.
        this.currentX = (int) (this.startX + age * cosAngle);
        this.currentY = (int) (this.startY + age * sinAngle);
    }

}
