/*
 * Drives the board through key presses on a headless emulator and checks the play state that
 * follows. Before each test, progress is zeroed, a new game is started and all 64 cells are
 * overwritten with a pattern that holds no line, so each test knows exactly which swap scores.
 * Tests read PlayScreen's static fields, which every test class shares, so each test resets what
 * it depends on.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BoardTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Game.settle();
    }

    /**
     * A new game on a board with no line, where swapping cell 2 down with cell 10 lines up the
     * three jewels of kind 5 at the start of row 0.
     */
    @Before
    public void board() {
        // Progress is zeroed first because a new game over saved progress opens a confirmation
        // instead of the name entry.
        PlayScreen.world = 0;
        PlayScreen.level = 0;
        PlayScreen.maxLevel = 0;
        PlayScreen.maxWorld = 0;
        PlayTest.newGame();
        for (int i = 0; i < 64; i++) {
            // Horizontal neighbours differ by 1 and vertical ones by 2, mod 5, so no three match;
            // e.g. row 0 reads 0,1,2,3,4,0,1,2 and cell 10 holds (2 + 2) % 5 = 4.
            PlayScreen.board[i] = (i % 8 + 2 * (i / 8)) % 5;
            PlayScreen.gold[i] = false;
        }
        // Kind 5 occurs nowhere else, so swapping cell 2 (kind 2) with cell 10 gives row 0 the
        // triple 5,5,5, while cell 10 takes kind 2 beside 3 and 0.
        PlayScreen.board[0] = PlayScreen.board[1] = PlayScreen.board[10] = 5;
    }

    private static void swapCell2Down() {
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
    }

    @Test
    public void aLineClearsTurnsItsCellsGoldAndScores() {
        swapCell2Down();
        assertTrue(PlayScreen.gold[0] && PlayScreen.gold[1] && PlayScreen.gold[2]);
        assertFalse(PlayScreen.gold[10]);
        assertTrue(PlayScreen.streak >= 1);
        assertTrue(PlayScreen.score >= 30);
        assertEquals(1, PlayScreen.stage);
    }

    @Test
    public void aSwapThatMakesNoLineIsUndone() {
        int[] before = PlayScreen.board.clone();
        // Cells 3 and 4 of row 0 hold 3 and 4, and swapping them gives 5,5,2,4,3, still no line,
        // so the swap is reverted.
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT);
        assertArrayEquals(before, PlayScreen.board);
        assertEquals(0, PlayScreen.score);
    }

    @Test
    public void anAllGoldBoardClearsTheLevelAndRaisesProgress() {
        // Gold on cells 3 to 63, plus the three cells the line turns gold, covers all 64 cells.
        for (int i = 3; i < 64; i++) {
            PlayScreen.gold[i] = true;
        }
        swapCell2Down();
        assertEquals(2, PlayScreen.stage);
        assertTrue(PlayScreen.usesAltTrack(PlayScreen.stage));
        // After these frames the next level has begun: level and maxLevel are 1, the timer is full
        // again and the gold is gone.
        Game.frames(25);
        assertEquals(1, PlayScreen.level);
        assertEquals(1, PlayScreen.maxLevel);
        assertEquals(50000, PlayScreen.timer);
        assertFalse(PlayScreen.gold[0]);
    }

    @Test
    public void theTimerRunningOutCostsALife() {
        // A timer of 1 runs out on the next frame, costing one of three lives; play stays on
        // screen at stage 0 with a full timer.
        PlayScreen.timer = 1;
        Game.frames(1);
        assertEquals(2, PlayScreen.lives);
        assertEquals(50000, PlayScreen.timer);
        assertEquals(0, PlayScreen.stage);
        assertTrue(GameCanvas.currentScreen instanceof PlayScreen);
    }

    @Test
    public void clearingTheLastLevelEndsTheGame() {
        // World 2 level 24 counts as the last level, so clearing it wraps both counters to 0 and
        // leaves play.
        PlayScreen.world = 2;
        PlayScreen.level = 24;
        for (int i = 3; i < 64; i++) {
            PlayScreen.gold[i] = true;
        }
        swapCell2Down();
        Game.frames(25);
        assertEquals(0, PlayScreen.world);
        assertEquals(0, PlayScreen.level);
        assertSame(SequenceScreen.instance, GameCanvas.currentScreen);
        assertFalse(GameCanvas.inGame);
    }

    @Test
    public void insertHighScoreKeepsTheTableDescending() {
        int[] scores = {500, 300, 100, 50, 10};
        System.arraycopy(scores, 0, GameCanvas.scores, 0, 5);
        GameCanvas.scoreNames[1].setLength(0);
        GameCanvas.scoreNames[1].append("B");
        assertEquals(1, SequenceScreen.insertHighScore(350));
        assertArrayEquals(new int[] {500, 350, 300, 100, 50}, GameCanvas.scores);
        assertEquals("B", GameCanvas.scoreNames[2].toString());
        // After 350 the table reads 500,350,300,100,50, so a second 300 lands at index 3, and 50
        // then falls below the last row's 100.
        assertEquals("a tie goes below the equal score", 3, SequenceScreen.insertHighScore(300));
        assertEquals(-1, SequenceScreen.insertHighScore(50));
    }
}
