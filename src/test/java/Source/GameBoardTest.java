/*
 * Plays the game end to end through a real frame, its board and the board's own key handling. Each
 * test opens a fresh BoardDriver whose timer is already stopped. Pieces therefore move only
 * through explicit ticks, timer task runs and key presses, and close stops the timer and disposes
 * the frame afterwards. Grid cells are indexed as row * 16 + column. The tests expect gameState to
 * be 1 before any key, 2 once play starts and 3 on the debug screen.
 */
package Source;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Source.BlockEntity.Tetrominoe;

/**
 * Plays the game through the real Notris frame, its board and the board's own key handling.
 * The board is 16 cells wide and 24 high, with row 0 at the bottom.
 */
class GameBoardTest {
    private BoardDriver game;

    @BeforeEach
    void open() {
        game = new BoardDriver();
    }

    @AfterEach
    void close() {
        game.close();
    }

    private void startPlay() {
        game.key(KeyEvent.VK_A, 'a');
    }

    private int trueX() {
        return game.getInt("trueX");
    }

    private int trueY() {
        return game.getInt("trueY");
    }

    /**
     * The largest y offset is the lowest square. A square sits on board row trueY - y, so setting
     * trueY to this value puts the piece's bottom on row 0.
     */
    private static int maxY(BlockEntity piece) {
        int max = piece.y(0);
        for (int i = 1; i < 4; i++) {
            max = Math.max(max, piece.y(i));
        }
        return max;
    }

    private void assertLanded(BlockEntity piece, int x, int y) {
        for (int i = 0; i < 4; i++) {
            // For example, a T at x 8 and y 1 puts square 1, at offset (0,1), on row 0, column 8,
            // which is cell 8.
            int cell = (y - piece.y(i)) * 16 + x + piece.x(i);
            assertEquals(piece.getShape(), game.grid()[cell]);
        }
    }

    private void assertBoardEmpty() {
        for (Tetrominoe cell : game.grid()) {
            assertEquals(Tetrominoe.NoShape, cell);
        }
    }

    private void blockSpawn() {
        // Fills columns 5 to 12 of the top row, cells 373 to 380, so a piece spawning there
        // overlaps filled cells.
        for (int column = 5; column < 13; column++) {
            game.grid()[23 * 16 + column] = Tetrominoe.LineShape;
        }
    }

    // Blocks the spawn on the top row, then lets a tick land the piece in play.
    private void endGame() {
        // With its bottom on row 0, the piece cannot fall, so the tick lands it and the next piece
        // meets the blocked top row.
        blockSpawn();
        game.set("trueY", maxY(game.piece()));
        game.tick();
    }

    private int pixel(int x, int y) {
        // Paints into an offscreen 1000 by 800 image, so no visible window has to be drawn before
        // a pixel is read.
        BufferedImage image = new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        game.board.paintComponent(g);
        g.dispose();
        return image.getRGB(x, y);
    }

    @Test
    void anyKeyStartsPlayWithAPieceOnTheTopRow() {
        assertEquals(1, game.getInt("gameState"));
        startPlay();
        assertEquals(2, game.getInt("gameState"));
        assertNotEquals(Tetrominoe.NoShape, game.piece().getShape());
        // A new piece spawns with its top square on row 23, the top row.
        assertEquals(23, trueY() - game.piece().minY());
    }

    @Test
    void tickFallsThenLandsAndTakesTheNextPiece() throws Exception {
        startPlay();
        int y = trueY();
        game.tick();
        assertEquals(y - 1, trueY());

        // A timer tick waits for the event thread to finish handling a key.
        int[] during = new int[1];
        // during[0] is read inside the same event-thread task. It still shows y - 1, so the
        // timer's move is queued behind that task and runs only when flush drains the queue.
        EventQueue.invokeAndWait(() -> {
            game.timerTask().run();
            during[0] = trueY();
        });
        game.flush();
        assertEquals(y - 1, during[0]);
        assertEquals(y - 2, trueY());

        BlockEntity piece = game.piece();
        // Index 1 is the queued next piece; after landing, the board takes this same object as
        // current.
        BlockEntity next = ((BlockEntity[]) game.get("pieceArray"))[1];
        int x = trueX();
        game.set("trueY", maxY(piece));
        game.tick();
        assertLanded(piece, x, maxY(piece));
        assertSame(next, game.piece());
    }

