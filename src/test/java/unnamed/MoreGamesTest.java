/*
 * Starts the game with a JAD properties file from the test resources and checks that its address
 * becomes launchTarget, and that choosing row 49 stops the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void jadAddressShowsTheRowAndGoesToThePlatform() throws Exception {
        Game.start("--propertiesjad", new File(MoreGamesTest.class.getResource("/more.jad").toURI()).getPath());
        Game.settle();
        assertEquals("http://localhost/more-games", GameCanvas.launchTarget);
        Game.toMainMenu();
        Game.choose(49);
        assertFalse(GameCanvas.running);
    }
}
