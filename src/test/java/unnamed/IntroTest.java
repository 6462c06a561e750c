/*
 * Steps the startup sound question, the splash and title screens and the story and extras screens,
 * asserting SequenceScreen's state numbers and the text put in the shared text box. Each test
 * rebuilds its starting point from the main menu, loading sequence 3 directly where it needs the
 * question, so no test relies on where another one ended. One test pauses and resumes the MIDlet
 * through MicroEmulator's host interface and sleeps in real time, because the splash and question
 * timeouts only pass as time passes, not as frames run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class IntroTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        Game.settle();
    }

    /** The first-run sound question, as enter opens it. */
    private static void question() {
        Game.toMainMenu();
        SequenceScreen.loadSequence(3);
        Game.settle();
    }

    @Test
    public void yesTurnsSoundOnAndStartsTheSplash() {
        GameCanvas.musicOn = false;
        question();
        // DOWN moves to row 1, the Yes row according to the start test, before FIRE answers.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertTrue(GameCanvas.sound.enabled);
        assertTrue(GameCanvas.musicOn);
        assertEquals(1, SequenceScreen.state);
    }

    @Test
    public void noTurnsSoundOff() {
        question();
        assertEquals(1, SequenceScreen.stepIndex);
        // Row 1 is selected, so UP reaches row 0 and FIRE answers no.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertFalse(GameCanvas.sound.enabled);
        assertFalse(GameCanvas.musicOn);
        assertEquals(1, SequenceScreen.state);
    }

    @Test
    public void splashesThenTitleThenMainMenu() throws Exception {
        question();
        Game.press(Game.FIRE);
        Game.settle();
        assertEquals(1, SequenceScreen.state);
        Game.frames(2);
        assertEquals("a splash stays up without a key", 0, SequenceScreen.instance.splashIndex);
        // Real time has to pass here, since frames alone don't advance the 2 s splash timeout.
        Thread.sleep(2050);
        Game.frames(1);
        assertEquals("the first splash times out after 2 s", 1, SequenceScreen.instance.splashIndex);
        // Key '5' reaches keyPressed as its character code and skips ahead to the title, state 3.
        Game.press('5');
        assertEquals(3, SequenceScreen.state);
        Game.frames(3);
        assertEquals(3, SequenceScreen.state);
        assertEquals(2, GameCanvas.text.style);
        Game.press(Game.FIRE);
        Game.settle();
        assertEquals(4, SequenceScreen.state);
        assertEquals(0, Game.sequence());
    }

    @Test
    public void unansweredQuestionRestartsTheSplashNotCountingPausedTime() throws Exception {
        question();
        // As MicroEmulator does when its window is minimized and restored
        MIDletAccess host = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        host.pauseApp();
        Thread.sleep(3000);
        host.startApp();
        // The sleep gives the resume time to take effect before the hidden flag is read.
        Thread.sleep(300);
        assertFalse("the resumed game draws its frames", GameCanvas.hidden);
        Game.frames(1);
        Thread.sleep(7300);
        Game.frames(1);
        // About 7.6 s of unpaused time has passed, which is under the question's timeout; the 3 s
        // added below crosses it, and state 1 follows.
        assertEquals("10 s have passed, but 3 s of them paused", 3, Game.sequence());
        assertEquals(4, SequenceScreen.state);
        int row = SequenceScreen.stepIndex;
        Game.press(Game.UP);
        // UP moves between the two rows, so the index flips from row to 1 - row.
        assertEquals("keys still work after being shown again", 1 - row, SequenceScreen.stepIndex);
        Thread.sleep(3000);
        Game.frames(1);
        assertEquals(1, SequenceScreen.state);
    }

    @Test
    public void storyIntroRunsItsPhasesThenSequence31() {
        Game.toMainMenu();
        Game.choose(45);
        assertEquals(75, SequenceScreen.state);
        Game.settle();
        assertEquals(GameCanvas.introText.getString(229), GameCanvas.textBoxBuffer.toString());
        Game.press(Game.FIRE);
        assertEquals(GameCanvas.introText.getString(230), GameCanvas.textBoxBuffer.toString());
        for (int phase = 2; phase <= 4; phase++) {
            Game.press(Game.FIRE);
            assertEquals(phase, SequenceScreen.introPhase);
            // Each phase from 2 to 4 must have loaded its picture at the index that introFrames
            // lists for it.
            assertTrue("story picture loaded", GameCanvas.images[SequenceScreen.introFrames[phase - 2]] != null);
        }
        Game.press(Game.FIRE);
        assertEquals(4, SequenceScreen.state);
        assertEquals(31, Game.sequence());
        Game.press(Game.FIRE);
        Game.settle();
        assertEquals(0, Game.sequence());
        // Opening the story again starts from phase 0 instead of resuming at the last phase.
        Game.choose(45);
        assertEquals("the story starts over", 0, SequenceScreen.introPhase);
    }

    @Test
    public void extrasShowText14InThePanel() {
        Game.toMainMenu();
        Game.choose(47);
        assertEquals(74, SequenceScreen.state);
        assertEquals(GameCanvas.text.getString(14), GameCanvas.textBoxBuffer.toString());
        // The panel counts as shown once frames have run.
        Game.frames(2);
        assertTrue(SequenceScreen.textShown);
    }
}