    @Test
    void arrowsMoveOneColumnUntilAWallOrABlock() {
        startPlay();
        game.play(Tetrominoe.TShape);
        int x = trueX();
        game.key(KeyEvent.VK_LEFT);
        assertEquals(x - 1, trueX());
        game.key(KeyEvent.VK_RIGHT);
        assertEquals(x, trueX());

        // The T spans columns trueX - 1 to trueX + 1.
        for (int i = 0; i < 16; i++) {
            game.key(KeyEvent.VK_LEFT);
        }
        assertEquals(1, trueX());
        // A full column 3 is where the T's right square, now in column 2, would go on a move
        // right, so trueX stays at 1.
        for (int row = 0; row < 24; row++) {
            game.grid()[row * 16 + 3] = Tetrominoe.ZShape;
        }
        game.key(KeyEvent.VK_RIGHT);
        assertEquals(1, trueX());
    }

    @Test
    void upTurnsCounterclockwiseDownClockwiseUnlessItDoesNotFit() {
        startPlay();
        game.play(Tetrominoe.TShape);
        // Row 10 keeps the turned T clear of the floor and the top.
        game.set("trueY", 10);
        BlockEntity t = game.piece();
        game.key(KeyEvent.VK_UP);
        assertArrayEquals(BlockEntityTest.cells(t.rotateLeft()), BlockEntityTest.cells(game.piece()));
        // The first Down undoes the Up, and the second turns the spawn T clockwise.
        game.key(KeyEvent.VK_DOWN);
        game.key(KeyEvent.VK_DOWN);
        assertArrayEquals(BlockEntityTest.cells(t.rotateRight()), BlockEntityTest.cells(game.piece()));

        // Clockwise, a line on the left wall would lie across the wall.
        game.play(Tetrominoe.LineShape);
        // Clockwise, the line's (0,k) becomes (-k,0), so at trueX 0 its squares would fall in
        // columns -3 to 0. The turn is refused and the very same piece object stays.
        game.set("trueX", 0);
        BlockEntity line = game.piece();
        game.key(KeyEvent.VK_DOWN);
        assertSame(line, game.piece());
        assertEquals(0, trueX());
    }

    @Test
    void spaceDropsAndLandsWhileDMovesOneRow() {
        startPlay();
        int y = trueY();
        game.key(KeyEvent.VK_D, 'd');
        assertEquals(y - 1, trueY());

        BlockEntity piece = game.piece();
        int x = trueX();
        game.key(KeyEvent.VK_SPACE, ' ');
        assertLanded(piece, x, maxY(piece));
        // Unlike the row-clear case below, a Space drop that clears nothing spawns the next piece
        // straight away.
        assertEquals(23, trueY() - game.piece().minY());
    }

    @Test
    void fullRowsClearTogetherAndTheScoreShows() {
        startPlay();
        Tetrominoe[] grid = game.grid();
        // Cells 0 to 31 fill rows 0 and 1, and one Z marks column 0 of row 2 to show where that
        // row ends up.
        for (int cell = 0; cell < 32; cell++) {
            grid[cell] = Tetrominoe.LineShape;
        }
        grid[2 * 16] = Tetrominoe.ZShape;
        game.key(KeyEvent.VK_SPACE, ' ');

        // Rows 0 and 1 went, and row 2 came down to row 0.
        assertEquals(Tetrominoe.ZShape, grid[0]);
        assertEquals(Tetrominoe.NoShape, grid[1]);
        assertEquals(Tetrominoe.NoShape, grid[2 * 16]);
        assertEquals(2, game.getInt("totalRemoved"));
        // The score bar holds the number of cleared rows after a leading space.
        assertEquals(" 2", game.frame.getBar().getText());

        // The next tick spawns the next piece.
        assertEquals(Tetrominoe.NoShape, game.piece().getShape());
        game.tick();
        assertNotEquals(Tetrominoe.NoShape, game.piece().getShape());
    }

    @Test
    void pFreezesTicksAndArrowsUntilPressedAgain() {
        startPlay();
        int x = trueX();
        int y = trueY();
        game.key(KeyEvent.VK_P, 'p');
        game.tick();
        game.key(KeyEvent.VK_LEFT);
        assertEquals(x, trueX());
        assertEquals(y, trueY());

        game.key(KeyEvent.VK_P, 'p');
        game.tick();
        assertEquals(y - 1, trueY());
    }

