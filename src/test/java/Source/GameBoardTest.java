package Source;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Source.BlockEntity.Tetrominoe;

/**
 * Each game job through the real Notris frame, its board and the board's own key handling.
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

    private static int maxY(BlockEntity piece) {
        int max = piece.y(0);
        for (int i = 1; i < 4; i++) {
            max = Math.max(max, piece.y(i));
        }
        return max;
    }

    private void assertLanded(BlockEntity piece, int x, int y) {
        for (int i = 0; i < 4; i++) {
            int cell = (y - piece.y(i)) * 16 + x + piece.x(i);
            assertEquals(piece.getShape(), game.grid()[cell]);
        }
    }

    // Blocks the spawn on the top row, then lets a tick land the piece in play.
    private void endGame() {
        for (int column = 5; column < 13; column++) {
            game.grid()[23 * 16 + column] = Tetrominoe.LineShape;
        }
        game.set("trueY", maxY(game.piece()));
        game.tick();
    }

    private int pixel(int x, int y) {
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
        assertEquals(23, trueY() - game.piece().minY());
    }

    @Test
    void fullRowsClearTogetherAndTheScoreShows() {
        startPlay();
        Tetrominoe[] grid = game.grid();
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
        assertEquals(" 2", game.frame.getBar().getText());

        // The next tick spawns the next piece.
        assertEquals(Tetrominoe.NoShape, game.piece().getShape());
        game.tick();
        assertNotEquals(Tetrominoe.NoShape, game.piece().getShape());
    }

    @Test
    void blockedSpawnEndsTheGameAndSpaceStartsANewOne() {
        startPlay();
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
        game.stopTimer();
        assertFalse((Boolean) game.get("endScreen"));
        assertFalse(scorebar.isVisible());
        assertEquals(" 0", game.frame.getBar().getText());
        assertEquals(0, game.getInt("totalRemoved"));
        for (Tetrominoe cell : game.grid()) {
            assertEquals(Tetrominoe.NoShape, cell);
        }
        assertNotEquals(Tetrominoe.NoShape, game.piece().getShape());
    }
}
