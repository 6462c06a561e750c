/*
 * The play: an 8x8 board of 6 jewel kinds. Arrows move the cursor, fire picks a jewel and an arrow
 * swaps it with its neighbour; a swap that makes no line of 3 is undone. Lines of 3 or more clear,
 * their cells turn gold, jewels fall and refill, and each cascade raises streak and the score. A
 * board whose cells are all gold is cleared: the next level starts (25 a world, worlds 0 to 2).
 * The timer running out costs a life; the game ends with no lives left, with "End game" or after
 * the last level, and the score then goes to SequenceScreen.insertHighScore. The right soft key
 * pauses and opens the in-play menu, which SequenceScreen runs over the board.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class PlayScreen implements GameScreen {
    public static int world;
    public static int level;
    /**
     * 0 level start (while the board fades in), 1 playing, 2 cleared.
     */
    public static int stage;
    /**
     * Milliseconds left in the level.
     */
    public static int timer;
    public static int lives;
    public static boolean secretMode;
    /**
     * Cascades of the last swap.
     */
    public static int streak;
    /**
     * Counts down from 255 to 0 while the board fades in.
     */
    public static int fade;
    public static boolean fromStart;
    public static boolean resumed;
    public static boolean paused;
    /**
     * The furthest level and world reached.
     */
    public static int maxLevel;
    public static int maxWorld;
    public static int currentTrack;
    public static int score;

    static final int SIZE = 8;
    private static final int CELL = 28;
    private static final int BOARD_X = 8;
    private static final int BOARD_Y = 56;
    private static final int[] jewelColours = {0xE02020, 0x20C040, 0x2060E0, 0xE0E020, 0xB040E0, 0xF08020};
    private static final Random random = new Random();
    static int[] board;
    static boolean[] gold;
    private int cursor;
    private boolean picked;
    private int clearedFrames;
    private final StringBuffer hud = new StringBuffer();

    /**
     * Continue (resumed) keeps the board, score, timer and lives; any other start begins them
     * anew.
     */
    public PlayScreen() {
        paused = false;
        if (!resumed || board == null) {
            score = 0;
            lives = 3;
            timer = 50000;
            stage = 0;
            newBoard();
        }
        resumed = false;
        showPlayKeys();
    }

    /**
     * Play shows only the right soft key, which opens the in-play menu; no menu request is open.
     */
    private static void showPlayKeys() {
        KeyInput.activeRequest = null;
        KeyInput.setSoftKey(-1, 0);
        KeyInput.setSoftKey(116, 1);
    }

    public static boolean usesAltTrack(int stage) {
        return stage == 2;
    }

    /**
     * Plays a music track; a negative track is silence.
     */
    public static void playTrack(int track) {
        if (track < 0) {
            GameCanvas.sound.stop();
        } else {
            GameCanvas.sound.play(track);
        }
    }

    public void update() {
        if (paused) {
            SequenceScreen.handleBack();
            if (GameCanvas.currentScreen != this) {
                return;
            }
            if (!GameCanvas.inGame) {
                endGame();
            } else if (!paused) {
                showPlayKeys();
                GameCanvas.fullRedraw = true;
            }
            return;
        }
        if (KeyInput.isPressed(262144) != 0) {
            GameCanvas.menuRequested = true;
            paused = true;
            KeyInput.activeRequest = this;
            return;
        }
        if (stage == 0) {
            fade -= 17;
            if (fade <= 0) {
                fade = 0;
                stage = 1;
            }
            return;
        }
        if (stage == 2) {
            if (++clearedFrames > 20 || KeyInput.isPressed(16) != 0) {
                nextLevel();
            }
            return;
        }
        timer -= GameCanvas.FRAME_MS;
        if (timer <= 0) {
            loseLife();
            return;
        }
        int arrows = KeyInput.isPressed(15);
        if (KeyInput.isPressed(16) != 0) {
            picked = !picked;
        } else if (arrows != 0) {
            int x = cursor % SIZE + ((arrows & 4) != 0 ? -1 : (arrows & 8) != 0 ? 1 : 0);
            int y = cursor / SIZE + ((arrows & 12) != 0 ? 0 : (arrows & 1) != 0 ? -1 : 1);
            if (x >= 0 && x < SIZE && y >= 0 && y < SIZE) {
                int target = y * SIZE + x;
                if (picked) {
                    picked = false;
                    if (!trySwap(cursor, target)) {
                        return;
                    }
                }
                cursor = target;
            }
        }
    }

    /**
     * Swaps two jewels and clears the lines that makes; a swap that makes none is undone.
     */
    boolean trySwap(int a, int b) {
        swap(a, b);
        streak = 0;
        boolean[] hit = new boolean[SIZE * SIZE];
        while (findLines(hit)) {
            streak++;
            int cleared = 0;
            for (int i = 0; i < hit.length; i++) {
                if (hit[i]) {
                    cleared++;
                    gold[i] = true;
                }
            }
            score += cleared * 10 * streak;
            collapse(hit);
        }
        if (streak == 0) {
            swap(a, b);
            return false;
        }
        for (int i = 0; i < gold.length; i++) {
            if (!gold[i]) {
                return true;
            }
        }
        stage = 2;
        clearedFrames = 0;
        return true;
    }

    private static void swap(int a, int b) {
        int kind = board[a];
        board[a] = board[b];
        board[b] = kind;
    }

    /**
     * Marks every jewel in a row or column line of 3 or more; returns whether there was one.
     */
    private static boolean findLines(boolean[] hit) {
        boolean found = false;
        for (int i = 0; i < hit.length; i++) {
            hit[i] = false;
        }
        for (int line = 0; line < SIZE; line++) {
            for (int dir = 0; dir < 2; dir++) {
                // dir 0 walks row line, dir 1 walks column line
                int run = 1;
                for (int k = 1; k <= SIZE; k++) {
                    int cell = dir == 0 ? line * SIZE + k : k * SIZE + line;
                    int prev = dir == 0 ? cell - 1 : cell - SIZE;
                    if (k < SIZE && board[cell] == board[prev]) {
                        run++;
                        continue;
                    }
                    if (run >= 3) {
                        found = true;
                        for (int r = 1; r <= run; r++) {
                            hit[dir == 0 ? prev - r + 1 : prev - (r - 1) * SIZE] = true;
                        }
                    }
                    run = 1;
                }
            }
        }
        return found;
    }

    /**
     * Lets the jewels above cleared cells fall and fills the top with new ones.
     */
    private static void collapse(boolean[] hit) {
        for (int x = 0; x < SIZE; x++) {
            int write = SIZE - 1;
            for (int y = SIZE - 1; y >= 0; y--) {
                if (!hit[y * SIZE + x]) {
                    board[write * SIZE + x] = board[y * SIZE + x];
                    write--;
                }
            }
            for (; write >= 0; write--) {
                board[write * SIZE + x] = random.nextInt(jewelColours.length);
            }
        }
    }

    /**
     * Fills a board with no line yet and no gold cells.
     */
    private static void newBoard() {
        board = new int[SIZE * SIZE];
        gold = new boolean[SIZE * SIZE];
        for (int i = 0; i < board.length; i++) {
            int x = i % SIZE;
            do {
                board[i] = random.nextInt(jewelColours.length);
            } while (x >= 2 && board[i] == board[i - 1] && board[i] == board[i - 2]
                    || i >= 2 * SIZE && board[i] == board[i - SIZE] && board[i] == board[i - 2 * SIZE]);
        }
    }

    private void startLevel() {
        timer = 50000;
        stage = 0;
        fade = 255;
        cursor = 0;
        picked = false;
        newBoard();
    }

    /**
     * Starts the level anew, also for a Continue after the last life.
     */
    void loseLife() {
        lives--;
        startLevel();
        if (lives <= 0) {
            endGame();
        }
    }

    void nextLevel() {
        level++;
        if (level >= 25) {
            level = 0;
            world++;
        }
        if (world > 2) {
            world = 0;
            level = 0;
            endGame();
            return;
        }
        if (world > maxWorld || world == maxWorld && level > maxLevel) {
            maxWorld = world;
            maxLevel = level;
        }
        startLevel();
    }

    /**
     * Ends the game: a score that enters the table opens the name editing of its row, any other
     * goes to the main menu.
     */
    void endGame() {
        paused = false;
        KeyInput.activeRequest = null;
        GameCanvas.endSession();
        int row = SequenceScreen.insertHighScore(score);
        score = 0;
        GameCanvas.setScreen(SequenceScreen.instance, false);
        if (row >= 0) {
            SequenceScreen.selectedRow = row;
            SequenceScreen.instance.changeState(73);
        } else {
            SequenceScreen.instance.goToFallback();
        }
    }

    public void render(Graphics g) {
        Text t = GameCanvas.text;
        t.style = 1;
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(0x202040);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        hud.setLength(0);
        hud.append(t.getString(64)).append(' ').append(world + 1).append("  ")
                .append(t.getString(65)).append(' ').append(level + 1).append("  ")
                .append(t.getString(72)).append(' ').append(lives);
        t.drawBuffer(g, 8, 4, hud);
        hud.setLength(0);
        hud.append(t.getString(73)).append(' ').append(score).append("  ")
                .append(t.getString(74)).append(' ').append((timer + 999) / 1000);
        t.drawBuffer(g, 8, 8 + t.lineHeight, hud);
        int light = 255 - fade;
        for (int i = 0; i < board.length; i++) {
            int x = BOARD_X + i % SIZE * CELL;
            int y = BOARD_Y + i / SIZE * CELL;
            g.setColor(gold[i] ? 0xC8A000 : 0x303030);
            g.fillRect(x, y, CELL - 1, CELL - 1);
            int c = jewelColours[board[i]];
            g.setColor((c >> 16) * light / 255, (c >> 8 & 255) * light / 255, (c & 255) * light / 255);
            g.fillArc(x + 4, y + 4, CELL - 9, CELL - 9, 0, 360);
        }
        g.setColor(picked ? 0xFFFF00 : 0xFFFFFF);
        g.drawRect(BOARD_X + cursor % SIZE * CELL, BOARD_Y + cursor / SIZE * CELL, CELL - 2, CELL - 2);
        if (picked) {
            g.drawRect(BOARD_X + cursor % SIZE * CELL + 1, BOARD_Y + cursor / SIZE * CELL + 1, CELL - 4, CELL - 4);
        }
        if (stage == 2) {
            t.align = Graphics.HCENTER;
            t.drawStringId(g, GameCanvas.width >> 1, BOARD_Y + 4 * CELL - (t.lineHeight >> 1), 75);
            t.align = Graphics.LEFT;
        }
        if (paused) {
            // The menu labels are drawn on full redraws, so every frame is one while paused.
            GameCanvas.fullRedraw = true;
            g.setColor(0);
            g.fillRect(4, 80, GameCanvas.width - 8, 210);
            g.setColor(0x8A0000);
            g.drawRect(4, 80, GameCanvas.width - 9, 209);
            SequenceScreen.renderCurrent(g);
        }
        KeyInput.drawSoftKeys(g);
    }
}
