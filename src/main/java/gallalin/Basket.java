package gallalin;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements the basket that catches the fruits.
 * With it the player can move left or right and the correct fruit can be caught.
 * The position of objects are has a constant value (Y position) and a horizontal (X) value.
 * That's why the position has no single positionY value.
 * The "pose" value is for the current used image, which has the next meaning:
 * 0 - static
 * 1 - to left
 * 2 - to right
 */
public class Basket implements Constants {
    /** Images of basket (in different position) */
    public static Image[] basketImages = new Image[3];
    /** Basket's bottom */
    public static Image bottomImage;

    /**
     * Starts at 88, the middle of the 0-176 range that move() keeps.
     */
    private int positionX = 88;
    private static int speed = 10;
    private int pose = 0;


    /**
     * Loads the images to the arrays.
     */
    static {
        // A failed load prints a message and leaves the remaining images null. Drawing a null
        // image in paint() would then throw.
        try {
            bottomImage = Image.createImage("/pic/qqb_bottom.png");
            basketImages[0] = Image.createImage("/pic/qqb_static.png");
            basketImages[1] = Image.createImage("/pic/qqb_left.png");
            basketImages[2] = Image.createImage("/pic/qqb_right.png");
        } catch (IOException e) {
            System.out.println("Can't create customer images!");
        }
    }

    /**
     * Draws the basket images and bottoms in the right place according to pose and the vertical offset (backF)
     * @param g graphic context
     * @param backF vertical offset added to the drawing position
     */
    public void paint(Graphics g, int backF) {
        // The bottom image is drawn 12 pixels left of positionX, with its bottom edge at 208 +
        // backF. For example, positionX 88 and backF 0 draw it at (76, 208).
        g.drawImage(bottomImage, positionX - 12, 208 + backF, Graphics.BOTTOM | Graphics.LEFT);
        // The static pose sits higher (bottom at 186) and 2 pixels further left than the moving
        // poses (bottom at 206).
        if (pose == 0)
            g.drawImage(basketImages[pose], positionX - 42, 186 + backF, Graphics.BOTTOM | Graphics.LEFT);
        else
            g.drawImage(basketImages[pose], positionX - 40, 206 + backF, Graphics.BOTTOM | Graphics.LEFT);
    }

    /** @return pose value */
    public int getPose() {
        return pose;
    }

    /** @return positionX value  */
    public int getPositionX() {
        return positionX;
    }

    /**
     * Moves the basket (postionX is between 0-176; not walk over it)
     * @param keyStates direction of the movement (3 - left, 4 - right)
     * @param dx length of the horizontal movement
     * @return true (change was made) or false (no available change)
     */
    public boolean move(int keyStates, int dx) {

        // Where a step either way stays inside the range, any keyStates other than 3 moves right.
        // A step that would leave it is refused, so 170 + 10 stays at 170.
        if ((positionX - dx >= 0) && (positionX + dx <= 176)) {
            if (keyStates == 3)
                positionX -= dx;
            else
                positionX += dx;
            return true;
        } else {
            // Within dx of 0, only a right move (exactly 4) is accepted. Any other key returns
            // false without moving.
            if (positionX - dx < 0) {
                if (keyStates == 4) {
                    positionX += dx;
                    return true;
                } else
                    return false;
            } else {
                // Within dx of 176, only a left move (exactly 3) is accepted.
                if (keyStates == 3) {
                    positionX -= dx;
                    return true;
                } else
                    return false;
            }
        }
    }

    /**
     * Sets the actual pose.
     * @param p pose
     */
    public void setPose(int p) {
        pose = p;
    }

    /**
     * Sets the X position
     * @param positionX new X position
     */
    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }
}
