package unnamed;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, as the README's start command does, with the
 * frame thread held so that each test steps the frames itself.
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
    static GameCanvas canvas;

    static void start(String... options) throws Exception {
        GameCanvas.running = false;
        String[] args = {"--resizableDevice", "240", "320", "--appclassloader", "system", "com.iplay.jewelq2.JewelQuest2"};
        String[] all = new String[options.length + args.length];
        System.arraycopy(options, 0, all, 0, options.length);
        System.arraycopy(args, 0, all, options.length, args.length);
        Headless.main(all);
        for (int i = 0; i < 200 && canvas == null; i++) {
            Thread.sleep(50);
            if (MIDletBridge.getCurrentMIDlet() != null) {
                canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.frame();
        }
    }

    /** Presses and releases a key with frames around it, as a player would. */
    static void press(int keyCode) {
        canvas.frame();
        canvas.keyPressed(keyCode);
        canvas.frame();
        canvas.keyReleased(keyCode);
        frames(2);
    }

    static void type(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    /** Runs frames until the loading screen is gone. */
    static void settle() {
        for (int i = 0; i < 100 && SequenceScreen.loading; i++) {
            canvas.frame();
        }
        canvas.frame();
    }

    /** The main menu, as the program's fallback opens it. */
    static void toMainMenu() {
        GameCanvas.setScreen(SequenceScreen.instance, false);
        SequenceScreen.instance.goToFallback();
        settle();
    }

    /** Moves the selection in the current list to the row showing text id, and runs it. */
    static void choose(int textId) {
        for (int i = 0; i < 30 && SequenceScreen.stepSequence[7 + SequenceScreen.stepIndex * 4] != textId; i++) {
            press(DOWN);
        }
        if (SequenceScreen.stepSequence[7 + SequenceScreen.stepIndex * 4] != textId) {
            throw new AssertionError("no row with text " + textId + " in sequence " + SequenceScreen.stepSequence[0]);
        }
        press(FIRE);
        settle();
    }

    static int sequence() {
        return SequenceScreen.stepSequence[0];
    }
}
