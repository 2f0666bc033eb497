/*
 * Holds one slot's position in the 480x800 design layout and a flag marking it as touched.
 */
package tw.garbetia.cirruschen.findcats;

public class movingStone {
    public float x = 0;
    public float y = 0;
    public boolean beTouched = false;

    public movingStone(float inX, float inY) {
        x = inX;
        y = inY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