    @Test
    void blockedSpawnEndsTheGameAndSpaceStartsANewOne() {
        startPlay();
        // Sets the count and its label together, so the end screen has a known score of 5 to show.
        game.set("totalRemoved", 5);
        game.frame.getBar().setText(" 5");
        endGame();

        JLabel scorebar = game.frame.getScoreBar();
        assertTrue((Boolean) game.get("endScreen"));
        assertTrue(scorebar.isVisible());
        assertTrue(scorebar.getText().contains("5"));
        int x = trueX();
        game.key(KeyEvent.VK_LEFT);
        assertEquals(x, trueX());

        game.key(KeyEvent.VK_SPACE, ' ');
        // Cancels whatever timer the board holds after the restart, so no tick runs during the
        // checks that follow.
        game.stopTimer();
        assertFalse((Boolean) game.get("endScreen"));
        assertFalse(scorebar.isVisible());
        assertEquals(" 0", game.frame.getBar().getText());
        assertEquals(0, game.getInt("totalRemoved"));
        assertBoardEmpty();
        assertNotEquals(Tetrominoe.NoShape, game.piece().getShape());

        // When a Space drop ends the game, the game-over screen stays until the next Space.
        blockSpawn();
        game.key(KeyEvent.VK_SPACE, ' ');
        assertTrue((Boolean) game.get("endScreen"));
        assertTrue(scorebar.isVisible());
        game.key(KeyEvent.VK_SPACE, ' ');
        game.stopTimer();
        assertFalse(scorebar.isVisible());
    }

    @Test
    void debugScreenTurnsOnChaosAndExpertModes() throws InterruptedException {
        game.key(KeyEvent.VK_BACK_QUOTE, '`');
        assertEquals(3, game.getInt("gameState"));
        game.key(KeyEvent.VK_1, '1');
        // Chaos mode acts only on a running, unpaused game.
        game.timerTicks();
        assertBoardEmpty();
        // Space goes back to the start screen, where the next key starts play.
        game.key(KeyEvent.VK_SPACE, ' ');
        assertEquals(1, game.getInt("gameState"));
        startPlay();
        assertEquals(2, game.getInt("gameState"));
        int x = trueX();
        game.key(KeyEvent.VK_LEFT);
        // With chaos on, Left is expected to move the piece one column to the right.
        assertEquals(x + 1, trueX());

        BlockEntity piece = game.piece();
        int row = trueY();
        game.key(KeyEvent.VK_P, 'p');
        // While paused, two hundred timer runs change neither the piece nor its row.
        game.timerTicks();
        assertSame(piece, game.piece());
        assertEquals(row, trueY());
        game.key(KeyEvent.VK_P, 'p');
        endGame();
        BlockEntity[] queue = ((BlockEntity[]) game.get("pieceArray")).clone();
        // After the game ends, timer runs leave the piece queue untouched.
        game.timerTicks();
        assertArrayEquals(queue, (BlockEntity[]) game.get("pieceArray"));

        // A second frame with its own board tests expert mode, so chaos from the first board does
        // not mix in.
        BoardDriver expert = new BoardDriver();
        try {
            expert.key(KeyEvent.VK_BACK_QUOTE, '`');
            expert.key(KeyEvent.VK_2, '2');
            expert.key(KeyEvent.VK_SPACE, ' ');
            expert.key(KeyEvent.VK_A, 'a');
            // Ticking every 100 ms, a piece falls about ten rows a second instead of three.
            int y = expert.getInt("trueY");
            Thread.sleep(1000);
            // Six rows is slack below the expected ten, yet still more than the normal speed could
            // give in one second.
            assertTrue(y - expert.getInt("trueY") >= 6);
        } finally {
            expert.close();
        }
    }

    @Test
    void everyScreenDraws() {
        int gray = Color.gray.getRGB();
        // Samples one pixel on the start screen and one in the board area during play, pause, game
        // over and the chaos debug screen.
        assertEquals(Color.lightGray.getRGB(), pixel(160, 160));
        startPlay();
        assertEquals(Color.black.getRGB(), pixel(362, 262));
        game.key(KeyEvent.VK_P, 'p');
        assertEquals(gray, pixel(362, 262));
        game.key(KeyEvent.VK_P, 'p');
        endGame();
        assertEquals(gray, pixel(362, 262));

        game.close();
        // A fresh driver starts on the start screen, where the backquote key opens the debug
        // screen.
        game = new BoardDriver();
        game.key(KeyEvent.VK_BACK_QUOTE, '`');
        game.key(KeyEvent.VK_1, '1');
        assertEquals(gray, pixel(362, 262));
    }
}
