/*
 * The full-screen Canvas and its frame loop. Each frame hands the keys pressed since the last
 * frame to KeyInput, runs currentScreen.update, renders into a kept back buffer (screens redraw
 * only what changed) and shows it, then clears fullRedraw and the frame's pressed keys. It also
 * holds what the screens share: images loaded by resource lists, the text and sound objects, the
 * score table and the one text box.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Milliseconds a frame lasts.
     */
    public static final int FRAME_MS = 70;
    // Entries of /seq.bin holding the image lists of the splash screens and of the menus
    private static final int INTRO_LIST = 33;
    private static final int MENU_LIST = 34;

    static MIDlet midlet;
    public static volatile boolean running = true;
    // Set once quit has handed the MIDlet back to the platform: no frame is drawn after that
    private static boolean ended;
    static volatile boolean hidden;
    private final Image buffer;

    public static int width;
    public static int height;
    public static Image[] images = new Image[48];
    public static Text text;
    public static Text introText;
    public static Sound sound;
    public static int volume = 4;
    public static boolean musicOn = true;
    public static boolean soundOn = true;
    public static int[] scores = new int[5];
    public static StringBuffer[] scoreNames = new StringBuffer[5];
    public static StringBuffer playerName = new StringBuffer();
    /**
     * The "more games" address from the JAD attribute More-Games-URL, or null.
     */
    public static String launchTarget;
    public static GameScreen currentScreen;
    public static boolean inGame;
    /**
     * Set by PlayScreen to open the in-play menu; SequenceScreen.handleBack clears it.
     */
    public static boolean menuRequested;
    public static boolean busy;
    public static boolean fullRedraw = true;
    public static boolean redrawBackground;
    /**
     * Set by hideNotify with the time it was hidden; the sequence-3 timer skips that time.
     */
    public static boolean wasPaused;
    public static long pauseTime;
    public static int borderInset;

    // Resource loading
    public static boolean loadingInProgress;
    public static boolean loadSucceeded = true;
    public static boolean forceLoad;
    private static short[] loadList;
    private static int loadPos;

    // The text box
    public static int boxX, boxY, boxWidth, boxHeight, boxAlign;
    public static StringBuffer textBoxBuffer;
    public static boolean boxScroll, boxCentered, boxFramed;
    private static Text boxText;
    /**
     * 0 while the box is open, 2 once it has been closed.
     */
    public static int textBoxState;
    public static int textOffsetY;
    /**
     * The alignment that message boxes are drawn with.
     */
    public static int textLayout = Graphics.LEFT;

    public GameCanvas(MIDlet owner) {
        midlet = owner;
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        buffer = Image.createImage(width, height);
        launchTarget = owner.getAppProperty("More-Games-URL");
        text = new Text(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        introText = new Text(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        sound = new Sound();
        for (int i = 0; i < scores.length; i++) {
            scores[i] = (scores.length - i) * 1000;
            scoreNames[i] = new StringBuffer(text.getString(144));
        }
        SequenceScreen.introSequence = loadSequenceData("/seq.bin", INTRO_LIST);
        SequenceScreen.fallbackSequence = loadSequenceData("/seq.bin", MENU_LIST);
        // The menu images are there before the first screen's first update; the splash images
        // load while the loading screen shows.
        startLoading(SequenceScreen.fallbackSequence);
        while (loadingInProgress) {
            updateLoading();
        }
        startLoading(SequenceScreen.introSequence);
        currentScreen = new SequenceScreen();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (!hidden) {
                frame();
            }
            long left = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 5 ? left : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * One frame: keys, update, render, show.
     */
    void frame() {
        KeyInput.startFrame();
        currentScreen.update();
        if (ended) {
            return;
        }
        Graphics g = buffer.getGraphics();
        g.setClip(0, 0, width, height);
        currentScreen.render(g);
        fullRedraw = false;
        KeyInput.endFrame();
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        KeyInput.keyPressed(keyCode, getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode) {
        KeyInput.keyReleased(keyCode, getGameAction(keyCode));
    }

    public void hideNotify() {
        hidden = true;
        wasPaused = true;
        pauseTime = System.currentTimeMillis();
    }

    public void showNotify() {
        hidden = false;
        fullRedraw = true;
    }

    public static void setScreen(GameScreen screen, boolean playing) {
        currentScreen = screen;
        inGame = playing;
        fullRedraw = true;
    }

    /**
     * Ends the play session: out of play, play music stopped.
     */
    public static void endSession() {
        inGame = false;
        sound.stop();
    }

    public static void quit() {
        running = false;
        ended = true;
        sound.stop();
        midlet.notifyDestroyed();
    }

    /**
     * Returns entry id of the binary file at path: big-endian shorts, the entry count, then per
     * entry its length and its values.
     */
    public static short[] loadSequenceData(String path, int id) {
        DataInputStream in = new DataInputStream(GameCanvas.class.getResourceAsStream(path));
        short[] entry = new short[0];
        try {
            int count = in.readShort();
            for (int i = 0; i < count && i <= id; i++) {
                int length = in.readShort();
                if (i == id) {
                    entry = new short[length];
                    for (int j = 0; j < length; j++) {
                        entry[j] = in.readShort();
                    }
                } else {
                    in.skipBytes(length * 2);
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return entry;
    }

    public static boolean isLoaded(short[] list) {
        for (int i = 0; i < list.length; i++) {
            if (images[list[i]] == null) {
                return false;
            }
        }
        return true;
    }

    public static void startLoading(short[] list) {
        loadList = list;
        loadPos = 0;
        loadSucceeded = true;
        loadingInProgress = true;
    }

    /**
     * Loads the next image of the list; an image that fails ends the load unsuccessfully.
     */
    public static void updateLoading() {
        if (!loadingInProgress) {
            return;
        }
        if (loadPos < loadList.length) {
            int id = loadList[loadPos++];
            if (images[id] == null) {
                try {
                    images[id] = Image.createImage("/" + id + ".png");
                } catch (IOException e) {
                    loadSucceeded = false;
                    loadingInProgress = false;
                    return;
                }
            }
        }
        loadingInProgress = loadPos < loadList.length;
    }

    public static void drawLoading(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        text.align = Graphics.HCENTER;
        text.drawStringId(g, width >> 1, (height >> 1) - text.lineHeight - 4, 30);
        text.align = Graphics.LEFT;
        int done = loadList == null || loadList.length == 0 ? 0 : (width - 40) * loadPos / loadList.length;
        g.setColor(0xA06830);
        g.drawRect(20, height >> 1, width - 41, 8);
        g.fillRect(20, height >> 1, done, 8);
    }

    /**
     * Drops the loaded images.
     */
    public static void freeResources() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    public static void openTextBox(int x, int y, int w, int h, StringBuffer buffer, boolean scroll,
                                   boolean centered, boolean framed) {
        openTextBoxWith(text, x, y, w, h, buffer, scroll, centered, framed);
    }

    public static void openTextBoxAligned(int x, int y, int w, int h, StringBuffer buffer, boolean scroll,
                                          boolean centered, boolean framed, int align) {
        openTextBoxWith(text, x, y, w, h, buffer, scroll, centered, framed);
        boxAlign = align;
    }

    /**
     * Opens the box with the text object that draws it; a centred box centres its lines both
     * ways.
     */
    public static void openTextBoxWith(Text t, int x, int y, int w, int h, StringBuffer buffer, boolean scroll,
                                       boolean centered, boolean framed) {
        boxText = t;
        boxX = x;
        boxY = y;
        boxWidth = w;
        boxHeight = h;
        textBoxBuffer = buffer;
        boxScroll = scroll;
        boxCentered = centered;
        boxFramed = framed;
        boxAlign = centered ? Graphics.HCENTER : Graphics.LEFT;
        textBoxState = 0;
        textOffsetY = 0;
    }

    public static void drawTextBox(Graphics g) {
        Vector lines = boxText.wrap(textBoxBuffer.toString(), boxWidth - 8);
        int textHeight = lines.size() * boxText.lineHeight;
        g.setClip(0, 0, width, height);
        if (boxFramed) {
            g.setColor(0);
            g.fillRect(boxX, boxY, boxWidth, boxHeight);
            g.setColor(0x8A0000);
            g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);
        }
        int y = boxY + 4 + textOffsetY;
        if (boxCentered && textHeight < boxHeight - 8) {
            y += (boxHeight - 8 - textHeight) >> 1;
        }
        int x = boxAlign == Graphics.HCENTER ? boxX + (boxWidth >> 1) : boxX + 4;
        int oldAlign = boxText.align;
        boxText.align = boxAlign;
        g.clipRect(boxX, boxY + 2, boxWidth, boxHeight - 4);
        for (int i = 0; i < lines.size(); i++) {
            boxText.draw(g, (String) lines.elementAt(i), x, y + i * boxText.lineHeight);
        }
        boxText.align = oldAlign;
        g.setClip(0, 0, width, height);
    }

    /**
     * Up and down scroll the text a line when it is taller than the box; autoScroll moves it on by
     * itself, and with closeOnKey any other key closes the box (textBoxState 2).
     */
    public static void updateTextScroll(boolean autoScroll, boolean closeOnKey) {
        int overflow = boxText.wrap(textBoxBuffer.toString(), boxWidth - 8).size() * boxText.lineHeight
                - (boxHeight - 8);
        int old = textOffsetY;
        if (overflow > 0) {
            if (KeyInput.isPressed(1) != 0) {
                textOffsetY += boxText.lineHeight;
            } else if (KeyInput.isPressed(2) != 0) {
                textOffsetY -= boxText.lineHeight;
            } else if (autoScroll) {
                textOffsetY--;
            }
            textOffsetY = Math.max(-overflow, Math.min(0, textOffsetY));
        }
        if (textOffsetY != old) {
            fullRedraw = true;
        }
        if (closeOnKey && KeyInput.isPressed(~3) != 0) {
            textBoxState = 2;
        }
    }

    public static void updateTextBox() {
        updateTextScroll(boxScroll, true);
    }
}
