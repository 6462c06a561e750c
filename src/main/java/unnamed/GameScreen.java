/*
 * A screen that GameCanvas drives: update runs the frame's logic, render draws it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameScreen {
    void update();

    void render(Graphics g);
}
