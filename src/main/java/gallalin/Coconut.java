package gallalin;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A coconut of the game.
 * <br/>
 * The coconut has some characteristics:
 * the kind it is
 * which direction it is moving (up or down)
 * which variant it is (selects its images and starting side)
 * what image is it shown (frame)
 * the position (both x and y values)
 * <br/>
 * This class provides to change any of the previously listed datas and also gives the possibility to show the coconut on the screen.<br/>
 * The position is represented by two values (positionX and positionY).
 * The meaning of frames are the next:
 * 0 - normal
 * 1 - can be caught
 * 2 - falling
 */

public class Coconut implements Constants {

    /**
     * Images of the coconuts, indexed by variant and frame.
     */
    public static Image[][] images = new Image[2][3];
    /**
     * Kind of the coconut; it also decides the horizontal direction in update().
     */
    private int kind;
    /**
     * Direction of the coconut - up (counter to the gravity) or down
     */
    private int direction;
    /**
     * Variant of the coconut; selects its images and starting side.
     */
    private int variant;
    /**
     * Decides which images should be drawn.
     */
    private int frame = 0;
    /**
     * Represents the horizontal position on the screen.
     */
    private int positionX;
    /**
     * Represents the vertical position on the screen.
     */
    private int positionY;

    /**
     * Loads every type of frames of coconuts.
     * If an image can't be loaded, an error message is printed.
     * Index groups:
     * First index: variant
     * 0 - "b_" images
     * 1 - "g_" images
     * 2nd index:
     * 0 - standard (it is moving down or up)
     * 1 - can be caught
     * 2 - falling
     */
    static {
        // The images are shared by all coconuts and loaded once, when the class is first used. A
        // failed load leaves the later entries null, and paint() would throw on them.
        try {
            images[0][0] = Image.createImage("/pic/b_normal.png");
            images[0][1] = Image.createImage("/pic/b_get.png");
            images[0][2] = Image.createImage("/pic/b_down.png");
            images[1][0] = Image.createImage("/pic/g_normal.png");
            images[1][1] = Image.createImage("/pic/g_get.png");
            images[1][2] = Image.createImage("/pic/g_down.png");
        } catch (IOException e) {
            System.out.println("Can't create customer images!");
        }
    }

    /**
     * Constructor for creating a coconut. It mainly initialize the inner data.
     * @param _variant variant of the coconut (selects its images and starting side)
     */
    public Coconut(int _variant) {
        // Variant must be set before resetPosition, which picks its offset from it. Only 0 and 1
        // index the images array.
        variant = _variant;
        this.resetPosition(88);
        this.setDirection(1);
        // Variant 0 gets kind 4, which drifts right in update(). Any other variant gets kind 3,
        // which drifts left.
        if (variant == 0) {
            this.setKind(4);
        } else {
            this.setKind(3);
        }
    }

    /**
     * Moves the coconut horizontally.
     * @param keyStates represents the key pressed by the player (3 - left)
     * @param dx represents the length of movement
     */
    public void moveHorizontal(int keyStates, int dx) {
        // Any keyStates other than 3 moves right.
        if (keyStates == 3)
            positionX -= dx;
        else
            positionX += dx;
    }

    /**
     * Sets the coconut into falling mode.
     */
    public void drop() {
        frame = 2;
        // 416 - 208 gives a screen y of 208 in paint() when backF is 0.
        positionY = 416;
    }

    /**
     * Draws the coconut according to its variant and frame, if its shifted vertical position is inside the visible range.
     * @param g graphics to draw on
     * @param backF vertical offset added to the drawing position
     */
    public void paint(Graphics g, int backF) {
        // Screen y is positionY - 208 + backF. The coconut is drawn only when this is strictly
        // between 0 and 273. For example, positionY 392 with backF 0 gives 184 and is drawn.
        // positionY 208 gives 0 and is skipped.
        if (((positionY - 208 + backF) < 273) && ((positionY - 208 + backF) > 0)) {
            // Bottom-left anchoring makes positionY the coconut's bottom edge.
            g.drawImage(images[variant][frame], positionX, positionY - 208 + backF, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * @return the kind integer value of the coconut
     */
    public int getKind() {
        return this.kind;
    }

    /**
     * @return the direction integer value of the coconut
     */
    public int getDirection() {
        return this.direction;
    }

    /**
     * @return the variant integer value of the coconut
     */
    public int getVariant() {
        return this.variant;
    }

    /**
     * @return the frame integer value of the coconut
     */
    public int getFrame() {
        return this.frame;
    }

    /**
     * @return the X position of the coconut
     */
    public int getPositionX() {
        return this.positionX;
    }

    /**
     * @return the Y position of the coconut
     */
    public int getPositionY() {
        return this.positionY;
    }

    /**
     * Updates the position of the coconut according to the given parameters.
     * @param dx represents the length of horizontal movement
     * @param dy represents the lenght of vertical movement
     */
    public void update(int dx, int dy) {
        // Kind 3 moves left. Every other kind, including 4, moves right.
        if (kind == 3) {
            positionX -= dx;
        } else {
            positionX += dx;
        }
        // direction 1 moves the coconut up
        if (direction == 1) {
            positionY -= dy;
        } else {
            // Any direction other than 1 moves down, toward larger y.
            positionY += dy;
        }
    }

    /**
     * Sets the kind of the coconut.
     * @param _kind new kind integer value of the coconut
     */
    public void setKind(int _kind) {
        this.kind = _kind;
    }
    /**
     * Sets the corresponding direction (up or down)
     * @param _direction new direction (up or down)
     */
    public void setDirection(int _direction) {
        this.direction = _direction;
    }
    /**
     * Sets the new frame
     * @param _frame new frame
     */
    public void setFrame(int _frame) {
        this.frame = _frame;
    }
    /**
     * Sets the new horizontal position.
     * @param _positionX new horizontal position
     */
    public void setPositionX(int _positionX) {
        this.positionX = _positionX;
    }

    /**
     * Places the coconut relative to the given horizontal position, depending on its variant,
     * and resets its vertical position.
     * @param _newX reference horizontal position
     */
    public void resetPosition(int _newX) {
        if (variant == 0) {
            // Variant 0 is offset 42 pixels left, the same offset Basket.paint uses for the static
            // basket image. Other variants go 7 pixels right. With 88 this gives 46 or 95.
            positionX = _newX - 42;
        } else {
            positionX = _newX + 7;
        }
        // 392 maps to screen y 184 when backF is 0.
        positionY = 392;
    }
    /**
     * Sets the new vertical position
     * @param _positionY new vertical position
     */
    public void setPositionY(int _positionY) {
        this.positionY = _positionY;
    }
}
