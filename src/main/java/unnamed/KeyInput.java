/*
 * Key state as bits. GameCanvas feeds key presses and releases in; at the start of each frame the
 * presses since the last frame become the frame's pressed keys. Bits: 1 up, 2 down, 4 left,
 * 8 right, 16 fire (from the game action), digits '0'..'9' 128 to 65536, 131072 left soft key,
 * 262144 right soft key, 4194304 clear, 8388608 '#', 268435456 the select key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class KeyInput {
    private static int pressed;
    private static int held;
    private static int pressedSince;
    private static int digit = -1;
    private static int digitSince = -1;
    private static final int[] softKeys = {-1, -1};
    /**
     * The screen whose in-play menu is open, or null.
     */
    public static GameScreen activeRequest;

    static synchronized void keyPressed(int keyCode, int gameAction) {
        int bits = bitsFor(keyCode, gameAction);
        pressedSince |= bits;
        held |= bits;
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            digitSince = keyCode - Canvas.KEY_NUM0;
        }
    }

    static synchronized void keyReleased(int keyCode, int gameAction) {
        held &= ~bitsFor(keyCode, gameAction);
    }

    private static int bitsFor(int keyCode, int gameAction) {
        int bits = 0;
        switch (gameAction) {
            case Canvas.UP: bits = 1; break;
            case Canvas.DOWN: bits = 2; break;
            case Canvas.LEFT: bits = 4; break;
            case Canvas.RIGHT: bits = 8; break;
            case Canvas.FIRE: bits = 16; break;
            default: break;
        }
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return bits | (128 << (keyCode - Canvas.KEY_NUM0));
        }
        switch (keyCode) {
            case -5: return bits | 268435456;
            case -6: return bits | 131072;
            case -7: return bits | 262144;
            case -8: return bits | 4194304;
            case Canvas.KEY_POUND: return bits | 8388608;
            default: return bits;
        }
    }

    /**
     * Makes the presses since the last frame this frame's pressed keys.
     */
    static synchronized void startFrame() {
        pressed = pressedSince;
        pressedSince = 0;
        digit = digitSince;
        digitSince = -1;
    }

    static void endFrame() {
        pressed = 0;
        digit = -1;
    }

    public static int isPressed(int mask) {
        return pressed & mask;
    }

    /**
     * Keys down now; a key pressed this frame counts as down even if it was already let go.
     */
    public static int isHeld(int mask) {
        return (held | pressed) & mask;
    }

    public static synchronized void reset() {
        pressed = 0;
        held = 0;
        pressedSince = 0;
        digit = -1;
        digitSince = -1;
    }

    /**
     * The digit pressed this frame, or -1.
     */
    public static int getDigitKey() {
        return digit;
    }

    /**
     * Sets the label text id of a soft key (side 0 left, 1 right); -1 shows none.
     */
    public static void setSoftKey(int textId, int side) {
        softKeys[side] = textId;
    }

    public static int getSoftKey(int side) {
        return softKeys[side];
    }

    /**
     * Draws both labels at the bottom corners over a black strip.
     */
    public static void drawSoftKeys(Graphics g) {
        Text t = GameCanvas.text;
        int y = GameCanvas.height - t.lineHeight;
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0);
        g.fillRect(0, y, GameCanvas.width, t.lineHeight);
        if (softKeys[0] >= 0) {
            t.drawStringId(g, 2, y, softKeys[0]);
        }
        if (softKeys[1] >= 0) {
            t.drawStringId(g, GameCanvas.width - 2 - t.stringWidth(softKeys[1]), y, softKeys[1]);
        }
    }

    /**
     * Hands target to the platform. Returns 2 when the MIDlet must exit before the request can
     * be served, 1 when it is served, and 0 when the platform cannot serve it.
     */
    public static int launch(String target) {
        try {
            return GameCanvas.midlet.platformRequest(target) ? 2 : 1;
        } catch (Exception e) {
            return 0;
        }
    }
}
