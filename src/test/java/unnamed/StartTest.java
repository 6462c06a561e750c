/*
 * Checks a fresh start: the 240 by 320 screen set on the emulator command line, the loading screen
 * lasting through the first frame, and then the sound question, sequence 3, with text 140, rows 19
 * and 18, and row 1 selected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsLoadingThenTheSoundQuestion() throws Exception {
        Game.start();
        assertEquals(240, GameCanvas.width);
        assertEquals(320, GameCanvas.height);
        assertTrue(SequenceScreen.loading);
        Game.frames(1);
        assertTrue("the loading screen shows first", SequenceScreen.loading);
        Game.settle();
        assertEquals(4, SequenceScreen.state);
        assertEquals(3, Game.sequence());
        assertEquals(GameCanvas.text.getString(140), GameCanvas.textBoxBuffer.toString());
        assertEquals(19, SequenceScreen.stepSequence[7]);
        assertEquals(18, SequenceScreen.stepSequence[11]);
        assertEquals("Yes is selected while music is on", 1, SequenceScreen.stepIndex);
    }
}
