/*
 * Exercises SequenceScreen's list menus from the main menu: moving, wrapping and scrolling the
 * selection, sub-menus and dialogs, the options rows, the help overlay, messages, the high score
 * table, multi-tap name entry and the exit confirmation. Menus are data in
 * SequenceScreen.stepSequence. Its word 0 is the sequence number and word 5 the row count, and the
 * rows take four words each from index 7, the first being the text id. Tests find rows by that id
 * and sequences by word 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Game.settle();
    }

    private static int rowText() {
        return SequenceScreen.stepSequence[7 + SequenceScreen.stepIndex * 4];
    }

    @Test
    public void mainMenuMovesWrapsScrollsAndSkipsSeparators() {
        Game.toMainMenu();
        int rows = SequenceScreen.stepSequence[5];
        // As many rows as 150 pixels hold at lineHeight + 8 each, e.g. 150 / (12 + 8) = 7 for a
        // 12-pixel line.
        int visible = 150 / (GameCanvas.text.lineHeight + 8);
        assertTrue("more rows than fit", rows > visible);
        assertEquals(40, rowText());
        assertEquals(3, KeyInput.getSoftKey(0));
        int frame = SequenceScreen.animFrame;
        Game.frames(1);
        assertEquals("the markers animate", (frame + 1) % 6, SequenceScreen.animFrame);
        // The key is pressed and released before any frame runs, and the tap must still move the
        // selection once.
        Game.canvas.keyPressed(Game.DOWN);
        Game.canvas.keyReleased(Game.DOWN);
        Game.frames(3);
        assertEquals("a quick tap moves, past the separator", 42, rowText());
        // From the row after the separator, two UPs reach row 0 and then wrap to the last row,
        // scrolling so the selection is the bottom visible row.
        Game.press(Game.UP);
        Game.press(Game.UP);
        assertEquals("up wraps to the last row", rows - 1, SequenceScreen.stepIndex);
        assertEquals(rows - visible, SequenceScreen.scrollTop);
        // DOWN from the last row wraps to row 0 and scrolls back to the top.
        Game.press(Game.DOWN);
        assertEquals(0, SequenceScreen.stepIndex);
        assertEquals(0, SequenceScreen.scrollTop);
    }

    @Test
    public void subMenusReturnByBackAndByAction21() {
        Game.toMainMenu();
        Game.choose(42);
        assertEquals(2, Game.sequence());
        assertEquals(0, KeyInput.getSoftKey(1));
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, Game.sequence());
        Game.choose(50);
        assertEquals(4, Game.sequence());
        assertEquals(18, KeyInput.getSoftKey(0));
        assertEquals(19, KeyInput.getSoftKey(1));
        // Back from the exit dialog returns to the main menu, and stackTop -1 shows nothing is
        // left to return to.
        Game.press(Game.RIGHT_SOFT);
        assertEquals("No returns over the dialog", 0, Game.sequence());
        assertEquals(-1, SequenceScreen.stackTop);
    }

    @Test
    public void optionsToggleSoundAndSetVolume() {
        Game.toMainMenu();
        Game.choose(42);
        boolean on = GameCanvas.sound.enabled;
        // The sound row shows text 2 when sound is on and text 1 when it is off.
        assertEquals(on ? 2 : 1, rowText());
        Game.press(Game.FIRE);
        assertEquals(!on, GameCanvas.sound.enabled);
        assertEquals(on ? 1 : 2, rowText());
        // Sound is turned back on if the toggle left it off, so the volume steps start with sound
        // enabled.
        if (!GameCanvas.sound.enabled) {
            Game.press(Game.FIRE);
        }
        Game.press(Game.DOWN);
        // A second word of 9 marks the volume row.
        assertTrue(SequenceScreen.stepSequence[8 + SequenceScreen.stepIndex * 4] == 9);
        // Five steps each way check that counters[6] stays within 0 to 4.
        for (int i = 0; i < 5; i++) {
            Game.press(Game.RIGHT);
        }
        assertEquals("volume stops at 4", 4, SequenceScreen.counters[6]);
        for (int i = 0; i < 5; i++) {
            Game.press(Game.LEFT);
        }
        assertEquals(0, SequenceScreen.counters[6]);
        assertFalse("volume 0 turns sound off", GameCanvas.sound.enabled);
        // Raising the volume from 0 turns sound back on, at volume 1.
        Game.press(Game.RIGHT);
        assertTrue(GameCanvas.sound.enabled);
        assertEquals(1, GameCanvas.volume);
    }

    @Test
    public void helpTextWipesInAndClosesWithAKey() {
        Game.toMainMenu();
        Game.choose(43);
        assertEquals(8, Game.sequence());
        Game.press(Game.FIRE);
        assertTrue(SequenceScreen.overlayShown);
        assertTrue("the grow wipe runs", SequenceScreen.transitioning);
        // Twelve frames are enough for the wipe to finish.
        Game.frames(12);
        assertFalse(SequenceScreen.transitioning);
        assertEquals(GameCanvas.text.getString(60), GameCanvas.textBoxBuffer.toString());
        Game.press(Game.DOWN);
        // DOWN scrolls the help text by moving its offset up, to a negative y.
        assertTrue("a text taller than its box scrolls", GameCanvas.textOffsetY < 0);
        Game.press(Game.FIRE);
        assertTrue("the shrink wipe runs", SequenceScreen.transitioning);
        Game.frames(12);
        assertFalse(SequenceScreen.overlayShown);
        assertEquals(8, Game.sequence());
        // Once the overlay has closed, DOWN moves the list selection again, here to text 58.
        Game.press(Game.DOWN);
        assertEquals("the list works again", 58, rowText());
    }

    @Test
    public void messageShowsItsTextAndReturnsWhenDismissed() {
        Game.toMainMenu();
        Game.choose(48);
        assertEquals(1, SequenceScreen.stepSequence[1]);
        assertEquals(GameCanvas.text.getString(68), GameCanvas.textBoxBuffer.toString());
        Game.press(Game.FIRE);
        assertEquals(0, Game.sequence());
    }

    @Test
    public void highScoreTableShows() {
        Game.toMainMenu();
        Game.choose(22);
        assertEquals(3, SequenceScreen.stepSequence[1]);
        // The non-breaking space put after the rank must have a width in the font.
        assertTrue("the space after the rank measures", GameCanvas.text.textWidth("\u00A0") > 0);
        Game.press(Game.FIRE);
        assertEquals(10, Game.sequence());
        Game.press(Game.RIGHT_SOFT);
        assertEquals(0, Game.sequence());
    }

    @Test
    public void multiTapCyclesMovesOnDeletesAndKeepsTheLimit() {
        Game.toMainMenu();
        Game.choose(46);
        assertEquals(14, Game.sequence());
        // Multi-tap: three presses of key 2 cycle to its third letter.
        Game.type("222");
        assertEquals("C", SequenceScreen.nameBuffer.toString());
        assertEquals(219, KeyInput.getSoftKey(1));
        Game.type("3");
        assertEquals("CD", SequenceScreen.nameBuffer.toString());
        // # ends the current letter, so the next press of the same key starts a new one.
        Game.type("#3");
        assertEquals("CDD", SequenceScreen.nameBuffer.toString());
        Game.press(Game.CLEAR);
        assertEquals("CD", SequenceScreen.nameBuffer.toString());
        // The right soft key, labelled 219 once there is text, also deletes one letter.
        Game.press(Game.RIGHT_SOFT);
        assertEquals("C", SequenceScreen.nameBuffer.toString());
        // Key 0 types an underscore, and the last two keys are refused because the name already
        // holds ten letters.
        Game.type("23456789023");
        assertEquals("ten letters at most", "CADGJMPTW_", SequenceScreen.nameBuffer.toString());
    }

    @Test
    public void exitConfirmEndsTheMidlet() {
        Game.toMainMenu();
        Game.choose(50);
        Game.frames(1);
        // FIRE is pressed but not released, and the press alone confirms the exit, setting state 6
        // and clearing running.
        Game.canvas.keyPressed(Game.FIRE);
        Game.frames(1);
        assertEquals(6, SequenceScreen.state);
        assertFalse(GameCanvas.running);
    }
}
