/*
 * Runs the front end of the game: splash screens, a timed screen, a story intro, menu sequences
 * read from /seq.bin, name entry and editing of high-score names. GameCanvas calls update and
 * render every frame. Both switch on the static state set by changeState; in state 4,
 * updateSequence reads keys, moves the selection and runs row actions through runAction, which may
 * call loadSequence to replace stepSequence. Nearly all data is static and shared with the static
 * drawing methods, so the constructor must set instance before those paths run. A five-entry
 * return stack lets a called sequence go back to its caller, and counters hold the option values
 * that are copied into PlayScreen when play starts.
 */
package unnamed;

import com.iplay.jewelq2.JewelQuest2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Menu sequences are short arrays: a header of 7 values ([0] id, [1] kind, [2] prompt text,
 * [3] left soft key, [4] right soft key, [5] row count, [6] first row), followed by 4 values
 * per row (text id, action or row type, argument, visibility condition).
 */
public final class SequenceScreen implements GameScreen {
    /**
     * Repeat delay for held keys. It is set to 3 after an option change or a selection move and
     * counted down once per updateSequence call, so a held key acts about every third update;
     * loadSequence resets it to 0.
     */
    public static int frameCounter;
    /**
     * Set by render in state 74 once the box has been drawn; update in state 74 checks it before
     * calling runAction(16, -1).
     */
    public static boolean textShown = false;
    public static SequenceScreen instance;
    /**
     * While true, update only advances resource loading and render only draws the loading screen;
     * it starts true, so the first frames wait for the first load.
     */
    public static boolean loading = true;
    /**
     * Lets enter set the volume triple and open sequence 3 only on the first entry; later entries
     * go to the fallback instead.
     */
    public static boolean firstRun = true;
    // Splash screens as {image index, background colour} pairs
    public static final int[] splashImages = {9, 16777215, 15, 16777215};
    /**
     * Index of the current splash pair: entry 2*i is the image index and entry 2*i+1 the fill
     * colour.
     */
    public int splashIndex;
    /**
     * True while a wipe is still growing or shrinking; input handling and overlay drawing wait on
     * it.
     */
    public static boolean transitioning = false;
    public static boolean wipeActive = false;
    /**
     * Millisecond time at which the current splash, timed screen or sequence-3 timer started; it
     * is compared against the 2000 ms and 10000 ms limits.
     */
    private static long stateStartTime = 0L;
    /**
     * Selected row of stepSequence, counted from 0; row r starts at index 7 + r*4.
     */
    public static int stepIndex;
    /**
     * First row drawn in the list window; moveSelection keeps stepIndex between scrollTop and
     * scrollTop + maxVisible - 1.
     */
    public static int scrollTop;
    /**
     * Current sequence after filterSequence; rows may be edited in place, as the sound toggle does
     * with its label.
     */
    public static short[] stepSequence;
    /**
     * Text id drawn above the list, copied from header [2]; -1 means there is no prompt.
     */
    public static int promptId;
    /**
     * When false, updateSequence reinstalls the soft keys from the header on its next call;
     * loadSequence and the end of a wipe-in clear it.
     */
    public static boolean messageShown = false;
    /**
     * Ids of the sequences to return to. runAction 0 pushes; back and action 21 pop; stackTop is
     * -1 when the stack is empty.
     */
    public static int[] returnStack = new int[5];
    public static int stackTop = -1;
    /**
     * Reused to draw option values, so no buffer is allocated per row.
     */
    private static final StringBuffer numberBuffer = new StringBuffer();
    /**
     * Screen state set by changeState: 1 splash pairs, 3 timed screen with two text lines, 4 menu
     * sequences, 73 editing a score name, 74 a single text box, 75 intro phases.
     */
    public static int state;
    /**
     * Name being typed for the high-score row selectedRow in state 73.
     */
    public static StringBuffer editBuffer = new StringBuffer(5);
    /**
     * Text typed in a name-entry sequence (kind 6); confirmNameEntry clears it once it has used
     * it.
     */
    public static StringBuffer nameBuffer = new StringBuffer(5);
    /**
     * Set when sequence 14 rejects a non-empty entry; while it is set, drawNameEntry shows the
     * error text and typing is ignored.
     */
    public static boolean nameError = false;
    /**
     * Frames the error stays up; updateSequence counts it down and resets it to 15 when it runs
     * out.
     */
    public static int errorTimer = 15;
    /**
     * Frames left in which the same digit key cycles the last character. Each key press sets it to
     * 10; when it drops below 0, lastKey is cleared so the next press appends.
     */
    public static int hintTimer = -1;

    // Multi-tap characters per digit key
    private static final char[][] accentedCharset = {
        // 0: _0
        {'_', '0'},
        // 1: 1
        {'1'},
        // 2: ABCabc + extended (À,Á,Â,Ä,Ç,à,á,â,ä,ç)
        {'A','B','C','a','b','c','À','Á','Â','Ä','Ç','à','á','â','ä','ç','2'},
        // 3: DEFdef + extended (È,É,Ê,Ë,è,é,ê,ë)
        {'D','E','F','d','e','f','È','É','Ê','Ë','è','é','ê','ë','3'},
        // 4: GHIghi + extended (Ì,Í,Î,Ï,ì,í,î,ï)
        {'G','H','I','g','h','i','Ì','Í','Î','Ï','ì','í','î','ï','4'},
        // 5: JKLjkl
        {'J','K','L','j','k','l','5'},
        // 6: MNOmno + extended (Ñ,Ò,Ó,Ô,Ö,ñ,ò,ó,ô,ö)
        {'M','N','O','m','n','o','Ñ','Ò','Ó','Ô','Ö','ñ','ò','ó','ô','ö','6'},
        // 7: PQRSpqrs + extended (ß)
        {'P','Q','R','S','p','q','r','s','ß','7'},
        // 8: TUVtuv + extended (Ù,Ú,Û,Ü,ù,ú,û,ü)
        {'T','U','V','t','u','v','Ù','Ú','Û','Ü','ù','ú','û','ü','8'},
        // 9: WXYZwxyz
        {'W','X','Y','Z','w','x','y','z','9'}
    };

    // Multi-tap characters without accented letters
    private static final char[][] plainCharset = {
        // 0: _0
        {'_', '0'},
        // 1: 1
        {'1'},
        // 2: ABCabc
        {'A','B','C','a','b','c','2'},
        // 3: DEFdef
        {'D','E','F','d','e','f','3'},
        // 4: GHIghi
        {'G','H','I','g','h','i','4'},
        // 5: JKLjkl
        {'J','K','L','j','k','l','5'},
        // 6: MNOmno
        {'M','N','O','m','n','o','6'},
        // 7: PQRSpqrs
        {'P','Q','R','S','p','q','r','s','7'},
        // 8: TUVtuv
        {'T','U','V','t','u','v','8'},
        // 9: WXYZwxyz
        {'W','X','Y','Z','w','x','y','z','9'}
    };

    /**
     * Resource list that state 1 loads if it is not loaded yet.
     */
    public static short[] introSequence;
    /**
     * Resource list that goToFallback loads if it is not loaded yet.
     */
    public static short[] fallbackSequence;
    /**
     * Blink phase of the caret and cursor, flipped every 6 counted ticks by both the name-entry
     * update and drawHighScores.
     */
    private static boolean blinkOn = false;
    private static int blinkTicks = 0;
    /**
     * True while a message from runAction 6 covers the menu; updateSequence then only drives the
     * text box.
     */
    public static boolean overlayShown = false;
    /**
     * Raised when a confirm dialog opens and cleared when one of its answers runs.
     */
    public static boolean awaitingInput = false;
    /**
     * While true, select, back, movement and delete are ignored.
     */
    public static boolean inputLocked = false;
    public static final StringBuffer textBuffer = new StringBuffer();
    // Option values as {value, minimum, maximum} triples
    public static int[] counters = new int[12];
    /**
     * Score row being renamed in state 73, or -1 when none; drawHighScores also uses it to choose
     * the highlighted row.
     */
    public static int selectedRow;
    /**
     * Gates the prompt in both the list view and the name-entry view.
     */
    public static boolean textVisible = true;
    /**
     * Becomes true once the edited score name is stored; from then on updateNameInput stops
     * reading keys.
     */
    public static boolean nameSaved;
    /**
     * Per-instance flag, so enter runs only on the first update.
     */
    public boolean initialized = false;
    /**
     * Phases 0 and 1 show the text-box intro, phases 2 to 4 show introFrames[phase - 2], and
     * passing 4 ends the intro.
     */
    public static int introPhase = 0;
    public static long introStartTime = 0L;
    public static short[] introFrames = {3, 4, 5};
    public static short[] storySequence;
    /**
     * Frame numbers for the selection markers; animFrame indexes this array and wraps at its
     * length.
     */
    public static final int[] animCycle = {0, 1, 2, 3, 4, 5};
    public static int animFrame;
    /**
     * Extra shift for markers and arrows; altPixelOffset is where the background is repainted to
     * erase the previous drawing.
     */
    public static int pixelOffset;
    public static int altPixelOffset;
    /**
     * Digit key of the previous multi-tap press, or -1 so the next press appends a new character.
     */
    public static int lastKey = -1;
    /**
     * Position in the current key's character list.
     */
    public static int charCycleIndex = -1;
    /**
     * Upper limit on buffer length that appendChar keeps; name entry sets it to 10.
     */
    public static int maxNameLength = 5;
    /**
     * 0 uses accentedCharset with cycling, 2 uses plainCharset with cycling, and 1 always enters
     * the last character of the accented list.
     */
    public static int charsetMode = 0;
    /**
     * Side of each wipe square in pixels, from 0 to 44.
     */
    public static int wipeSize = 0;
    public static int wipeColor = 0;
    /**
     * True for the growing wipe, which ends with the overlay shown; false for the shrinking wipe
     * back to the menu.
     */
    public static boolean wipeIn = true;

