/*
 * The MIDlet: the program's start. startApp creates the GameCanvas once, makes it current and
 * starts its frame thread. The host's pause hides the canvas and its resume shows it again;
 * setting the canvas current again would have MicroEmulator show and then hide it.
 */
package com.iplay.jewelq2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class JewelQuest2 extends MIDlet {
    /**
     * Read by the row condition 14 of the menus.
     */
    public static boolean extrasEnabled;
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
            return;
        }
        canvas.showNotify();
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
    }
}
