/*
 * Drives a game from the main menu into play and back out: name entry, the saved-progress
 * confirmation, continue, the level chooser, the secret code, the in-play menu and the end-of-game
 * name edit. newGame is the way into play that the board tests use too. Before each test,
 * PlayScreen's static progress is zeroed, because the path the menu takes depends on it. Tests set
 * score, lives or timer directly before stepping frames to reach a case such as the last life
 * running out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Game.settle();
    }

    @Before
    public void noProgress() {
        PlayScreen.world = 0;
        PlayScreen.level = 0;
        PlayScreen.secretMode = false;
        PlayScreen.maxLevel = 0;
        PlayScreen.maxWorld = 0;
    }

    /** A new game through the name entry, played up to its first frame of play. */
    static void newGame() {
        Game.toMainMenu();
        Game.choose(40);
        Game.type("2");
        Game.press(Game.FIRE);
        // Typing 2 gives the name A, and twenty frames run play until stage 1 begins and the timer
        // starts.
        Game.frames(20);
    }

    @Test
    public void nameEntryStartsANewGame() {
        Game.toMainMenu();
        Game.choose(40);
        assertEquals(16, Game.sequence());
        // A leading # on an empty name changes nothing, so the two presses of 2 give B.
        Game.type("#22");
        Game.press(Game.FIRE);
        assertTrue(GameCanvas.currentScreen instanceof PlayScreen);
        assertEquals("B", GameCanvas.playerName.toString());
        assertEquals(0, PlayScreen.world);
        assertEquals(0, PlayScreen.level);
        assertEquals(3, PlayScreen.lives);
        assertTrue(GameCanvas.inGame);
        Game.frames(20);
        assertEquals(1, PlayScreen.stage);
        assertTrue("the timer runs", PlayScreen.timer < 50000);
    }

    @Test
    public void newGameOverSavedProgressAsksFirst() {
        // Saved progress at level 3 makes the menu ask first (sequence 5), and FIRE accepts,
        // starting over at level 0.
        PlayScreen.level = 3;
        Game.toMainMenu();
        Game.choose(40);
        assertEquals(5, Game.sequence());
        Game.press(Game.FIRE);
        assertTrue(GameCanvas.currentScreen instanceof PlayScreen);
        assertEquals(0, PlayScreen.level);
        assertEquals(3, PlayScreen.lives);
    }

    @Test
    public void continueResumesWithNewLivesWhenNoneWereLeft() {
        newGame();
        // The board array is kept to check that continuing reuses it instead of dealing a new one.
        int[] board = PlayScreen.board;
        PlayScreen.level = 2;
        PlayScreen.world = 1;
        PlayScreen.lives = 0;
        Game.toMainMenu();
        Game.choose(20);
        assertTrue(GameCanvas.currentScreen instanceof PlayScreen);
        assertEquals(2, PlayScreen.level);
        assertEquals(1, PlayScreen.world);
        assertEquals(3, PlayScreen.lives);
        assertSame("the board is the one left", board, PlayScreen.board);

        // With one life left, the timer running out ends the game; continuing afterwards again
        // gives 3 lives and a full timer.
        PlayScreen.lives = 1;
        PlayScreen.timer = 1;
        Game.frames(1);
        assertFalse("the game ends on time", GameCanvas.currentScreen instanceof PlayScreen);
        Game.toMainMenu();
        Game.choose(20);
        assertEquals(3, PlayScreen.lives);
        assertEquals(50000, PlayScreen.timer);
    }

    @Test
    public void levelChooserKeepsWithinProgressAndStartsTheLevel() {
        PlayScreen.maxLevel = 3;
        PlayScreen.maxWorld = 1;
        Game.toMainMenu();
        Game.choose(41);
        assertEquals(9, Game.sequence());
        // counters[3] shows the world counted from 1, so with maxWorld 1 it stops at 2.
        Game.press(Game.RIGHT);
        assertEquals("world 2 is the furthest", 2, SequenceScreen.counters[3]);
        Game.press(Game.RIGHT);
        assertEquals(2, SequenceScreen.counters[3]);
        assertEquals("world 2 holds levels up to maxLevel + 1", 4, SequenceScreen.counters[2]);
        Game.press(Game.DOWN);
        // On the level row, six RIGHT presses stop at 4, the last level open in world 2, which is
        // maxLevel + 1.
        for (int i = 0; i < 6; i++) {
            Game.press(Game.RIGHT);
        }
        assertEquals(4, SequenceScreen.counters[0]);
        Game.press(Game.UP);
        Game.press(Game.LEFT);
        assertEquals("world 1 holds all 25 levels", 25, SequenceScreen.counters[2]);
        // Level 4 of world 1 starts world 0 level 3, so both counters show one more than the
        // stored values.
        Game.press(Game.FIRE);
        assertTrue(GameCanvas.currentScreen instanceof PlayScreen);
        assertEquals(0, PlayScreen.world);
        assertEquals(3, PlayScreen.level);
        assertEquals(0, PlayScreen.fade);
    }

    @Test
    public void secretCodeStartsSecretModeAndRejectsOtherText() {
        Game.toMainMenu();
        Game.choose(46);
        Game.press(Game.FIRE);
        assertEquals("empty does nothing", 14, Game.sequence());
        assertFalse(SequenceScreen.nameError);
        // 22 gives B, which is not the code, so FIRE flags an error and clears the buffer; 15
        // frames later the flag is off again.
        Game.type("22");
        Game.press(Game.FIRE);
        assertTrue(SequenceScreen.nameError);
        assertEquals(0, SequenceScreen.nameBuffer.length());
        Game.frames(15);
        assertFalse(SequenceScreen.nameError);
        // Lives and timer are emptied first to show that secret mode resets them to 3 and 50000.
        PlayScreen.lives = 0;
        PlayScreen.timer = 0;
        // On key 9, two, three, four, four and three presses give X, Y, Z, Z, Y, with # between
        // letters typed on the same key.
        Game.type("99#999#9999#9999#999");
        assertEquals("XYZZY", SequenceScreen.nameBuffer.toString());
        Game.press(Game.FIRE);
        assertTrue(GameCanvas.currentScreen instanceof PlayScreen);
        assertTrue(PlayScreen.secretMode);
        assertEquals(2, PlayScreen.world);
        assertEquals(3, PlayScreen.lives);
        assertEquals(50000, PlayScreen.timer);
    }

    @Test
    public void inPlayMenuPausesResumesShowsHelpAndQuits() {
        newGame();
        Game.press(Game.RIGHT_SOFT);
        assertTrue(PlayScreen.paused);
        assertEquals(7, Game.sequence());
        assertTrue("the first row's label is drawn at y 90", whitePixels(90, GameCanvas.text.lineHeight + 8) > 0);
        int timer = PlayScreen.timer;
        Game.frames(5);
        assertEquals("the timer stops while paused", timer, PlayScreen.timer);
        Game.press(Game.FIRE);
        assertFalse(PlayScreen.paused);
        // During play, soft key 1 shows label 116 and opens the in-play menu.
        assertEquals(116, KeyInput.getSoftKey(1));
        Game.press(Game.RIGHT_SOFT);
        Game.choose(43);
        Game.press(Game.FIRE);
        assertTrue(SequenceScreen.overlayShown);
        Game.press(Game.FIRE);
        assertFalse(SequenceScreen.overlayShown);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(7, Game.sequence());
        Game.choose(53);
        assertEquals(6, Game.sequence());
        Game.press(Game.FIRE);
        assertSame(SequenceScreen.instance, GameCanvas.currentScreen);
        assertFalse(GameCanvas.inGame);
        assertEquals(0, Game.sequence());
    }

    /** White (label) pixels in the list's band of height h from y, on a full redraw. */
    static int whitePixels(int y, int h) {
        Image image = Image.createImage(240, 320);
        // fullRedraw is set first so this render is the full redraw that the count is taken from.
        GameCanvas.fullRedraw = true;
        GameCanvas.currentScreen.render(image.getGraphics());
        int[] band = new int[200 * h];
        // Reads the band 200 pixels wide from x 17, with a scan length of 200, so each pixel row
        // of the band fills 200 ints.
        image.getRGB(band, 0, 200, 17, y, 200, h);
        int n = 0;
        for (int i = 0; i < band.length; i++) {
            // Only opaque white, 0xFFFFFFFF, counts, so blended edge pixels are left out.
            n += band[i] == 0xFFFFFFFF ? 1 : 0;
        }
        return n;
    }

    @Test
    public void storyFromTheInPlayMenuLeavesPlay() {
        newGame();
        Game.press(Game.RIGHT_SOFT);
        // Opening the story from the in-play menu ends the game as well.
        Game.choose(45);
        assertEquals(75, SequenceScreen.state);
        assertSame(SequenceScreen.instance, GameCanvas.currentScreen);
        assertFalse(GameCanvas.inGame);
    }

    @Test
    public void endGameWithATopScoreEditsThatRowsName() {
        newGame();
        // A score of 99999 lands at row 0, where the game end opens that row's name edit, state
        // 73.
        PlayScreen.score = 99999;
        Game.press(Game.RIGHT_SOFT);
        Game.choose(52);
        assertEquals(73, SequenceScreen.state);
        assertEquals(0, SequenceScreen.selectedRow);
        assertEquals(99999, GameCanvas.scores[0]);
        // 0 types an underscore, # ends it, and three 2s give C, so the row's name becomes _C.
        Game.type("0#222");
        Game.press(Game.LEFT_SOFT);
        assertEquals("_C", GameCanvas.scoreNames[0].toString());
        Game.settle();
        assertEquals(4, SequenceScreen.state);
        assertEquals(0, Game.sequence());
    }

    @Test
    public void emptyNameStoresTheDefaultAndALowScoreGoesToTheMenu() {
        newGame();
        // A high score, with the last life running out on time, reaches the name edit without the
        // in-play menu.
        PlayScreen.score = 99998;
        PlayScreen.timer = 1;
        PlayScreen.lives = 1;
        Game.frames(1);
        assertEquals("no lives left ends the game", 73, SequenceScreen.state);
        int row = SequenceScreen.selectedRow;
        // Confirming an empty name stores text 144 in the row instead.
        Game.press(Game.LEFT_SOFT);
        assertEquals(GameCanvas.text.getString(144), GameCanvas.scoreNames[row].toString());
        // A fresh game's score of 0 enters no row, so the game end goes straight back to the main
        // menu.
        newGame();
        PlayScreen.timer = 1;
        PlayScreen.lives = 1;
        Game.frames(1);
        assertSame(SequenceScreen.instance, GameCanvas.currentScreen);
        assertEquals("a score of 0 enters no row", 4, SequenceScreen.state);
        assertEquals(0, Game.sequence());
    }
}