    public SequenceScreen() {
        // The static methods reach this object through instance, so a SequenceScreen must exist
        // before loadSequence, runAction or handleBack use it.
        instance = this;
    }

    /**
     * Runs on the first update. It enters the menu state, and on the first run only it sets the
     * volume triple to value 4, min 0, max 4 and opens sequence 3; on later runs it goes to the
     * fallback.
     */
    private void enter() {
        this.changeState(4);
        if (firstRun) {
            counters[6] = 4;
            counters[7] = 0;
            counters[8] = 4;
            firstRun = false;
            loadSequence(defaultStartIndex());
            return;
        }
        goToFallback();
    }

    // Removes the rows whose visibility condition does not hold
    private static short[] filterSequence(short[] window) {
        // Works in two passes. The first pass sets the condition of every row that passes to 0 and
        // counts each failure down from rowCount; the second pass copies only the rows whose
        // condition is now 0. The input is changed in place and is returned as is when no row
        // failed. Example: conditions 0, 11 (with no progress saved) and 12 give keptCount = 2 and
        // a 15-value result that holds rows 0 and 2.
        short rowCount = window[5];
        int keptCount = rowCount;
        int rowOff = 7;
        for (int row = 0; row < rowCount; ++row) {
            // rowOff walks the rows as 7, 11, 15, and so on; [rowOff+3] is the condition and
            // textId is the row's text id.
            short condition = window[rowOff + 3];
            short textId = window[7 + row * 4 + 0];
            // Condition 0 means the row is always kept and is not counted.
            if (condition != 0) {
                boolean keep = false;
                if (condition == 1) {
                    // Condition 1 needs progress past world 0, level 0, or secret mode; text id 20
                    // is still hidden at the start of secret mode.
                    if (PlayScreen.level != 0 || PlayScreen.world != 0 || PlayScreen.secretMode) {
                        keep = true;
                        if (textId == 20 && PlayScreen.secretMode && PlayScreen.level == 0 && PlayScreen.world == 0) {
                            keep = false;
                        }
                    }
                } else if (condition == 10) {
                    // Condition 10 never sets keep, so rows with it are always removed.
                } else if (condition == 2 && PlayScreen.level == 0 && PlayScreen.world == 0 && !PlayScreen.secretMode) {
                    keep = true;
                } else if (condition == 15) {
                    // Condition 15 always keeps the row.
                    keep = true;
                } else if (condition == 8 && GameCanvas.launchTarget != null) {
                    keep = true;
                } else if (condition == 11 && (PlayScreen.maxLevel > 0 || PlayScreen.maxWorld > 0)) {
                    keep = true;
                } else if (condition == 12) {
                    keep = true;
                } else if (condition == 14) {
                    // Condition 14 keeps the row only while extras are disabled.
                    keep = true;
                    if (JewelQuest2.extrasEnabled) {
                        keep = false;
                    }
                } else if (condition == 16 && PlayScreen.secretMode && PlayScreen.level == 0 && PlayScreen.world == 0) {
                    keep = true;
                } else if (condition == 17 && PlayScreen.fromStart) {
                    keep = true;
                } else if (condition == 18 && !PlayScreen.fromStart) {
                    keep = true;
                }
                // Passing rows get condition 0, which is what the copy pass keeps.
                if (keep) {
                    window[rowOff + 3] = 0;
                } else {
                    --keptCount;
                }
            }
            rowOff += 4;
        }
        short[] result;
        // A new array is allocated only when at least one row failed.
        if (keptCount != rowCount) {
            result = new short[7 + keptCount * 4];
            System.arraycopy(window, 0, result, 0, 7);
            result[5] = (short) keptCount;
            int fromOff = 7;
            int toOff = 7;
            for (int row = 0; row < rowCount; ++row) {
                if (window[fromOff + 3] == 0) {
                    System.arraycopy(window, fromOff, result, toOff, 4);
                    toOff += 4;
                }
                fromOff += 4;
            }
        } else {
            result = window;
        }
        return result;
    }

    /**
     * Replaces the current sequence with entry seqId of /seq.bin, resets selection, scroll and
     * animation, opens the box that the sequence kind needs and resets the keys. A negative id
     * only requests a redraw, and id 16 starts a new game through state 33 instead of loading.
     */
    public static void loadSequence(int seqId) {
        GameCanvas.fullRedraw = true;
        wipeActive = false;
        if (seqId < 0) {
            return;
        }

        // Sequence 3 starts its 10-second timer and opens text 140 low in the image-19 area: for
        // an inner height h the box top is 107 + h/4 + h/8, so h = 160 gives 167.
        if (seqId == 3) {
            stateStartTime = System.currentTimeMillis();
            GameCanvas.wasPaused = false;
            textBuffer.setLength(0);
            textBuffer.append(GameCanvas.text.getString(140));
            int boxHeight = GameCanvas.images[19].getHeight() - 50;
            GameCanvas.openTextBoxAligned(46, 107 + ((boxHeight >> 2) + (boxHeight >> 3)),
                    GameCanvas.images[19].getWidth() - 50, GameCanvas.images[19].getHeight() - 50,
                    textBuffer, false, false, false, Graphics.HCENTER);
        }

        if (seqId == 16) {
            instance.changeState(33);
            return;
        }
        animFrame = 0;
        pixelOffset = 0;
        frameCounter = 0;
        // Rows are filtered before anything reads the row count or row offsets.
        final short[] seq = filterSequence(GameCanvas.loadSequenceData("/seq.bin", seqId));
        stepSequence = seq;

        // Sound rows show the on or off text depending on the current setting
        short rowCount = seq[5];
        for (int i = 0; i < rowCount; i++) {
            int off = 7 + i * 4 + 0;
            if (seq[off] == 2) {
                // Uses the same text ids, 1 for off and 2 for on, that runAction 2 writes when
                // toggling.
                seq[off] = (short) (GameCanvas.sound.enabled ? 2 : 1);
            }
        }

        // The volume option value follows the sound state: it is 0 while sound is off.
        if (!GameCanvas.sound.enabled) {
            counters[6] = 0;
        } else {
            counters[6] = GameCanvas.volume;
        }

        // Starts at the header's first row and steps past separator rows (type 8).
        stepIndex = stepSequence[6];
        while (stepIndex < stepSequence[5] && stepTypeIs(stepIndex, 8)) {
            stepIndex++;
        }

        scrollTop = 0;

        // Sequence 3 selects row 1 when music is on and row 0 otherwise, overriding the header.
        if (seqId == 3) {
            stepIndex = GameCanvas.musicOn ? 1 : 0;
        } else if (seqId == 9) {
            // Level and world choosers
            counters[0] = 1;
            counters[1] = 1;
            // The level maximum is 25 once a later world has been reached, otherwise one past the
            // highest level: maxLevel 4 with maxWorld 0 allows levels 1 to 5.
            counters[2] = (PlayScreen.maxWorld > 0) ? 25 : PlayScreen.maxLevel + 1;
            counters[3] = 1;
            counters[4] = 1;
            counters[5] = PlayScreen.maxWorld + 1;
            GameCanvas.sound.stop();
        }

        promptId = stepSequence[2];
        messageShown = false;
        GameCanvas.redrawBackground = true;
        GameCanvas.fullRedraw = true;

        // Header [1] is the kind: 1 message, 2 confirm, 6 name entry; kind 4 only switches the
        // text style.
        short stepType = stepSequence[1];
        if (stepType == 4) {
            GameCanvas.text.style = 6;
        }

        // A message shows the text id of its first row, at index [7].
        if (stepType == 1) {
            messageShown = true;
            textBuffer.setLength(0);
            textBuffer.append(GameCanvas.text.getString(stepSequence[7]));
            GameCanvas.openTextBox(8, 25, GameCanvas.width - 16, (GameCanvas.height >> 2) * 3, textBuffer, false, true, true);
        } else if (stepType == 2) {
            awaitingInput = true;
            textBuffer.setLength(0);
            textBuffer.append(GameCanvas.text.getString(promptId));
            // The confirm box uses a screen-wide placement when this screen is not the current
            // screen, and the image-19 area when it is.
            if (GameCanvas.currentScreen != instance) {
                GameCanvas.openTextBoxAligned(4 - GameCanvas.borderInset, 75,
                        GameCanvas.width - 8 + (GameCanvas.borderInset << 1), GameCanvas.height - 75,
                        textBuffer, false, false, false, Graphics.HCENTER);
            } else {
                GameCanvas.openTextBoxAligned(46, 107, GameCanvas.images[19].getWidth() - 50,
                        GameCanvas.images[19].getHeight() - 50, textBuffer, false, false, false, Graphics.HCENTER);
            }
        } else if (stepType == 6) {
            textBuffer.setLength(0);
            textBuffer.append(GameCanvas.text.getString(promptId));
            GameCanvas.openTextBoxAligned(21, 82, GameCanvas.images[19].getWidth(),
                    GameCanvas.images[19].getHeight(), textBuffer, false, false, false, Graphics.HCENTER);
        }

        // Skip an option row whose value cannot change
        if (stepTypeIs(stepIndex, 9)) {
            // An option whose min equals its max cannot change, so the selection moves down past
            // it, as moveSelection also does.
            int optBase = stepSequence[7 + stepIndex * 4 + 2] * 3;
            if (counters[optBase + 1] == counters[optBase + 2]) {
                instance.moveSelection(2);
            }
        }
        KeyInput.reset();
    }

