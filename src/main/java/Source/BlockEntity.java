package Source;

/**
 * ~ BlockEntity ~
 * <p>
 * One piece of the game: its shape and the offsets of its four squares from the piece's origin,
 * in cells, with y growing downward on screen.
 * </p>
 */

public class BlockEntity {

    /**
     * NoShape is the empty cell. The seven pieces follow in the order of the start screen's
     * samples, so an ordinal picks the same colour as the sample's case number.
     */
    public enum Tetrominoe {
        NoShape, ZShape, SShape, LineShape, TShape, SquareShape, LShape, JShape
    }

    /**
     * The offsets of each shape by ordinal, taken from its start screen sample relative to the
     * sample's first square.
     */
    private static final int[][][] SHAPE_COORDS = {
            {{0, 0}, {0, 0}, {0, 0}, {0, 0}},     // No Shape
            {{0, 0}, {0, 1}, {-1, 1}, {-1, 2}},   // Z Shape
            {{0, 0}, {1, 0}, {-1, 1}, {0, 1}},    // S Shape
            {{0, 0}, {0, 1}, {0, 2}, {0, 3}},     // Line Shape
            {{0, 0}, {0, 1}, {1, 1}, {-1, 1}},    // T Shape
            {{0, 0}, {1, 0}, {0, 1}, {1, 1}},     // Square Shape
            {{0, 0}, {1, 0}, {1, 1}, {1, 2}},     // L Shape
            {{0, 0}, {-1, 0}, {-1, 1}, {-1, 2}}   // J Shape
    };

    private Tetrominoe pieceShape;
    private final int[][] coords = new int[4][2];

    public BlockEntity() {
        setShape(Tetrominoe.NoShape);
    }

    public void setShape(Tetrominoe shape) {
        for (int i = 0; i < 4; i++) {
            coords[i][0] = SHAPE_COORDS[shape.ordinal()][i][0];
            coords[i][1] = SHAPE_COORDS[shape.ordinal()][i][1];
        }
        pieceShape = shape;
    }

    public Tetrominoe getShape() {
        return pieceShape;
    }

    // Picks one of the seven pieces, never NoShape
    public void setRandomShape() {
        int rand = (int) Math.floor(Math.random() * 7) + 1;
        setShape(Tetrominoe.values()[rand]);
    }

    public int x(int index) {
        return coords[index][0];
    }

    public int y(int index) {
        return coords[index][1];
    }

    public int minY() {
        int min = coords[0][1];
        for (int i = 1; i < 4; i++) {
            min = Math.min(min, coords[i][1]);
        }
        return min;
    }

    // Counterclockwise as seen on screen
    public BlockEntity rotateLeft() {
        return turned(-1);
    }

    // Clockwise as seen on screen
    public BlockEntity rotateRight() {
        return turned(1);
    }

    /**
     * Returns a copy turned a quarter about the origin and leaves this piece unchanged. With y
     * downward, a clockwise turn (sign 1) takes (x, y) to (-y, x). The square does not turn.
     */
    private BlockEntity turned(int sign) {
        BlockEntity result = new BlockEntity();
        result.pieceShape = pieceShape;
        for (int i = 0; i < 4; i++) {
            if (pieceShape == Tetrominoe.SquareShape) {
                result.coords[i][0] = x(i);
                result.coords[i][1] = y(i);
            } else {
                result.coords[i][0] = -sign * y(i);
                result.coords[i][1] = sign * x(i);
            }
        }
        return result;
    }
}
