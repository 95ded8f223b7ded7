/*
 * Checks how BlockEntity turns a piece, finds its top square and picks a random shape. cells
 * flattens a piece's four offsets into x, y pairs so that whole pieces compare with one array
 * assertion. of builds a piece of one shape; BoardDriver and GameBoardTest reuse both helpers.
 */
package Source;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BlockEntityTest {

    /**
     * The order is x0, y0, x1, y1 and so on, so two arrays match only when each square index holds
     * the same offset, not merely the same set of cells.
     */
    static int[] cells(BlockEntity piece) {
        int[] cells = new int[8];
        for (int i = 0; i < 4; i++) {
            cells[2 * i] = piece.x(i);
            cells[2 * i + 1] = piece.y(i);
        }
        return cells;
    }

    static BlockEntity of(BlockEntity.Tetrominoe shape) {
        BlockEntity piece = new BlockEntity();
        piece.setShape(shape);
        return piece;
    }

    @Test
    void turnsAsSeenOnScreenAndLeavesTheOriginal() {
        // The T's nub points up: square 0 sits above the bar's middle, square 1.
        BlockEntity t = of(BlockEntity.Tetrominoe.TShape);
        BlockEntity left = t.rotateLeft();
        BlockEntity right = t.rotateRight();

        // Counterclockwise the nub points left, clockwise it points right; y grows downward.
        assertEquals(left.y(1), left.y(0));
        // T offsets are (0,0), (0,1), (1,1), (-1,1). Left, with sign -1, takes (x, y) to (y, -x),
        // so square 1 goes to (1,0) and x(1) - 1 = 0 = x(0); right takes square 1 to (-1,0), so
        // x(1) + 1 = 0.
        assertEquals(left.x(1) - 1, left.x(0));
        assertEquals(right.y(1), right.y(0));
        assertEquals(right.x(1) + 1, right.x(0));
        assertEquals(BlockEntity.Tetrominoe.TShape, left.getShape());

        // Both turns return new pieces, so the original T still holds its table offsets.
        assertArrayEquals(new int[] {0, 0, 0, 1, 1, 1, -1, 1}, cells(t));
        assertArrayEquals(cells(t), cells(left.rotateRight()));

        BlockEntity square = of(BlockEntity.Tetrominoe.SquareShape);
        // The square copies its offsets unturned, so either turn gives back the same array.
        assertArrayEquals(cells(square), cells(square.rotateLeft()));
        assertArrayEquals(cells(square), cells(square.rotateRight()));
    }

    @Test
    void minYIsTheTopSquare() {
        BlockEntity line = of(BlockEntity.Tetrominoe.LineShape);
        assertEquals(0, line.minY());
        // Turning right twice takes the line's (0,k) to (-k,0) and then to (0,-k), so the lowest y
        // is -3.
        assertEquals(-3, line.rotateRight().rotateRight().minY());
    }

    @Test
    void randomShapeIsOneOfTheSevenPieces() {
        BlockEntity piece = new BlockEntity();
        Set<BlockEntity.Tetrominoe> seen = EnumSet.noneOf(BlockEntity.Tetrominoe.class);
        // With 500 draws, the chance of missing any one of the seven is (6/7)^500, far too small
        // to make the test flaky.
        for (int i = 0; i < 500; i++) {
            piece.setRandomShape();
            seen.add(piece.getShape());
        }
        // Set equality means every one of the seven pieces came up and NoShape never did.
        assertEquals(EnumSet.complementOf(EnumSet.of(BlockEntity.Tetrominoe.NoShape)), seen);
    }
}