    /**
     * Sets state and runs that state's entry work. busy is raised first and each listed case
     * clears it, so an unlisted state leaves busy true; keys are reset so the press that caused
     * the change is not seen again.
     */
    public final void changeState(int newState) {
        state = newState;
        GameCanvas.busy = true;
        KeyInput.reset();

        switch (newState) {
            case 1:
                splashIndex = 0;
                stateStartTime = System.currentTimeMillis();
                GameCanvas.busy = false;
                // Splash resources load in the background, and update waits while loading is true.
                if (!GameCanvas.isLoaded(introSequence)) {
                    GameCanvas.startLoading(introSequence);
                    loading = true;
                }
                return;
            case 3:
                stateStartTime = System.currentTimeMillis();
                GameCanvas.busy = false;
                GameCanvas.sound.play(5);
                return;
            case 4:
                GameCanvas.busy = false;
                stackTop = -1;
                // The menu state always starts with an empty return stack and sequence 0.
                loadSequence(0);
                return;
            case 6:
                GameCanvas.busy = false;
                GameCanvas.quit();
                return;
            case 33:
                GameCanvas.busy = false;
                // A new game starts from the first world, level and stage, with 3 lives and timer
                // 50000.
                PlayScreen.world = 0;
                PlayScreen.level = 0;
                PlayScreen.stage = 0;
                PlayScreen.timer = 50000;
                PlayScreen.lives = 3;
                PlayScreen.secretMode = false;
                PlayScreen.streak = 0;
                PlayScreen.fade = 255;
                PlayScreen.fromStart = true;
                PlayScreen.resumed = false;
                GameCanvas.redrawBackground = true;
                GameCanvas.setScreen(new PlayScreen(), true);
                GameCanvas.sound.stop();
                GameCanvas.sound.play(0);
                return;
            case 52:
                GameCanvas.busy = false;
                GameCanvas.redrawBackground = true;
                // Resuming keeps progress but gives back 3 lives when none are left.
                if (PlayScreen.lives <= 0) {
                    PlayScreen.lives = 3;
                }
                PlayScreen.resumed = true;
                PlayScreen.fromStart = true;
                GameCanvas.setScreen(new PlayScreen(), true);
                GameCanvas.sound.stop();
                GameCanvas.sound.play(0);
                return;
            // Applies the choice on the selected row: text id 18 turns sound and music on and
            // plays sound 1, any other text id turns them off; the splash then starts.
            case 70: {
                GameCanvas.busy = false;
                int rowOff = 7 + stepIndex * 4;
                short textId = stepSequence[rowOff + 0];
                GameCanvas.sound.setVolume(GameCanvas.volume);
                GameCanvas.sound.setEnabled(textId == 18);
                GameCanvas.musicOn = textId == 18;
                if (textId == 18) {
                    GameCanvas.sound.play(1);
                }
                changeState(1);
                GameCanvas.fullRedraw = true;
                return;
            }
            case 71:
                GameCanvas.busy = false;
                return;
            case 73:
                GameCanvas.busy = false;
                KeyInput.reset();
                KeyInput.setSoftKey(3, 0);
                editBuffer.setLength(0);
                nameSaved = false;
                return;
            case 74: {
                KeyInput.reset();
                GameCanvas.fullRedraw = true;
                GameCanvas.busy = false;
                textShown = false;
                textBuffer.setLength(0);
                textBuffer.append(GameCanvas.text.getString(14));
                // The box size falls back to the whole screen when image 19 is not loaded.
                int boxWidth = GameCanvas.width;
                int boxHeight = GameCanvas.height;
                if (GameCanvas.images[19] != null) {
                    boxWidth = GameCanvas.images[19].getWidth();
                    boxHeight = GameCanvas.images[19].getHeight();
                }
                GameCanvas.openTextBox(46, 107, boxWidth - 50, boxHeight - 50, textBuffer, false, false, false);
                return;
            }
            case 75: {
                // Frees resources and takes sequence 35 of /seq.bin as the intro's resource list,
                // then opens text 229 from y 116 in a box inset by width/16 on each side; a width
                // of 240 gives x 15 and a box width of 210.
                GameCanvas.freeResources();
                storySequence = GameCanvas.loadSequenceData("/seq.bin", 35);
                if (!GameCanvas.isLoaded(storySequence)) {
                    GameCanvas.startLoading(storySequence);
                    loading = true;
                    GameCanvas.forceLoad = true;
                }
                StringBuffer buffer = new StringBuffer(GameCanvas.introText.getString(229));
                GameCanvas.openTextBoxWith(GameCanvas.introText, GameCanvas.width >> 4, 116,
                        GameCanvas.width - (GameCanvas.width >> 4 << 1), GameCanvas.height - 116,
                        buffer, false, false, false);
                introPhase = 0;
                introStartTime = System.currentTimeMillis();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Runs once per frame. The first call runs enter; while loading, only loading advances, and a
     * failed load quits; otherwise the work depends on state.
     */
    public final void update() {
        if (!initialized) {
            enter();
            initialized = true;
        }

        GameCanvas.redrawBackground = true;

        if (loading) {
            GameCanvas.updateLoading();
            if (!GameCanvas.loadingInProgress) {
                if (GameCanvas.loadSucceeded) {
                    loading = false;
                    // States 12 and 45 keep messageShown across a load; in all other states the
                    // soft keys are reinstalled.
                    if (state != 12 && state != 45) {
                        messageShown = false;
                    }
                    // The timers restart after a load, so loading time is not counted.
                    if (state == 1 || state == 3) {
                        stateStartTime = System.currentTimeMillis();
                    }
                    GameCanvas.fullRedraw = true;
                    return;
                }
                GameCanvas.quit();
                return;
            }
            return;
        }

        switch (state) {
            case 1:
                // Each splash lasts 2000 ms or until a key press; with two pairs in splashImages,
                // the timed screen follows the second one.
                if (KeyInput.isPressed(-1) != 0 || System.currentTimeMillis() - stateStartTime >= 2000L) {
                    splashIndex++;
                    if (splashIndex >= (splashImages.length >> 1)) {
                        changeState(3);
                        return;
                    }
                    stateStartTime = System.currentTimeMillis();
                }
                return;

            case 3:
                // After 10 s the menu opens; a key press opens it at once.
                if (System.currentTimeMillis() - stateStartTime >= 10000L) {
                    goToFallback();
                }
                if (KeyInput.isPressed(-1) != 0) {
                    goToFallback();
                    changeState(4);
                }
                return;

            case 4:
                updateSequence();
                return;

            case 73:
                updateNameInput();
                return;

            case 74:
                if (textShown) {
                    runAction(16, -1);
                }
                return;

            case 75: {
                // Story intro, advanced by key press or after each phase's time
                boolean phaseDone =
                    introPhase == 0 ? (System.currentTimeMillis() >= introStartTime + 5000L) :
                    introPhase == 1 ? (System.currentTimeMillis() >= introStartTime + 11000L) :
                    (System.currentTimeMillis() >= introStartTime + 2500L);
                // Phase 0 lasts 5 s, phase 1 lasts 11 s and later phases 2.5 s. Entering phase 1
                // swaps the box text for string 230, and passing phase 4 opens sequence 31 in the
                // menu state.
                if (KeyInput.isPressed(-1) != 0 || phaseDone) {
                    introPhase++;
                    introStartTime = System.currentTimeMillis();
                    if (introPhase == 1) {
                        GameCanvas.textBoxBuffer.setLength(0);
                        GameCanvas.textBoxBuffer.append(GameCanvas.introText.getString(230));
                    }
                    if (introPhase > 4) {
                        changeState(4);
                        loadSequence(31);
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Carries out an action code with its argument, read from a row's [1] and [2] or from the
     * confirm-dialog rows.
     */
    private void runAction(int action, int arg) {
        switch (action) {
            case 0:
                // Call another sequence and remember this one for the return
                if (stepSequence[0] != 1) {
                    stackTop++;
                    returnStack[stackTop] = stepSequence[0];
                }
                loadSequence(arg);
                return;
            case 1:
                // For state 75 with a pending request, this screen is made the current screen
                // first.
                if (arg == 75 && KeyInput.activeRequest != null) {
                    GameCanvas.setScreen(instance, false);
                }
                changeState(arg);
                return;
            case 2:
                // Sound toggle
                if (GameCanvas.sound != null) {
                    // Writes text id 1 (off) or 2 (on) into the selected row so its label follows
                    // the setting, as loadSequence does when it loads the sequence.
                    int optionOffset = 7 + stepIndex * 4 + 0;
                    if (GameCanvas.sound.enabled) {
                        GameCanvas.sound.stop();
                        GameCanvas.sound.setEnabled(false);
                        stepSequence[optionOffset] = 1;
                    } else {
                        GameCanvas.sound.setEnabled(true);
                        GameCanvas.sound.stop();
                        GameCanvas.sound.play(1);
                        stepSequence[optionOffset] = 2;
                    }
                    GameCanvas.soundOn = GameCanvas.sound.enabled;
                    GameCanvas.musicOn = GameCanvas.soundOn;
                    GameCanvas.fullRedraw = true;
                }
                return;

            case 4:
                GameCanvas.endSession();
                GameCanvas.busy = true;
                return;
            case 5:
                GameCanvas.endSession();
                instance.goToFallback();
                GameCanvas.setScreen(instance, false);
                return;
            case 6:
                // Shows text arg as an overlay. Outside play a wipe-out runs first and drawWipe
                // opens the box when it ends; in play the box is used directly.
                overlayShown = true;
                textBuffer.setLength(0);
                textBuffer.append(GameCanvas.text.getString(arg));
                GameCanvas.text.configure(4, GameCanvas.textLayout);
                GameCanvas.openTextBox(8, 25, GameCanvas.width - 16, 220, textBuffer, false, true, true);
                if (!GameCanvas.inGame) {
                    startWipeOut(0);
                }
                return;

            case 16:
                return;
            case 20: {
                // While MenuFlags.pending is set the quit waits; option 2 clears busy before
                // quitting.
                int option = KeyInput.launch(GameCanvas.launchTarget);
                if (MenuFlags.pending) {
                    return;
                }
                if (option == 2) {
                    GameCanvas.busy = false;
                }
                GameCanvas.quit();
                return;
            }
            case 21: {
                // Return over the given number of stacked sequences
                int counts = (arg == 0) ? 1 : arg;
                // Example: with stack 0, 5, 9 (stackTop 2) and arg 2, returnStack[1] = 5 is loaded
                // and stackTop becomes 0; with too few entries it calls goToFallback.
                if (stackTop >= counts - 1) {
                    loadSequence(returnStack[stackTop - (counts - 1)]);
                    stackTop -= counts;
                    return;
                }
                goToFallback();
                return;
            }
            case 22:
                // arg 1 pauses. While paused, stages for which usesAltTrack holds play track -8
                // and other stages play currentTrack; unpausing also plays currentTrack.
                PlayScreen.paused = arg == 1;
                if (PlayScreen.paused) {
                    if (PlayScreen.usesAltTrack(PlayScreen.stage)) {
                        PlayScreen.playTrack(-8);
                        return;
                    }
                    PlayScreen.playTrack(PlayScreen.currentTrack);
                    return;
                }
                PlayScreen.playTrack(PlayScreen.currentTrack);
                return;
            default:
                return;
        }
    }

    /**
     * Rows at or past the row count never match, so callers may pass stepIndex past the end.
     */
    private static boolean stepTypeIs(int row, int type) {
        if (row >= stepSequence[5]) return false;
        return stepSequence[7 + row * 4 + 1] == type;
    }

    /**
     * Same bounds rule as stepTypeIs, tested against the row's argument.
     */
    private static boolean stepArgIs(int row, int arg) {
        if (row >= stepSequence[5]) return false;
        return stepSequence[7 + row * 4 + 2] == arg;
    }

    /**
     * Per-frame logic of state 4, also used by handleBack. It installs the soft keys once, drives
     * overlays and dialogs, then handles option changes, movement, selection and the sequence-3
     * timeout, in that order.
     */
    public final void updateSequence() {
        if (!messageShown) {
            messageShown = true;
            KeyInput.reset();
            // In sequences 2 and 7 the left soft key is hidden (-1) while an option row is
            // selected, matching moveSelection.
            if ((stepSequence[0] == 2 || stepSequence[0] == 7) && stepTypeIs(stepIndex, 9)) {
                KeyInput.setSoftKey(-1, 0);
            } else {
                KeyInput.setSoftKey(stepSequence[3], 0);
            }
            KeyInput.setSoftKey(stepSequence[4], 1);
        }
        GameCanvas.redrawBackground = false;

        if (overlayShown) {
            // Wait for the wipe to finish before accepting input
            if (transitioning) {
                return;
            }
            GameCanvas.updateTextBox();
            // The overlay closes when its text box reaches state 2 or the key is pressed, and the
            // selection goes back to the header's first row. Outside play, overlayShown stays set
            // until the wipe-in ends.
            if (GameCanvas.textBoxState == 2 || KeyInput.isPressed(262144) != 0) {
                if (GameCanvas.inGame) {
                    overlayShown = false;
                }
                stepIndex = stepSequence[6];
                scrollTop = stepIndex;
                KeyInput.reset();
                KeyInput.setSoftKey(stepSequence[3], 0);
                KeyInput.setSoftKey(stepSequence[4], 1);
                GameCanvas.fullRedraw = true;
                if (!GameCanvas.inGame) {
                    startWipeIn(0);
                }
            }
            return;
        }

        // The marker animation advances one frame per update and stays at frame 0 during play.
        animFrame++;
        if (GameCanvas.inGame) {
            animFrame = 0;
        }
        if (animFrame >= animCycle.length) {
            animFrame = 0;
        }

        short stepType = stepSequence[1];
        // Soft key id 0 goes back one sequence; id 19 in a confirm dialog runs the first row's
        // action ([8], [9]).
        if (KeyInput.isPressed(262144) != 0 && !inputLocked) {
            switch (KeyInput.getSoftKey(1)) {
                case 0:
                    if (14 == stepSequence[0]) {
                        nameError = false;
                    }
                    if (stackTop >= 0) {
                        loadSequence(returnStack[stackTop]);
                        stackTop--;
                        return;
                    }
                    // With an empty stack, only kind 5 goes to the fallback; other kinds stay
                    // where they are.
                    if (stepType == 5) {
                        goToFallback();
                    }
                    return;
                case 19:
                    if (stepType == 2) {
                        awaitingInput = false;
                        runAction(stepSequence[8], stepSequence[9]);
                    }
                    return;
                default:
                    break;
            }
        }

        // Message dialog
        if (stepType == 1) {
            GameCanvas.updateTextBox();
            // A finished message returns to the sequence pushed by runAction 0; stackTop is not
            // checked here, so a message must be reached that way.
            if (GameCanvas.textBoxState == 2) {
                loadSequence(returnStack[stackTop]);
                stackTop--;
            }
            return;
        }
        if (stepType == 6) { // Name entry dialog
            // Soft key 0 shows id 3 only while the buffer holds text, and the screen is redrawn
            // when that changes.
            if (KeyInput.getSoftKey(0) != 3) {
                if (nameBuffer.length() > 0) {
                    KeyInput.setSoftKey(3, 0);
                    GameCanvas.fullRedraw = true;
                }
            } else if (nameBuffer.length() <= 0) {
                KeyInput.setSoftKey(-1, 0);
                GameCanvas.fullRedraw = true;
            }
            // The caret toggles every 6 updates.
            blinkTicks++;
            if (blinkTicks == 6) {
                blinkTicks = 0;
                blinkOn = !blinkOn;
            }
            if (hintTimer >= 0) {
                hintTimer--;
                if (hintTimer < 0) {
                    lastKey = -1;
                }
            }

            maxNameLength = 10;
            charsetMode = 2;

            // Typing is ignored while the error shows; it clears after 15 updates.
            if (nameError) {
                if (--errorTimer <= 0) {
                    GameCanvas.fullRedraw = true;
                    nameError = false;
                    errorTimer = 15;
                }
                return;
            }
            readKeyInput(nameBuffer);
        } else if (stepType == 2) { // Confirm dialog
            GameCanvas.updateTextScroll(false, false);
        }

        // Left/right change the value of an option row
        if (KeyInput.isHeld(12) != 0 && frameCounter == 0 &&
                (stepType == 5 || stepType == 0) && stepTypeIs(stepIndex, 9)) {
            // Example: level value 5 with min 1 and max 5, pressed right, becomes 6, is clamped
            // back to 5 and clears counterChanged, so no test sound plays.
            frameCounter = 3;
            int optIdx = stepSequence[7 + stepIndex * 4 + 2] * 3;
            boolean counterChanged = true;
            boolean goLeft = (KeyInput.isHeld(4) != 0);

            if (goLeft) {
                counters[optIdx] -= 1;
                if (counters[optIdx] < counters[optIdx + 1]) {
                    counters[optIdx] = counters[optIdx + 1];
                    counterChanged = false;
                }
            } else {
                counters[optIdx] += 1;
                if (counters[optIdx] > counters[optIdx + 2]) {
                    counters[optIdx] = counters[optIdx + 2];
                    counterChanged = false;
                }
            }

            // In kind 5 the world option (the triple at 3) sets the level maximum: the furthest
            // world caps it at maxLevel + 1, earlier worlds at 25, and the level value is clamped.
            // With maxWorld 1, maxLevel 3 and world value 2, a level value of 10 becomes 4.
            if (stepSequence[1] == 5) {
                if (optIdx == 3) {
                    // The level limit depends on the chosen world
                    if (counters[optIdx] == PlayScreen.maxWorld + 1) {
                        counters[2] = PlayScreen.maxLevel + 1;
                        if (counters[0] > counters[2])
                            counters[0] = counters[2];
                    } else {
                        counters[2] = counters[optIdx] < PlayScreen.maxWorld + 1 ? 25 : PlayScreen.maxLevel + 1;
                        if (counters[0] > counters[2])
                            counters[0] = counters[2];
                    }
                }
                GameCanvas.fullRedraw = true;
            }

            // Rows with argument 2 edit the volume triple: a value above 0 turns sound on at that
            // volume, and 0 turns it off.
            if (stepArgIs(stepIndex, 2) && GameCanvas.sound != null) {
                int value = counters[optIdx];
                if (value > 0) {
                    GameCanvas.sound.setEnabled(true);
                    GameCanvas.sound.setVolume(value);
                    GameCanvas.volume = value;
                    GameCanvas.soundOn = true;
                    GameCanvas.musicOn = true;
                } else {
                    GameCanvas.sound.setEnabled(false);
                    GameCanvas.soundOn = false;
                    GameCanvas.musicOn = false;
                }

                if (counterChanged) {
                    GameCanvas.sound.stop();
                    GameCanvas.sound.play(1);
                }
            }

            GameCanvas.fullRedraw = true;
        }
        // The delay is decremented after the option check, so a held key acts again on the third
        // update after it last acted.
        if (frameCounter > 0) frameCounter--;

        // Up and down move the selection
        if (KeyInput.isHeld(1) != 0 && !inputLocked) {
            // Up and down share frameCounter with option changes, and the delay is set even in
            // kinds that do not move the selection.
            if (frameCounter == 0) {
                if (stepType == 0 || stepType == 5) {
                    moveSelection(1);
                }
                frameCounter = 3;
            }
        }
        if (KeyInput.isHeld(2) != 0 && !inputLocked) {
            if (frameCounter == 0) {
                if (stepType == 0 || stepType == 5) {
                    moveSelection(2);
                }
                frameCounter = 3;
            }
        }

        // Select: soft key 116 goes to the fallback, a confirm dialog runs the second row's action
        // ([12], [13]), and name entry confirms only when the 131072 bit is also pressed.
        if (KeyInput.isPressed(268566544) != 0 && !inputLocked) {
            if (KeyInput.getSoftKey(0) == 116) {
                goToFallback();
            } else

                // Confirm dialog selection
                if (stepType == 2) {
                    awaitingInput = false;
                    runAction(stepSequence[12], stepSequence[13]);
                    return;
                } else if (stepType == 6) {
                    if (KeyInput.isPressed(131072) != 0) {
                        confirmNameEntry();
                    }
                }
        }

        // Do not count the time the application was paused
        if (GameCanvas.wasPaused && stepSequence[0] == 3) {
            // Pausing from 3000 ms to 8000 ms moves the start time forward by 5000 ms, so the 10 s
            // limit counts only active time.
            stateStartTime += System.currentTimeMillis() - GameCanvas.pauseTime;
            GameCanvas.wasPaused = false;
        }

        // Entered on the 16 key, on the sequence-3 timeout, or on the 131072 key while soft key 0
        // shows id 3.
        if (KeyInput.isPressed(16) != 0 && !inputLocked
                || (stepSequence[0] == 3 && System.currentTimeMillis() - stateStartTime >= 10000L)
                || (KeyInput.isPressed(131072) != 0 && !inputLocked
                && KeyInput.getSoftKey(0) == 3)) {

            // Timeout returns to the splash screens
            if (stepSequence[0] == 3 && System.currentTimeMillis() - stateStartTime >= 10000L) {
                // The timeout restarts the splash with the current volume and music setting.
                GameCanvas.sound.setVolume(GameCanvas.volume);
                GameCanvas.sound.setEnabled(GameCanvas.musicOn);
                if (GameCanvas.musicOn)
                    GameCanvas.sound.play(1);
                changeState(1);
                GameCanvas.fullRedraw = true;
                return;
            }

            if (KeyInput.getSoftKey(0) == 116) {
                goToFallback();
                return;
            } else if (stepSequence[1] == 5) {
                // Start the chosen world and level
                // The choosers show numbers starting at 1: world 2, level 5 starts PlayScreen at
                // world 1, level 4, with 3 lives and timer 50000.
                PlayScreen.world = counters[3] - 1;
                PlayScreen.level = counters[0] - 1;
                PlayScreen.streak = 0;
                PlayScreen.stage = 0;
                PlayScreen.lives = 3;
                PlayScreen.timer = 50000;
                PlayScreen.secretMode = false;
                GameCanvas.redrawBackground = true;
                PlayScreen.fade = 0;
                GameCanvas.setScreen(new PlayScreen(), true);
                PlayScreen.fromStart = false;
                return;
            }

            if (stepType == 6) { // Name entry dialog
                // Name entry confirms unless the 4096 bit is also pressed.
                if (KeyInput.isPressed(4096) == 0) {
                    confirmNameEntry();
                    return;
                }
            } else {
                if (stepType == 2) {
                    awaitingInput = false;
                }

                // Other kinds run the selected row's action and argument.
                int rowOff = 7 + stepIndex * 4;
                runAction(stepSequence[rowOff + 1], stepSequence[rowOff + 2]);
            }
        }
    }

    /**
     * Inserts aScore into the descending GameCanvas.scores, shifting lower entries and their names
     * down one place and dropping the last; the new row's name is left empty for the caller to
     * fill. Returns that row, or -1 when the score beats no entry. Example: scores 500, 300, 100
     * and score 350 return 1 and leave 500, 350, 300; a tie never goes above the equal score.
     */
    public static int insertHighScore(int aScore) {

        int row = GameCanvas.scores.length;

        // First get the point where the score is inserted
        for (int counter = GameCanvas.scores.length - 1; counter >= 0; counter--)
            if (aScore > GameCanvas.scores[counter])
                row = counter;

        // If the new score is higher than the lowest one, insert it to the array
        if (row <= (GameCanvas.scores.length - 1)) {

            // Shifts from the bottom up, so each entry is copied before it is overwritten; names
            // are copied by content rather than by moving buffers.
            for (int counter = GameCanvas.scores.length - 1; counter > row; counter--) {
                GameCanvas.scores[counter] = GameCanvas.scores[counter - 1];
                GameCanvas.scoreNames[counter].setLength(0);
                GameCanvas.scoreNames[counter].append(GameCanvas.scoreNames[counter - 1].toString());
            }

            GameCanvas.scores[row] = aScore;
            GameCanvas.scoreNames[row].setLength(0);

            return row;
        }

        return -1;
    }

    /**
     * Draws the frame for the current state. While loading only the loading screen is drawn, and
     * the background is repainted only when fullRedraw is set.
     */
    public final void render(Graphics g) {
        if (loading) {
            GameCanvas.drawLoading(g);
            return;
        }
        if (GameCanvas.fullRedraw) {
            drawBackground(g);
        }
        switch (state) {
            case 1: {
                // Splash screens: solid colour with a centred logo
                g.setColor(splashImages[(splashIndex << 1) + 1]);
                g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

                // The image is centred, and string 28 is centred 2 px above the bottom edge.
                Image img = GameCanvas.images[splashImages[splashIndex << 1]];
                g.drawImage(img, (GameCanvas.width - img.getWidth()) >> 1, (GameCanvas.height - img.getHeight()) >> 1,
                        Graphics.TOP | Graphics.LEFT);

                int sw = GameCanvas.text.stringWidth(28);
                GameCanvas.text.drawStringId(g, (GameCanvas.width - sw) >> 1, GameCanvas.height - GameCanvas.text.lineHeight - 2, 28);
                return;
            }
            case 3: {
                g.setColor(0);
                g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                GameCanvas.images[40].getWidth();
                GameCanvas.images[40].getHeight();
                g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                drawBackground(g);
                g.setColor(0);
                // Two centred lines of text fill the bottom two text rows, over a black strip
                // behind the upper one.
                g.fillRect(0, GameCanvas.height - (GameCanvas.text.lineHeight << 1), GameCanvas.width, GameCanvas.text.lineHeight);
                GameCanvas.text.style = 2;
                int sw = GameCanvas.text.stringWidth(28);
                GameCanvas.text.drawStringId(g, (GameCanvas.width - sw) >> 1, GameCanvas.height - (GameCanvas.text.lineHeight << 1), 28);
                int sw2 = GameCanvas.text.stringWidth(119);
                GameCanvas.text.drawStringId(g, (GameCanvas.width - sw2) >> 1, GameCanvas.height - GameCanvas.text.lineHeight, 119);
                return;
            }
            case 4:
                drawSequence(g);
                KeyInput.drawSoftKeys(g);
                return;

            case 73:
                drawHighScores(g);
                return;

            case 74:
                drawBackground(g);
                drawLogo(g);
                GameCanvas.drawTextBox(g);
                textShown = true;
                return;

            case 75: {
                // Phases 0 and 1 draw image 20 with image 25 below it, or black when image 20 is
                // missing, and centre image 40 within the height of image 20.
                if (introPhase == 0 || introPhase == 1) {
                    int topHeight = GameCanvas.images[20] != null ? GameCanvas.images[20].getHeight() : 0;

                    if (GameCanvas.images[20] != null) {
                        g.drawImage(GameCanvas.images[20], 0, 0, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(GameCanvas.images[25], 0, topHeight, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
                    }
                    if (GameCanvas.images[40] != null) {
                        g.drawImage(GameCanvas.images[40], GameCanvas.width >> 1, (topHeight >> 1) - (GameCanvas.images[40].getHeight() >> 1),
                                Graphics.TOP | Graphics.HCENTER);
                    }

                    GameCanvas.drawTextBox(g);
                    GameCanvas.text.align = Graphics.HCENTER;
                    GameCanvas.text.drawWrapped(g, GameCanvas.width >> 1, GameCanvas.height - GameCanvas.text.lineHeight, GameCanvas.width, 28, 0);
                    GameCanvas.text.align = Graphics.LEFT;
                } else {
                    // Later phases show the story pictures
                    int phaseIdx = introPhase - 2;
                    // Phase 2 shows introFrames[0] and phase 4 shows introFrames[2]; the bounds
                    // check covers any later phase.
                    if (phaseIdx < introFrames.length) {
                        g.drawImage(GameCanvas.images[introFrames[phaseIdx]], 0, 0,
                                Graphics.TOP | Graphics.LEFT);
                    }
                    GameCanvas.text.align = Graphics.HCENTER;
                    GameCanvas.text.drawWrapped(g, GameCanvas.width >> 1, GameCanvas.height * 4 / 5, GameCanvas.width, 28, 0);
                    GameCanvas.text.align = Graphics.LEFT;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws image 37 at the origin, adding the logo in state 4, or fills the screen with a solid
     * colour when that image is not loaded.
     */
    public static void drawBackground(Graphics g) {
        if (GameCanvas.images[37] != null) {
            g.drawImage(GameCanvas.images[37], 0, 0, Graphics.TOP | Graphics.LEFT);
            if (state == 4) {
                drawLogo(g);
            }
        } else {
            g.setColor(0xC8682E);
            g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        }
    }

    /**
     * Draws image 19 at (21, 82) when it is loaded.
     */
    private static void drawLogo(Graphics g) {
        if (GameCanvas.images[19] != null) {
            g.drawImage(GameCanvas.images[19], 21, 82, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Shortens sb while its drawn width is above maxWidth, appending the suffix; it works on the
     * given buffer and returns it.
     */
    private static StringBuffer fitText(StringBuffer sb, int maxWidth, StringBuffer suffix) {
        int len = sb.length();
        while (GameCanvas.text.bufferWidth(sb) > maxWidth) {
            sb.setLength(--len);
            sb.append((Object) suffix);
        }
        return sb;
    }

    /**
     * Wraps the String suffix in a buffer for the main overload.
     */
    private static StringBuffer fitText(StringBuffer sb, int maxWidth, String suffix) {
        return fitText(sb, maxWidth, new StringBuffer(suffix));
    }

    /**
     * Draws the score table in a 232 by 165 panel at (4, 80). Row i's text is at y = 88 +
     * (i+2)*15, and each name is cut to fit between the rank and the score, which ends at x 226.
     * In state 73 the selectedRow shows editBuffer with a blinking frame and caret.
     */
    public static void drawHighScores(Graphics g) {
        final int px = 4, py = 80, pw = 232, ph = 165;
        g.setColor(0);
        g.fillRect(px, py, pw, ph);

        // Stripes on every other row
        g.setColor(0x5E3602);
        // Stripe i sits at y 90 + 30i, 2 px below text row 2(i-1); stripe 1 lies under entry 0 and
        // stripe 2 under entry 2.
        for (int i = 1; i < GameCanvas.scores.length - 1; i++) {
            int ly = py + 8 + i * 2 * 15 + 2;
            g.fillRect(px, ly, pw, 15);
        }

        StringBuffer sb = new StringBuffer();
        StringBuffer nameBuf = new StringBuffer();
        StringBuffer scoreBuf = new StringBuffer();

        // Blink cursor every 6 frames
        blinkTicks++;
        if (blinkTicks == 6) { blinkTicks = 0; blinkOn = !blinkOn; }

        for (int i = 0; i < GameCanvas.scores.length; i++) {
            // Text rows start two rows down, leaving room for the title at py + 8.
            int ly = py + 8 + (i + 2) * 15;

            nameBuf.setLength(0);

            // Cursor box around the row being edited
            if (state == 73 && i == selectedRow && blinkOn) {
                g.setColor(0x8A0000);
                g.drawRect(14, ly, 222, 15);
            }

            if (state == 73 && i == selectedRow) {
                nameBuf.append(editBuffer.toString());
            } else {
                nameBuf.append(GameCanvas.scoreNames[i].toString());
            }

            scoreBuf.setLength(0);
            scoreBuf.append(GameCanvas.scores[i]);

            sb.setLength(0);
            sb.append(i + 1);

            // Truncate name to fit between rank and score
            int space = GameCanvas.text.textWidth("\u00A0"); // &nbsp;
            // The name space runs from just after the rank and one non-breaking space to the left
            // edge of the score.
            int nameStartX = 14 + GameCanvas.text.bufferWidth(sb) + space;
            int nameEndX = 226 - GameCanvas.text.bufferWidth(scoreBuf);
            int maxNameW = nameEndX - nameStartX;
            nameBuf = fitText(nameBuf, maxNameW, "...");

            // Render rank
            GameCanvas.text.drawBuffer(g, 14, ly, sb);

            // Render blinking caret inside the row
            if (state == 73 && i == selectedRow && blinkOn) {
                g.setColor(0x8A0000);
                // The caret sits 10 px left of the score's left edge.
                g.fillRect(226 - GameCanvas.text.bufferWidth(scoreBuf) - 10, ly, 5, 15);
            }

            // Render name
            GameCanvas.text.drawBuffer(g, 14 + GameCanvas.text.bufferWidth(sb) + space, ly, nameBuf);

            // Render score
            GameCanvas.text.drawBuffer(g, 226 - GameCanvas.text.bufferWidth(scoreBuf), ly, scoreBuf);
        }

        // Outer frame
        g.setColor(0x999999);
        g.drawRect(px, py, pw - 1, ph - 1);

        // Title
        GameCanvas.text.drawStringId(g, GameCanvas.width - GameCanvas.text.stringWidth(22) >> 1, 8 + py, 22);
    }

    /**
     * Draws the current sequence by kind: messages and confirm dialogs draw the text box, kind 3
     * the score table, kind 6 name entry, and other kinds the list with its selection markers. A
     * running wipe is drawn first.
     */
    public static void drawSequence(Graphics g) {
        if (wipeActive) {
            drawWipe(g);
        }
        short stepType = stepSequence[1];

        switch (stepType) {
            case 1:  // Message dialog
                if (transitioning) {
                    return;
                }
                GameCanvas.drawTextBox(g);
                return;

            case 2:  // Confirm dialog
                GameCanvas.drawTextBox(g);
                return;

            case 3:  // Score list
                drawHighScores(g);
                return;

            case 6:
                drawNameEntry(g);
                return;

            default:
                if (overlayShown) {
                    if (transitioning) {
                        return;
                    }
                    GameCanvas.text.configure(4, GameCanvas.textLayout);
                    GameCanvas.drawTextBox(g);
                    return;
                }
                // Markers need image 10 and are skipped in kind 4.
                if (GameCanvas.images[10] != null && stepSequence[1] != 4) {
                    if (stepTypeIs(stepIndex, 9)) {
                        // Option row: arrows on both sides of the value
                        int optBase = stepSequence[7 + stepIndex * 4 + 2] * 3;
                        // Image 17 is used in quarters. The clip shows its upper right quarter at
                        // x 67 for the left arrow and its upper left quarter at 167 for the right
                        // arrow; each arrow appears only while the value can still move that way.
                        int imgW = GameCanvas.images[17].getWidth() / 2;
                        int imgH = GameCanvas.images[17].getHeight() / 2;
                        // Centres the arrow in row r's band: y = 120 + (r - scrollTop)*(lineHeight
                        // + 8) + band/2 - imgH/2, so lineHeight 12, r 2, scrollTop 0 and imgH 10
                        // give 165. Sequence 7, and sequence 8 in play, sit 30 px higher.
                        int drawY = 120 + (stepIndex - scrollTop) * (GameCanvas.text.lineHeight + 8) + ((GameCanvas.text.lineHeight + 8) >> 1) - (imgH >> 1);
                        if (stepSequence[0] == 7 || stepSequence[0] == 8 && GameCanvas.inGame) { drawY -= 30; }

                        // When this screen is current, the background is first repainted under the
                        // old clip to erase the previous frame.
                        if (GameCanvas.currentScreen == instance) {
                            g.setClip(67 - altPixelOffset, drawY, imgW, imgH);
                            drawBackground(g);
                        }
                        if (counters[optBase] > counters[optBase + 1]) {
                            g.setClip(67 - pixelOffset, drawY, imgW, imgH);
                            g.drawImage(GameCanvas.images[17], 67 - imgW - pixelOffset, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                        if (GameCanvas.currentScreen == instance) {
                            g.setClip(167 + altPixelOffset, drawY, imgW, imgH);
                            drawBackground(g);
                        }
                        if (counters[optBase] < counters[optBase + 2]) {
                            g.setClip(167 + pixelOffset, drawY, imgW, imgH);
                            g.drawImage(GameCanvas.images[17], 167 + pixelOffset, drawY, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        // Animated markers on both sides of the selected label
                        int labelW = GameCanvas.text.stringWidth(stepSequence[7 + stepIndex * 4 + 0]);
                        // Image 10 is a strip of square frames of side btnSize; shifting it left
                        // by frame*btnSize under a one-frame clip shows that frame.
                        int btnSize = GameCanvas.images[10].getHeight();
                        int btnGap = 4;
                        {
                            int lx = 117 - (labelW >> 1) - btnSize - btnGap;
                            int ly = 120 + (stepIndex - scrollTop) * (GameCanvas.text.lineHeight + 8) + ((GameCanvas.text.lineHeight + 8) >> 1) - (btnSize >> 1);
                            if (stepSequence[0] == 7 || stepSequence[0] == 8 && GameCanvas.inGame) { ly -= 30; }
                            if (GameCanvas.currentScreen == instance) {
                                g.setClip(lx, ly + altPixelOffset, btnSize, btnSize);
                                drawBackground(g);
                            }
                            g.setClip(lx, ly + pixelOffset, btnSize, btnSize);
                            g.drawImage(GameCanvas.images[10], lx - animCycle[animFrame] * btnSize, ly + pixelOffset, Graphics.TOP | Graphics.LEFT);
                            int rx = 117 + (labelW >> 1) + btnGap;
                            if (GameCanvas.currentScreen == instance) {
                                g.setClip(rx, ly + altPixelOffset, btnSize, btnSize);
                                drawBackground(g);
                            }
                            g.setClip(rx, ly + pixelOffset, btnSize, btnSize);
                            // The right marker runs the cycle backwards: (animFrame*5) % 6 gives
                            // 0, 5, 4, 3, 2, 1 for animFrame 0 to 5.
                            g.drawImage(GameCanvas.images[10], rx - animCycle[(animFrame * (animCycle.length - 1)) % animCycle.length] * btnSize, ly + pixelOffset, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                // Labels and the prompt are drawn only on full redraws, while the markers are
                // drawn every frame.
                if (GameCanvas.fullRedraw) {
                    g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

                    GameCanvas.text.maxWidth = GameCanvas.width;
                    if (promptId != -1 && textVisible) {
                        int pw = GameCanvas.text.stringWidth(promptId);
                        GameCanvas.text.drawStringId(g, (GameCanvas.width - pw) >> 1, 88, promptId);
                    }

                    // Row labels, or the current value for option rows
                    int maxVisible = 150 / (GameCanvas.text.lineHeight + 8);
                    short itemCount = stepSequence[5];
                    int drawY = 120;
                    if (stepSequence[0] == 7 || stepSequence[0] == 8 && GameCanvas.inGame) { drawY -= 30; }
                    // The window holds 150/(lineHeight + 8) rows, so lineHeight 12 gives 7 rows
                    // and a 140 px clip; shorter lists get a shorter clip.
                    int itemH = itemCount < maxVisible ? itemCount * (GameCanvas.text.lineHeight + 8) : maxVisible * (GameCanvas.text.lineHeight + 8);
                    g.setClip(17, drawY, 200, itemH);
                    for (int j = scrollTop; j < itemCount && j < scrollTop + maxVisible; j++) {
                        int textOff = 7 + j * 4 + 0;
                        if (textOff < 0) { drawY += GameCanvas.text.lineHeight + 8; continue; }
                        int textW = 0;
                        if (stepSequence[textOff] > 0) {
                            textW = GameCanvas.text.stringWidth(stepSequence[textOff]);
                        }
                        // Option rows show their current value instead of their label.
                        if (stepTypeIs(j, 9)) {
                            numberBuffer.setLength(0);
                            int optIdx = stepSequence[7 + j * 4 + 2] * 3;
                            numberBuffer.append(counters[optIdx]);
                            int valW = GameCanvas.text.bufferWidth(numberBuffer);
                            GameCanvas.text.drawBuffer(g, 17 + ((200 - valW) >> 1), drawY + 4, numberBuffer);
                        } else if (stepSequence[textOff] > 0) {
                            GameCanvas.text.drawStringId(g, 17 + ((200 - textW) >> 1), drawY + 4, stepSequence[textOff]);
                        }
                        drawY += GameCanvas.text.lineHeight + 8;
                    }

                    // Sequence 3 also draws its text box over the list.
                    if (stepSequence[0] == 3) {
                        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                        GameCanvas.drawTextBox(g);
                    }

                    // Scrollbar
                    if (scrollTop > 0 || itemCount > scrollTop + maxVisible) {
                        if (!GameCanvas.inGame) {
                            int sbX = 221, sbTop = 120, sbH = itemH, sbW = 8;
                            g.setClip(sbX, sbTop, sbW, sbH);
                            g.setColor(0x000000);
                            g.fillRect(sbX, sbTop, sbW - 1, sbH - 1);
                            g.setColor(0x714B26);
                            g.drawRect(sbX, sbTop, sbW - 1, sbH - 1);
                            // The thumb divides the inner height by the row count and adds the
                            // remainder, so it reaches the bottom at the last scroll position.
                            // With 10 rows, 7 visible and 140 px, that is 13 px per row and a 97
                            // px thumb; scrollTop 3 puts it at 161, ending at 258.
                            int inH = sbH - 4;
                            int thumbStep = inH / itemCount;
                            int remainder = inH % itemCount;
                            int thumbY = sbTop + 2 + scrollTop * thumbStep;
                            int thumbH = thumbStep * maxVisible + remainder;
                            g.fillRect(sbX + 2, thumbY, sbW - 4, thumbH);
                        } else {
                            // In play the bar starts at y 90 instead of 120.
                            int sbX = 221, sbTop = 90, sbH = itemH, sbW = 8;
                            g.setClip(sbX, sbTop, sbW, sbH);
                            g.setColor(0x000000);
                            g.fillRect(sbX, sbTop, sbW - 1, sbH - 1);
                            g.setColor(0x714B26);
                            g.drawRect(sbX, sbTop, sbW - 1, sbH - 1);
                            int inH = sbH - 4;
                            int thumbStep = inH / itemCount;
                            int remainder = inH % itemCount;
                            int thumbY = sbTop + 2 + scrollTop * thumbStep;
                            int thumbH = thumbStep * maxVisible + remainder;
                            g.fillRect(sbX + 2, thumbY, sbW - 4, thumbH);
                        }
                    }
                }
                return;
        }
    }

    /**
     * Moves stepIndex one row up (1) or down (2) with wrap-around, scrolls to keep it visible,
     * recurses past separators and options that cannot change, then resets the left soft key.
     */
    private void moveSelection(int direction) {
        int maxVisible = 150 / (GameCanvas.text.lineHeight + 8);
        short itemCount = stepSequence[5];
        if (direction == 1) { // Up
            stepIndex--;
            // Wrapping up jumps to the last row and scrolls so it is the bottom visible row: 10
            // rows with 7 visible give stepIndex 9 and scrollTop 3.
            if (stepIndex < 0) {
                stepIndex = itemCount - 1;
                if (stepIndex >= maxVisible)
                    scrollTop = stepIndex - (maxVisible - 1);
            } else if (stepIndex < scrollTop) {
                scrollTop--;
            }
            // Keep separators above the selection in view
            int si = stepIndex - 1;
            while (si >= 0 && si < scrollTop && stepTypeIs(si, 8)) {
                scrollTop--;
                si--;
            }
        } else if (direction == 2) { // Down
            stepIndex++;
            // Wrapping down goes back to row 0 and the top of the list.
            if (stepIndex >= itemCount) {
                stepIndex = 0;
                scrollTop = stepIndex;
            }
            if (stepIndex >= scrollTop + maxVisible)
                scrollTop++;
        }
        // Skip separators and options that cannot change
        if (stepTypeIs(stepIndex, 8)) {
            moveSelection(direction);
        }
        if (stepTypeIs(stepIndex, 9)) {
            int optBase = stepSequence[7 + stepIndex * 4 + 2] * 3;
            if (counters[optBase + 1] == counters[optBase + 2]) {
                moveSelection(direction);
            }
        }
        // Same soft-key rule as in updateSequence: in sequences 2 and 7 an option row hides the
        // left soft key.
        if (stepSequence[0] == 2 || stepSequence[0] == 7) {
            if (stepTypeIs(stepIndex, 9)) {
                KeyInput.setSoftKey(-1, 0);
            } else {
                KeyInput.setSoftKey(stepSequence[3], 0);
            }
        } else {
            KeyInput.setSoftKey(stepSequence[3], 0);
        }
        GameCanvas.fullRedraw = true;
    }

    /**
     * Returns to the menu state, which loads sequence 0, and starts loading fallbackSequence's
     * resources if needed; update then shows the loading screen until they are in.
     */
    public final void goToFallback() {
        GameCanvas.fullRedraw = true;
        changeState(4);
        if (!GameCanvas.isLoaded(fallbackSequence)) {
            GameCanvas.startLoading(fallbackSequence);
            GameCanvas.forceLoad = true;
            loading = true;
        }
    }

    /**
     * Reads one frame of text entry into buffer: the delete key removes the last character, and a
     * digit key goes to appendChar. While there is text, soft key 1 shows id 219; it shows 0 once
     * delete has emptied the buffer.
     */
    private static void readKeyInput(StringBuffer buffer) {
        if (KeyInput.isPressed(4456448) != 0 && !inputLocked) {
            // Delete the last character
            if (buffer.length() >= 1) {
                buffer.setLength(buffer.length() - 1);
                if (buffer.length() == 0) {
                    KeyInput.setSoftKey(0, 1);
                    GameCanvas.fullRedraw = true;
                }
            }
            lastKey = -1;
        }
        // This key ends the current multi-tap, so the next digit appends.
        if (KeyInput.isPressed(8388608) != 0) {
            lastKey = -1;
        }
        int keyId = KeyInput.getDigitKey();
        if (keyId != -1) {
            boolean sameKey = false;
            // In mode 1, lastKey and hintTimer are left alone and sameKey stays false.
            if (charsetMode != 1) {
                if (keyId == lastKey) {
                    sameKey = true;
                }
                hintTimer = 10;
                lastKey = keyId;
            }
            appendChar(buffer, keyId, sameKey);
        }
        if (buffer.length() > 0) {
            KeyInput.setSoftKey(219, 1);
            GameCanvas.fullRedraw = true;
        }
    }

    /**
     * Picks the character for keyId: mode 1 takes the last entry of the list, a repeated key
     * advances charCycleIndex with wrap-around, and a new key starts at 0. Example with
     * plainCharset key 2: presses give A, B, C, a, b, c, 2, then A again, each repeat overwriting
     * the last character.
     */
    private static void appendChar(StringBuffer buffer, int keyId, boolean sameKey) {
        char[] chars = (charsetMode == 2) ? plainCharset[keyId] : accentedCharset[keyId];
        if (charsetMode == 1) {
            charCycleIndex = chars.length - 1;
        } else if (sameKey) {
            charCycleIndex += 1;
            if (charCycleIndex >= chars.length) {
                charCycleIndex = 0;
            }
        } else {
            charCycleIndex = 0;
        }
        char ch = chars[charCycleIndex];
        // Repeated key replaces the last character
        if (sameKey && buffer.length() >= 1) {
            buffer.setCharAt(buffer.length() - 1, ch);
        } else if (buffer.length() < maxNameLength) {
            buffer.append(ch);
        } else {
            lastKey = -1;
        }
    }

    /**
     * Sequence that enter opens on the first run.
     */
    private static int defaultStartIndex() {
        return 3;
    }

    /**
     * Acts on the typed name according to the sequence id. In 14, text equal to the fixed string
     * starts play in secret mode at world 2, level 0, and any other non-empty text is cleared and
     * flagged as an error. In 16, a non-empty name becomes playerName and a new game starts
     * through state 33. Empty text does nothing.
     */
    private void confirmNameEntry() {
        switch (stepSequence[0]) {
            case 14:
                if (nameBuffer.toString().compareTo("XYZZY") == 0) {
                    PlayScreen.secretMode = true;
                    PlayScreen.level = 0;
                    PlayScreen.world = 2;
                    GameCanvas.redrawBackground = true;
                    PlayScreen.resumed = false;
                    PlayScreen.fromStart = true;
                    GameCanvas.sound.stop();
                    GameCanvas.setScreen(new PlayScreen(), true);
                    nameBuffer.setLength(0);
                    return;
                }
                if (nameBuffer.length() > 0) {
                    nameBuffer.setLength(0);
                    nameError = true;
                    KeyInput.setSoftKey(0, 1);
                    GameCanvas.fullRedraw = true;
                    return;
                }
                break;
            case 16:
                if (nameBuffer.length() > 0) {
                    GameCanvas.playerName.setLength(0);
                    GameCanvas.playerName.append((Object) nameBuffer);
                    nameBuffer.setLength(0);
                    changeState(33);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the prompt box, then a black field one text line high at mid-screen with the name
     * centred in it and a blinking 5 px caret just right of the text; while nameError is set, text
     * 148 is drawn one line below the field.
     */
    private static void drawNameEntry(Graphics g) {
        if (promptId != -1 && textVisible) {
            GameCanvas.drawTextBox(g);
        }

        int y = GameCanvas.height >> 1;

        if (nameError) {
            int errW = GameCanvas.text.stringWidth(148);
            int errY = y + GameCanvas.text.lineHeight + 6;
            GameCanvas.text.drawStringId(g, (GameCanvas.width - errW) >> 1, errY, 148);
        }

        // Input field
        int fieldHeight = GameCanvas.text.lineHeight;
        g.setColor(0x000000);
        g.fillRect(4, y, GameCanvas.width - 8, fieldHeight);
        g.setColor(0x8A0000);
        g.drawRect(3, y - 1, GameCanvas.width - 8 + 1, fieldHeight + 1);

        int w = GameCanvas.text.bufferWidth(nameBuffer);
        GameCanvas.text.drawBuffer(g, (GameCanvas.width - w) >> 1, y, nameBuffer);

        int caretX = (GameCanvas.width >> 1) + (w >> 1);
        if (blinkOn) {
            g.fillRect(caretX, y, 5, GameCanvas.text.lineHeight);
        }
    }

    /**
     * Draws the menu over another screen: nothing while a menu request is pending, the overlay box
     * when one is shown, and the sequence otherwise.
     */
    public static void renderCurrent(Graphics g) {
        if (GameCanvas.menuRequested) {
            return;
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);

        if (overlayShown) {
            GameCanvas.drawTextBox(g);
            return;
        }
        drawSequence(g);
    }

    /**
     * A pending menu request opens sequence 7 with an empty return stack and clears the request;
     * otherwise the normal sequence update runs.
     */
    public static void handleBack() {
        if (GameCanvas.menuRequested) {
            KeyInput.reset();
            stackTop = -1;
            loadSequence(7);
            GameCanvas.menuRequested = false;
            GameCanvas.fullRedraw = true;
            return;
        }
        instance.updateSequence();
    }

    /**
     * State 73 logic: keys edit editBuffer for selectedRow until a confirm key stores the name and
     * returns to the menu.
     */
    private void updateNameInput() {
        GameCanvas.redrawBackground = true;
        GameCanvas.fullRedraw = true;
        // An empty name is replaced with the default text
        if (editBuffer.length() <= 0 && KeyInput.isPressed(131072) != 0 && editBuffer.length() == 0) {
            // An empty name stores default text 144; selectedRow becomes -1, so no later frame
            // writes into a score row.
            nameSaved = true;
            GameCanvas.scoreNames[selectedRow].setLength(0);
            GameCanvas.scoreNames[selectedRow].append(GameCanvas.text.getString(144));
            selectedRow = -1;
            goToFallback();
        }
        if (!nameSaved && selectedRow != -1) {
            if (hintTimer >= 0) {
                hintTimer--;
                if (hintTimer < 0) {
                    lastKey = -1;
                }
            }
            readKeyInput(editBuffer);
            // The soft keys follow the buffer: with text they show 3 and 0, and when empty only 3,
            // after a key reset.
            if (editBuffer.length() > 0) {
                KeyInput.setSoftKey(3, 0);
                KeyInput.setSoftKey(0, 1);
            } else {
                KeyInput.reset();
                KeyInput.setSoftKey(3, 0);
            }
            // The name is stored trimmed, so leading and trailing spaces are dropped.
            if (KeyInput.isPressed(268566528) != 0 && editBuffer.length() != 0) {
                nameSaved = true;
                GameCanvas.scoreNames[selectedRow].setLength(0);
                GameCanvas.scoreNames[selectedRow].append(editBuffer.toString().trim());
                selectedRow = -1;
                goToFallback();
            }
        }
    }

    /**
     * Starts the growing wipe from size 0 in fillColor; keys are reset so the press that opened
     * the message is not used again.
     */
    private static void startWipeOut(int fillColor) {
        wipeIn = true;
        transitioning = true;
        wipeActive = true;
        wipeSize = 0;
        wipeColor = fillColor;
        KeyInput.reset();
    }

    /**
     * Starts the shrinking wipe from full 44-px squares back to the menu.
     */
    private static void startWipeIn(int fillColor) {
        wipeIn = false;
        transitioning = true;
        wipeActive = true;
        wipeSize = 44;
        wipeColor = fillColor;
        KeyInput.reset();
    }

    // Grid of growing or shrinking squares between the menu and a message
    private static void drawWipe(Graphics g) {
        // Each drawn frame changes the size by 4 px, so a full wipe takes 11 frames.
        if (transitioning) {
            wipeSize += wipeIn ? 4 : -4;
        }

        final int step = 44;
        // half = (44 - size)/2 centres each square in its 44-px cell: size 20 gives an offset of
        // 12.
        final int half = step - wipeSize >> 1;
        if (!wipeIn) {
            // The shrinking wipe repaints the background so the uncovered menu shows between the
            // squares.
            drawBackground(g);
        }
        g.setColor(wipeColor);
        for (int y = half; y < GameCanvas.height; y += step) {
            for (int x = half; x < GameCanvas.width; x += step) {
                g.fillRect(x, y, wipeSize, wipeSize);
            }
        }

        // At either end the size is pinned, and wipeActive and overlayShown take the wipe's
        // direction. After growing, the overlay box is reopened with GameCanvas's stored box
        // settings; after shrinking, messageShown is cleared so the soft keys are reinstalled.
        if (wipeSize >= step || wipeSize <= 0) {
            wipeSize = wipeIn ? step : 0;
            wipeActive = wipeIn;
            overlayShown = wipeIn;
            GameCanvas.fullRedraw = true;
            if (overlayShown && transitioning) {
                GameCanvas.openTextBoxAligned(GameCanvas.boxX, GameCanvas.boxY, GameCanvas.boxWidth, GameCanvas.boxHeight,
                        GameCanvas.textBoxBuffer, GameCanvas.boxScroll, GameCanvas.boxCentered, GameCanvas.boxFramed,
                        GameCanvas.boxAlign);
            } else if (transitioning) {
                messageShown = false;
            }
            transitioning = false;
        }
    }
}
