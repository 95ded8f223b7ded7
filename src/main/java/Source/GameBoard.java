/*
 * Runs a falling-block game on a Swing panel: a 16 by 24 grid of Tetrominoe cells, a current piece
 * with its pivot at (trueX, trueY), and a queue of four upcoming pieces. A java.util.Timer fires
 * ScheduleTask, which hands each tick to the Swing event thread, where doGameCycle calls update to
 * either spawn a piece or move the current one down a row, while TAdapter's key handlers move,
 * rotate, drop, pause and switch screens. Every move goes through tryMove, which checks bounds and
 * collisions before committing the position. A piece that cannot move down is written into the
 * grid by pieceDropped, full rows are removed by removeFullLines, and newPiece shifts the queue
 * and ends the game when the spawn spot is blocked. paintComponent draws one of three screens
 * chosen by gameState from this shared state; start or resetGame must fill the queue before
 * newPiece reads it, and gameStarted gates both the tick and the keys.
 */
package Source;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * ~ GameBoard ~
 * <p>
 * A simple implementation of Tetris, has a very nice little menu
 * and a debug menu that has 2 experimental settings hidden.
 * </p>
 */

public class GameBoard extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Board size in cells; the grid array holds WIDTH * HEIGHT = 384 entries and each cell is
     * drawn 25 pixels square, so the board spans 400 by 600 pixels from (300, 100).
     */
    private final int WIDTH = 16;
    private final int HEIGHT = 24;
    /**
     * Tick period in milliseconds used instead of REFRESH_INTERVAL once expert mode is on, so
     * ticks come three times as often (100 against 300).
     */
    private final int DELAY = 100;
    private final int REFRESH_INTERVAL = 300;    // Speed of game

    /**
     * Drives the game ticks; fastTimer and resetGame replace it with a new Timer, because a
     * cancelled Timer cannot schedule further tasks.
     */
    private Timer timer;
    /**
     * Set by removeFullLines after clearing rows; it makes pieceDropped skip spawning so the next
     * update tick calls newPiece instead, leaving one tick with no piece in play.
     */
    private boolean blockFell = false;
    /**
     * Gates both the timer tick and keyPressed; newPiece clears it when the spawn spot is blocked,
     * which stops all movement at game over.
     */
    private boolean gameStarted = false;
    private boolean gamePaused = false;
    /**
     * Grid row index of the lowest row cleared in the latest removeFullLines pass, with 0 as the
     * bottom row.
     */
    private int lowestFullLine = 0;

    private boolean isFlashing = false;
    private boolean needsFlashing = false;

    /**
     * Number of rows cleared this game; it doubles as the score shown in the side panel and the
     * status bar.
     */
    private int totalRemoved = 0;
    /**
     * Pivot of the current piece in grid coordinates, where row 0 is the bottom; a cell of the
     * piece sits at column trueX + x(i) and row trueY - y(i).
     */
    private int trueX = 0;            // Used for update to determine where blocks land
    private int trueY = 0;
    private String endScore = "";

    /**
     * Piece in play; its shape is set to NoShape between a line clear and the next spawn and after
     * game over, which keyPressed and doDrawing both treat as no piece.
     */
    private BlockEntity currentPiece;
    /**
     * Queue of upcoming pieces: slot 0 becomes the current piece and slots 1 to 3 are shown in the
     * Next Piece panel.
     */
    private BlockEntity[] pieceArray = new BlockEntity[4];
    /**
     * Row-major grid with row 0 at the bottom: cell (x, y) is at index y * WIDTH + x and is read
     * through findShape.
     */
    private BlockEntity.Tetrominoe[] gameTetrominoeGrid;
    private Image img;
    /**
     * Labels taken from the Notris window; statusbar receives the running line count and scorebar
     * the final score at game over.
     */
    private JLabel statusbar;
    private JLabel scorebar;

    /**
     * True until the first key typed on the start screen picks the game screen; resetGame clears
     * it.
     */
    private boolean waitingForKeyPress = true;
    /**
     * Screen selector read by paintComponent and the key handlers; it holds one of the three
     * values below, or 0, for which paintComponent draws only the plain panel.
     */
    private int gameState = 0;
    private final int startScreen = 1;
    private final int gameScreen = 2;
    private final int debugScreen = 3;

    /**
     * Shows the game-over overlay; set by newPiece when a spawn fails and cleared by resetGame.
     */
    private boolean endScreen = false;
    private int gameStartCount = 0; //makes sure game loads correctly
    /**
     * Mirrors gamePaused and selects the pause overlay in paintComponent.
     */
    private boolean pausedScreen = false;

    // Debug menu cheat option global var
    private boolean flipMode = false;
    /**
     * Chaos mode lets the timer tick flip the controls, drop and rotate the piece at random;
     * expert mode, tracked by fasterTimer, only changes the tick period.
     */
    private boolean chaosMode = false;
    /**
     * Random accumulator for chaos mode: each tick adds 1 to 15 and its remainders choose which
     * chaos actions fire.
     */
    private int counter = 0;
    private boolean fasterTimer = false;

    public GameBoard(Notris game) {
        initBoard(game);
    }

    /**
     * The grid must exist before clearBoard runs; the timer starts here, but until gameStarted
     * becomes true its tick only advances counter.
     */
    private void initBoard(Notris game) {
        setFocusable(true);
        statusbar = game.getBar();
        scorebar = game.getScoreBar();

        timer = new Timer();
        timer.scheduleAtFixedRate(new ScheduleTask(), 100, REFRESH_INTERVAL);

        currentPiece = new BlockEntity();
        gameTetrominoeGrid = new BlockEntity.Tetrominoe[WIDTH * HEIGHT];

        // Loads provided background image
        URL url = getClass().getResource("image.jpg");
        // getImage returns at once and the pixels load later; the game screen repaints on every
        // tick, so the background appears once loading finishes.
        img = getToolkit().getImage(url);

        addKeyListener(new TAdapter());
        gameState = startScreen;

        // Fills every cell with NoShape; left as allocated, every cell would be null, which
        // tryMove compares unequal to NoShape and would treat as occupied.
        clearBoard();
    }

    /**
     * Looks up a cell by column x and row y counted from the bottom; for example (3, 2) reads
     * index 2 * 16 + 3 = 35. Callers keep x in 0..15 and y in 0..23, since an out-of-range pair
     * reads a wrong cell or throws.
     */
    private BlockEntity.Tetrominoe findShape(int x, int y) {
        return gameTetrominoeGrid[(y * WIDTH) + x];
    }

    /**
     * Begins a game: the grid is cleared and all four queue slots get random pieces before
     * newPiece takes slot 0. gameStartCount is reset to 0 so that first newPiece uses slot 0 as
     * filled here rather than shifting the queue.
     */
    public void start() {
        gameStarted = true;
        gameStartCount = 0;
        clearBoard();

        // Fills piece array with random pieces
        for (int i = 0; i < pieceArray.length; i++) {
            System.out.println(i);
            pieceArray[i] = new BlockEntity();
            pieceArray[i].setRandomShape();
            System.out.println("after " + pieceArray[i].getShape());
        }
        newPiece();
    }

    /**
     * Does nothing before a game has started or after game over, since gameStarted is false then;
     * otherwise it flips the pause flag and the overlay flag together.
     */
    private void pause() {
        if (!gameStarted) {
            return;
        }

        gamePaused = !gamePaused;
        if (gamePaused) {
            pausedScreen = true;
        } else {
            pausedScreen = false;
        }
    }

    /**
     * Draws the locked cells, then the current piece on top. Grid row y is drawn on screen row
     * HEIGHT - y - 1, so row 0 lands at pixel y 100 + 23 * 25 = 675 and row 23 at 100.
     */
    private void doDrawing(Graphics g) {
        // Makes current blocks on board appear
        int boardTop = 100;

        BlockEntity.Tetrominoe shape;

        for (int i = 0; i < HEIGHT; ++i) {
            for (int j = 0; j < WIDTH; ++j) {
                shape = findShape(j, HEIGHT - i - 1);

                // Used to "inverse" y coordinate, so that it starts at 0 from top of board
                if (shape != BlockEntity.Tetrominoe.NoShape) {
                    drawSquare(g, 300 + j * 25, boardTop + i * 25, shape);
                }
            }
        }

        // The piece's cells use the same conversion: a cell with y(i) = 1 and trueY = 20 is on
        // grid row 19 and is drawn at 100 + (24 - 19 - 1) * 25 = 200.
        if (currentPiece.getShape() != BlockEntity.Tetrominoe.NoShape) {
            for (int i = 0; i < 4; i++) {
                int x = trueX + currentPiece.x(i);
                int y = trueY - currentPiece.y(i);

                drawSquare(g, 300 + x * 25, boardTop
                        + (HEIGHT - y - 1) * 25, currentPiece.getShape());
            }
        }
    }

    /**
     * Chooses what to draw purely from gameState and the flags, so every change of screen or
     * overlay only needs a repaint. Text is centred on a 1000-pixel-wide panel by (1000 - width) /
     * 2; a 400-pixel string gets x = 300.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (gameState == startScreen) {
            g.setFont(new Font("TimesRoman", Font.BOLD, 72));
            // Draws the tiled background and coloured ring first; the light grey panel then covers
            // exactly the ring's open centre, 150 to 850 across and 150 to 650 down.
            drawSquareBorder(g);

            g.setColor(Color.lightGray);
            g.fillRect(150, 150, 700, 500);

            g.setColor(Color.black);
            g.drawRect(150, 150, 700, 500);

            // The black copies use (1000 - w) / 2 and a baseline 2 pixels lower than the white
            // copies' (1003 - w) / 2, which puts the shadow about 1.5 pixels left of and 2 pixels
            // below the white text.
            String titleLine1 = "| ~ NOTRIS ~ |";
            String titleLine2 = "It isn't T*tris!";

            // Creates shadow of text
            g.drawString(titleLine1,
                    (1000 - g.getFontMetrics().stringWidth(titleLine1)) / 2
                    ,302);

            g.drawString(titleLine2,
                    (1000 - g.getFontMetrics().stringWidth(titleLine2)) / 2
                    ,392);

            g.setFont(new Font("TimesRoman", Font.BOLD, 52));
            g.drawString("Press Any Key To Begin!",
                    (1000 - g.getFontMetrics().stringWidth("Press Any Key To Begin!")) / 2
                    ,600);

            // Draws real text
            g.setColor(Color.white);
            g.setFont(new Font("TimesRoman", Font.BOLD, 72));
            g.drawString(titleLine1,
                    (1003 - g.getFontMetrics().stringWidth(titleLine1)) / 2
                    ,300);

            g.drawString(titleLine2,
                    (1003 - g.getFontMetrics().stringWidth(titleLine2)) / 2
                    ,390);

            // Draws a row of sample pieces
            g.setColor(Color.black);
            drawBlockTopLayer(g);
        } else if (gameState == gameScreen) {
            // Draws in game layout
            g.drawImage(img, 0, 0, 1000, 800, null);
            // The title uses the same two-pass shadow: black at baseline 62 first, then white at
            // 60 over it.
            g.setFont(new Font("TimesRoman", Font.BOLD, 48));

            g.setColor(Color.black);
            String titleLine1 = "| ~ NOTRIS ~ |";
            g.drawString(titleLine1,
                    (1003 - g.getFontMetrics().stringWidth(titleLine1)) / 2,
                    62);

            g.setColor(Color.white);
            g.fillRect(300, 100, WIDTH * 25, HEIGHT * 25);
            g.drawString(titleLine1,
                    (1000 - g.getFontMetrics().stringWidth(titleLine1)) / 2,
                    60);

            g.setColor(Color.black);

            // Only one mode label is shown: the combined label when both chaos and expert modes
            // are on, tested first so the single-mode branches cannot replace it.
            if (chaosMode && fasterTimer) {
                g.setFont(new Font("TimesRoman", Font.BOLD, 20));
                g.setColor(Color.white);
                g.drawString("Chaotic Expert Mode: ON",
                        (1000 - g.getFontMetrics().stringWidth("Chaotic Expert Mode: ON")) / 2,
                        80);

            } else if (chaosMode) {
                g.setFont(new Font("TimesRoman", Font.BOLD, 20));
                        g.setColor(Color.white);
                        g.drawString("Chaos Mode: ON",
                                (1000 - g.getFontMetrics().stringWidth("Chaos Mode: ON")) / 2,
                                80);

            } else if (fasterTimer) {
                g.setFont(new Font("TimesRoman", Font.BOLD, 20));
                g.setColor(Color.white);
                g.drawString("Expert Mode: ON",
                        (1000 - g.getFontMetrics().stringWidth("Expert Mode: ON")) / 2,
                        80);
            }

            g.setColor(Color.black);
            // The board area is filled black and later overlaid with white grid lines and the
            // pieces, so empty cells show as black squares.
            g.fillRect(300, 100, WIDTH * 25, HEIGHT * 25);

            // Draw Side Panels
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 24));
            // Three rounded panels: Next Piece on the right, the score at top left and the
            // controls below it; their borders are drawn after the text, in white.
            g.fillRoundRect(720, 100, 250, 500, 30, 30);
            g.fillRoundRect(30, 102, 250, 60, 30, 30);
            g.fillRoundRect(30, 175, 250, 475, 30, 30);

            // Add Score and Control Text
            g.setColor(Color.white);
            g.drawString("Score: " + totalRemoved, 50, 140);
            g.drawString("Controls: ", 50, 215);
            g.drawString("Next Piece:", 740, 142);

            // Draw Side Panel Borders
            g.drawRoundRect(720, 100, 250, 500, 30, 30);
            g.drawRoundRect(30, 102, 250, 60, 30, 30);
            g.drawRoundRect(30, 175, 250, 475, 30, 30);

            // Draw Control Key Visuals
            g.drawRoundRect(50, 250, 40, 40, 15, 15);
            g.drawRoundRect(50, 300, 40, 40, 15, 15);
            g.drawRoundRect(50, 360, 40, 40, 15, 15);
            g.drawRoundRect(100, 360, 40, 40, 15, 15);
            g.drawRoundRect(50, 420, 90, 40, 15, 15);
            g.drawRoundRect(50, 480, 40, 40, 15, 15);
            g.drawRoundRect(50, 530, 40, 40, 15, 15);
            g.drawRoundRect(50, 580, 40, 40, 15, 15);

            g.setColor(Color.lightGray);

            g.fillRoundRect(50, 250, 40, 40, 15, 15);
            g.fillRoundRect(50, 300, 40, 40, 15, 15);
            g.fillRoundRect(50, 360, 40, 40, 15, 15);
            g.fillRoundRect(100, 360, 40, 40, 15, 15);
            g.fillRoundRect(50, 420, 90, 40, 15, 15);
            g.fillRoundRect(50, 480, 40, 40, 15, 15);
            g.fillRoundRect(50, 530, 40, 40, 15, 15);
            g.fillRoundRect(50, 580, 40, 40, 15, 15);

            g.setColor(Color.black);
            g.setFont(new Font("TimesRoman", Font.BOLD, 30));

            // Adds Arrow Graphics to Keys
            g.drawString("↑", 60, 278);
            g.drawString("↓", 62, 330);
            g.drawString("←", 50, 390);
            g.drawString("→", 110, 390);

            // Adds key labels
            g.drawString("Space", 60, 450);
            g.drawString("P", 55, 510);
            g.drawString("D", 55, 562);
            g.setFont(new Font("TimesRoman", Font.BOLD, 24));
            g.drawString("Esc", 50, 610);

            g.setColor(Color.white);
            g.setFont(new Font("TimesRoman", Font.BOLD, 18));

            // Adds control label text
            g.drawString("- Rotate piece", 100, 268);
            g.drawString("counterclockwise", 100, 286);

            g.drawString("- Rotate piece", 100, 320);
            g.drawString("clockwise", 100, 338);

            g.drawString("- Move piece", 150, 380);
            g.drawString("left/right", 150, 398);

            g.drawString("- Drop piece", 150, 445);

            g.drawString("- Toggle pausing game", 96, 505);

            g.drawString("- Soft-drop piece", 100, 555);

            g.drawString("- Exit game", 100, 610);


            // Draw grid cells to help user see board coordinates
            for (int i = 0; i < HEIGHT; ++i) {
                for (int j = 0; j < WIDTH; ++j) {
                    g.drawRect(300 + (j * 25), 100 + (i * 25), 25, 25);
                }
            }

            // Overlay order: locked cells and piece, then the row flash, then the preview, then
            // the game-over or pause box last so it sits above the board.
            doDrawing(g);
            flashPieces(g);
            drawNextPiece(g);

            // Attractive end game graphics
            if (endScreen) {
                // Game-over box: two nested rounded boxes with the same shadow-then-white text,
                // telling the player that Space restarts, which keyTyped handles.
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 22));
                g.setColor(Color.gray);
                g.fillRoundRect(350, 250, 300, 200, 30, 30);

                g.setColor(Color.lightGray);
                g.fillRoundRect(375, 275, 250, 150, 30, 30);

                g.setColor(Color.black);
                g.drawRoundRect(350, 250, 300, 200, 30, 30);

                g.drawRoundRect(375, 275, 250, 150, 30, 30);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 35));

                g.drawString("Game Over.",
                        (1002 - g.getFontMetrics().stringWidth("Game Over.")) / 2,
                        337);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));

                g.drawString("Press The Space",
                        (1002 - g.getFontMetrics().stringWidth("Press The Space")) / 2,
                        377);

                g.drawString("Bar To Play Again!",
                        (1002 - g.getFontMetrics().stringWidth("Bar To Play Again!")) / 2,
                        402);

                g.setColor(Color.white);
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 35));

                g.drawString("Game Over.",
                        (1000 - g.getFontMetrics().stringWidth("Game Over.")) / 2,
                        335);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));

                g.drawString("Press The Space",
                        (1001 - g.getFontMetrics().stringWidth("Press The Space")) / 2,
                        375);

                g.drawString("Bar To Play Again!",
                        (1000 - g.getFontMetrics().stringWidth("Bar To Play Again!")) / 2,
                        400);
            }

            // The pause box reuses the game-over box's geometry and the same two-pass text.
            if (pausedScreen) {
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 22));
                g.setColor(Color.gray);
                g.fillRoundRect(350, 250, 300, 200, 30, 30);

                g.setColor(Color.lightGray);
                g.fillRoundRect(375, 275, 250, 150, 30, 30);

                g.setColor(Color.black);
                g.drawRoundRect(350, 250, 300, 200, 30, 30);

                g.drawRoundRect(375, 275, 250, 150, 30, 30);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 35));

                g.drawString("Game Paused!",
                        (1002 - g.getFontMetrics().stringWidth("Game Paused!")) / 2,
                        337);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));

                g.drawString("Press P",
                        (1002 - g.getFontMetrics().stringWidth("Press P")) / 2,
                        377);
                g.drawString("To Continue!",
                        (1002 - g.getFontMetrics().stringWidth("To Continue!")) / 2,
                        402);

                g.setColor(Color.white);
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 35));

                g.drawString("Game Paused!",
                        (1000 - g.getFontMetrics().stringWidth("Game Paused!")) / 2,
                        335);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));

                g.drawString("Press P",
                        (1001 - g.getFontMetrics().stringWidth("Press P")) / 2,
                        375);

                g.drawString("To Continue!",
                        (1000 - g.getFontMetrics().stringWidth("To Continue!")) / 2,
                        400);
            }

        } else if (gameState == debugScreen) {
            // Lists the two cheats, which keyTyped turns on with the keys 1 and 2; each enabled
            // cheat draws its confirmation box at the same spot, so with both on, the expert box,
            // drawn second, covers the chaos box.
            g.setFont(new Font("TimesRoman", Font.BOLD, 48));
            g.setColor(Color.black);

            String titleLine1 = "| ~ NOTRIS DEBUG ~ |";
            g.drawString(titleLine1,
                    (1003 - g.getFontMetrics().stringWidth(titleLine1)) / 2,
                    62);

            String titleLine2 = "Experimental Features! Warning, somewhat unstable builds!";
            g.setFont(new Font("TimesRoman", Font.BOLD, 22));
            g.drawString(titleLine2,
                    (1000 - g.getFontMetrics().stringWidth(titleLine2)) / 2,
                    200);

            String titleLine3 = "1) Chaos Mode -";
            g.drawString(titleLine3,
                    (1000 - g.getFontMetrics().stringWidth(titleLine3)) / 2,
                    250);

            String titleLine4 = "2) Expert Mode -";
            g.drawString(titleLine4,
                    (1000 - g.getFontMetrics().stringWidth(titleLine4)) / 2,
                    280);

            g.setFont(new Font("TimesRoman", Font.BOLD, 48));
            g.setColor(Color.white);

            g.drawString(titleLine1,
                    (1000 - g.getFontMetrics().stringWidth(titleLine1)) / 2,
                    60);

            if (chaosMode) {
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 22));
                g.setColor(Color.gray);
                g.fillRoundRect(350, 250, 300, 200, 30, 30);

                g.setColor(Color.lightGray);
                g.fillRoundRect(375, 275, 250, 150, 30, 30);

                g.setColor(Color.black);
                g.drawRoundRect(350, 250, 300, 200, 30, 30);

                g.drawRoundRect(375, 275, 250, 150, 30, 30);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 35));

                g.drawString("Cheat Active!",
                        (1002 - g.getFontMetrics().stringWidth("Cheat Active!")) / 2,
                        337);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));

                g.drawString("Arrow Flip",
                        (1002 - g.getFontMetrics().stringWidth("Arrow Flip")) / 2,
                        377);
                g.drawString("Mode Engaged!",
                        (1002 - g.getFontMetrics().stringWidth("Mode Engaged!")) / 2,
                        402);

                g.setColor(Color.white);
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 35));

                g.drawString("Cheat Active!",
                        (1000 - g.getFontMetrics().stringWidth("Cheat Active!")) / 2,
                        335);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));

                g.drawString("Arrow Flip",
                        (1000 - g.getFontMetrics().stringWidth("Arrow Flip")) / 2,
                        375);

                g.drawString("Mode Engaged!",
                        (1000 - g.getFontMetrics().stringWidth("Mode Engaged!")) / 2,
                        400);
            }

            if (fasterTimer) {
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 22));
                g.setColor(Color.gray);
                g.fillRoundRect(350, 250, 300, 200, 30, 30);

                g.setColor(Color.lightGray);
                g.fillRoundRect(375, 275, 250, 150, 30, 30);

                g.setColor(Color.black);
                g.drawRoundRect(350, 250, 300, 200, 30, 30);

                g.drawRoundRect(375, 275, 250, 150, 30, 30);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 35));

                g.drawString("Cheat Active!",
                        (1002 - g.getFontMetrics().stringWidth("Cheat Active!")) / 2,
                        337);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));

                g.drawString("Speed Expert",
                        (1002 - g.getFontMetrics().stringWidth("Speed Expert")) / 2,
                        377);
                g.drawString("Mode Engaged!",
                        (1002 - g.getFontMetrics().stringWidth("Mode Engaged!")) / 2,
                        402);

                g.setColor(Color.white);
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD | Font.ITALIC, 35));

                g.drawString("Cheat Active!",
                        (1000 - g.getFontMetrics().stringWidth("Cheat Active!")) / 2,
                        335);

                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 22));

                g.drawString("Speed Expert",
                        (1000 - g.getFontMetrics().stringWidth("Speed Expert")) / 2,
                        375);

                g.drawString("Mode Engaged!",
                        (1000 - g.getFontMetrics().stringWidth("Mode Engaged!")) / 2,
                        400);
            }
        }
    }

    /**
     * Draws all seven pieces in a row across the start screen, coloured by index 1 to 7 through
     * addBlock. For each square the piece's base position is set again and then offset, so offsets
     * never build up from one square to the next.
     */
    private void drawBlockTopLayer(Graphics g) {
        int x = 0;
        int y = 0;
        final int SIZE_MULTIPLIER = 25;

        /*
           1) Start with piece's first square X val, Y val is always 425

           2) Adjust X/Y to create piece

           3) Draw piece

           4) Update next iteration values and repeat for set length

           5) Each iteration "loop" is for 1 piece.
        */

        // Main loop for seperate pieces
        for (int i = 1; i < 8; i++) {

            // Loop for each square in each piece, 4 squares = each piece
            for (int j = 0; j < 4; j++) {

                // Main switch statement, each iteration is a new shape
                switch (i) {

                    // Z piece from base (225, 425): its squares land at (225, 425), (225, 450),
                    // (200, 450) and (200, 475).
                    case 1:    // Z Shape
                        x = SIZE_MULTIPLIER * 9;
                        y = SIZE_MULTIPLIER * 17;

                        if (j == 0) {    // Top square
                            x = SIZE_MULTIPLIER * 9;
                            y = SIZE_MULTIPLIER * 17;
                        } else if (j == 1) { // Below top square
                            y += SIZE_MULTIPLIER; // Y = Y + multiplier
                        } else if (j == 2) { // Left of that
                            x -= SIZE_MULTIPLIER; // X = X - multiplier
                            y += SIZE_MULTIPLIER; // Y = Y + multiplier
                        } else if (j == 3) { // Bottom square
                            x -= SIZE_MULTIPLIER; // X = X - multiplier
                            y += SIZE_MULTIPLIER * 2; // Y = Y + Multiplier * 2
                        }

                        break;

                    // Base x values run 225, 300, 400, 500, 600, 700 and 800, and the pieces'
                    // squares span 200 to 825 without overlapping.
                    case 2:    // S Shape
                        x = SIZE_MULTIPLIER * 12;
                        y = SIZE_MULTIPLIER * 17;

                        if (j == 1) {    // Top Right square
                            x += SIZE_MULTIPLIER; // X = X + multiplier
                        } else if (j == 2) { // Bottom Left
                            x -= SIZE_MULTIPLIER; // X = X - multiplier
                            y += SIZE_MULTIPLIER; // Y = Y + Multiplier
                        } else if (j == 3) { // Bottom Right
                            y += SIZE_MULTIPLIER; // Y = Y + Multiplier
                        }

                        break;

                    case 3:    // Line Shape
                        x = SIZE_MULTIPLIER * 16;
                        y = SIZE_MULTIPLIER * 17;

                        if (j == 1) {    // Second square down
                            y += SIZE_MULTIPLIER; // Y = Y + Multiplier
                        } else if (j == 2) { // Third square down
                            y += SIZE_MULTIPLIER * 2; // Y = Y + Multiplier * 2
                        } else if (j == 3) { // Bottom square
                            y += SIZE_MULTIPLIER * 3; // Y = Y + Multiplier * 3
                        }

                        break;

                    // T piece: one square on top at (500, 425) and three beneath it from (475,
                    // 450) to (525, 450).
                    case 4:    // T Shape
                        x = SIZE_MULTIPLIER * 20;
                        y = SIZE_MULTIPLIER * 17;

                        if (j == 1) {    // Bottom Middle Square
                            y += SIZE_MULTIPLIER; // Y = Y + Multiplier
                        } else if (j == 2) { // Bottom Right Square
                            y += SIZE_MULTIPLIER; // Y = Y + Multiplier
                            x += SIZE_MULTIPLIER; // X = X + Multiplier
                        } else if (j == 3) { // Bottom Left Square
                            y += SIZE_MULTIPLIER; // Y = Y + Multiplier
                            x -= SIZE_MULTIPLIER; // X = X - Multiplier
                        }

                        break;

                    case 5:    // Square Shape
                        x = SIZE_MULTIPLIER * 24;
                        y = SIZE_MULTIPLIER * 17;

                        if (j == 1) {    // Top Right
                            x += SIZE_MULTIPLIER; // X = X + Multiplier
                        } else if (j == 2) { // Bottom Left
                            y += SIZE_MULTIPLIER; // Y = Y + Multiplier
                        } else if (j == 3) { // Bottom Right
                            y += SIZE_MULTIPLIER; // Y = Y + Multiplier
                            x += SIZE_MULTIPLIER; // X = X + Multiplier
                        }
                        break;

                    case 6:    // L Shape
                        x = SIZE_MULTIPLIER * 28;
                        y = SIZE_MULTIPLIER * 17;

                        if (j == 1) {    // Top Right Square
                            x += SIZE_MULTIPLIER; // X = X + Multiplier
                        } else if (j == 2) { // Square below it
                            x += SIZE_MULTIPLIER; // X = X + Multiplier
                            y += SIZE_MULTIPLIER; // Y = Y + Multiplier
                        } else if (j == 3) { // Bottom Right Square
                            x += SIZE_MULTIPLIER; // X = X + Multiplier
                            y += SIZE_MULTIPLIER * 2; // Y = Y + Multiplier * 2
                        }

                        break;

                    case 7:    // J Shape
                        x = SIZE_MULTIPLIER * 32;
                        y = SIZE_MULTIPLIER * 17;

                        if (j == 1) {    // Top Left Square
                            x -= SIZE_MULTIPLIER; // X = X - Multiplier
                        } else if (j == 2) { // Square below it
                            x -= SIZE_MULTIPLIER; // X = X - Multiplier
                            y += SIZE_MULTIPLIER; // Y = Y + Multiplier
                        } else if (j == 3) { // Bottom Left Square
                            x -= SIZE_MULTIPLIER; // X = X - Multiplier
                            y += SIZE_MULTIPLIER * 2; // Y = Y + Multiplier * 2
                        }
                        break;

                    default:
                        break;
                }

                // Each square is drawn with i as its colour index, so a piece type always gets the
                // same colour in this row.
                addBlock(g, i, x, y);  // x/y are top left corner
            }
        }
    }

    // Just some fancy block adding
    private void addBlock(Graphics g, int index, int x, int y) {
        // Fills a 23-pixel square inset by one pixel and traces its 25-pixel outline in white, so
        // neighbouring blocks show a white seam. The index picks one of eight colours; only 1 to 7
        // are passed, so the black entry 0 is not used here.
        Color[] blockColorArray = {
                new Color(0, 0, 0),
                new Color(204, 102, 102),
                new Color(102, 204, 102),
                new Color(102, 102, 204),
                new Color(204, 204, 102),
                new Color(204, 102, 204),
                new Color(102, 204, 204),
                new Color(218, 170, 0)
        };

        g.setColor(blockColorArray[index]);
        g.fillRect(x + 1, y + 1, 23, 23);

        g.setColor(Color.white);
        g.drawLine(x, y + 24, x, y);
        g.drawLine(x, y, x + 24, y);
        g.drawLine(x + 1, y + 24, x + 24, y + 24);
        g.drawLine(x + 24, y + 24, x + 24, y + 1);
    }

    // Draws a tiled background with a two-coloured block border
    private void drawSquareBorder(Graphics g) {
        final Color[] blockColorArray = {
                new Color(0, 0, 0),
                new Color(204, 102, 102),
                new Color(102, 204, 102),
                new Color(102, 102, 204),
                new Color(204, 204, 102),
                new Color(204, 102, 204),
                new Color(102, 204, 204),
                new Color(218, 170, 0)
        };

        // flip changes sign on every drawn ring square. Full ring rows draw 32 squares and the
        // other rows draw 4, both even, so every row starts with flip = 1: even rows alternate
        // color1 and color2, and odd rows are all color2.
        int flip = 1;
        int x = 0;
        int y = 0;

        boolean shouldDrawSquare = true;

        // Creates two random color indexes that are not equal
        int rand = (int) Math.floor(Math.random() * 7) + 1;
        Color color1 = blockColorArray[rand];

        rand = (int) Math.floor(Math.random() * 7) + 1;
        Color color2 = blockColorArray[rand];

        // The array holds distinct Color objects, so comparing references here matches comparing
        // indexes; both picks are redrawn until they differ. Indexes run 1 to 7, never the black
        // entry 0, and they are drawn anew on each call, so each repaint may show a new pair.
        while (color1 == color2) {
            rand = (int) Math.floor(Math.random() * 7) + 1;
            color1 = blockColorArray[rand];

            rand = (int) Math.floor(Math.random() * 7) + 1;
            color2 = blockColorArray[rand];
        }

        // First pass covers the whole 1000 by 800 panel with 40 by 32 dark grey tiles.
        for (int i = 0; i < (800 / 25); i++) {
            for (int j = 0; j < (1000 / 25); j++) {

                x = j * 25;
                y = i * 25;

                shouldDrawSquare = true;

                g.setColor(Color.darkGray);

                g.fillRect(x + 1, y + 1, 23, 23);

                g.setColor(Color.white);
                g.drawLine(x, y + 24, x, y);
                g.drawLine(x, y, x + 24, y);
                g.drawLine(x + 1, y + 24, x + 24, y + 24);
                g.drawLine(x + 24, y + 24, x + 24, y + 1);
            }
        }

        // Second pass lays a ring 25 rows by 32 columns starting at (100, 100); squares in rows
        // 2..21 and columns 2..29 are skipped, leaving a border two squares thick around a 700 by
        // 500 opening.
        for (int i = 0; i < (600 / 25 + 1); i++) {
            for (int j = 0; j < (800 / 25); j++) {

                x = 100 + (j * 25);
                y = 100 + (i * 25);

                shouldDrawSquare = true;

                if (i > 1 && i < 22 && j > 1 && j < 30) {
                    shouldDrawSquare = false;
                }

                if (shouldDrawSquare) {
                    if (flip > 0) {
                        if (i % 2 != 0) {
                            g.setColor(color2);
                        } else {
                            g.setColor(color1);
                        }
                    } else {
                        g.setColor(color2);
                    }

                    flip = flip * -1;

                    g.fillRect(x + 1, y + 1, 23, 23);

                    g.setColor(Color.white);
                    g.drawLine(x, y + 24, x, y);
                    g.drawLine(x, y, x + 24, y);
                    g.drawLine(x + 1, y + 24, x + 24, y + 24);
                    g.drawLine(x + 24, y + 24, x + 24, y + 1);
                }
            }
        }
    }

    /**
     * Draws queue slots 1 to 3 in the Next Piece panel, 150 pixels apart: slot 1's origin is (800,
     * 200), slot 2's (800, 350) and slot 3's (800, 500), with each cell offset by 25 times its
     * x(j) and y(j).
     */
    private void drawNextPiece(Graphics g) {
        // Get next pieces
        for (int i = 1; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                int x = pieceArray[i].x(j);
                int y = pieceArray[i].y(j);

                // Shape and coords
                drawSquare(g, 800 + (x * 25), 150 * i + 25 * y + 50,
                        pieceArray[i].getShape());
            }
        }
    }

    private void flashPieces(Graphics g) {
        if (!needsFlashing) return; //no need to flash

        System.out.println("flash called");

        if (isFlashing) {
            System.out.println("isFlashing is true");
            for (int m = 0; m < WIDTH; ++m) {
                BlockEntity.Tetrominoe shape = findShape(m, HEIGHT - lowestFullLine - 1);
                System.out.println(shape);
                if (shape != BlockEntity.Tetrominoe.NoShape) {
                    System.out.println("block change to solid");
                    drawSquare(g, 300 + m * 25, (100) + lowestFullLine * 25, shape);
                }
                isFlashing = false;
            }
        } else if (!isFlashing) {
            System.out.println("isFlashing is false");
            for (int m = 0; m < WIDTH; ++m) {
                BlockEntity.Tetrominoe shape = findShape(m, HEIGHT - lowestFullLine - 1);
                System.out.println(shape);
                if (shape != BlockEntity.Tetrominoe.NoShape) {
                    System.out.println("block change to blank");
                    drawSquare(g, 300 + m * 25, (100) + lowestFullLine * 25, BlockEntity.Tetrominoe.NoShape);
                }
            }
            isFlashing = true;
        }
    }

    /**
     * Hard drop: tries each lower row in turn, and each successful tryMove moves the piece, so the
     * loop stops on the last free row and pieceDropped locks the piece there. With trueY 20, if
     * rows down to 18 are free and 17 is not, tryMove succeeds for 19 and 18, fails for 17, and
     * the piece locks at 18.
     */
    private void dropDown() {
        int calculatedY = trueY;
        // calculatedY is to help calculate the Y value where the piece should stop
        while (calculatedY > 0) { //while it hasn't hit bottom
            //   Try move calculating collisions
            if (!tryMove(currentPiece, trueX, calculatedY - 1)) {
                break;
            }
            --calculatedY;
        }

        pieceDropped();
    }

    /**
     * One step of gravity: if the row below is blocked the piece locks where it is; otherwise
     * tryMove has already moved it.
     */
    private void oneLineDown() {
        //Calcs for collision, drops piece
        if (!tryMove(currentPiece, trueX, trueY - 1)) {
            pieceDropped();
        }
    }

    private void clearBoard() {
        for (int i = 0; i < HEIGHT * WIDTH; ++i) {
            gameTetrominoeGrid[i] = BlockEntity.Tetrominoe.NoShape;
        }
    }

    /**
     * Writes the piece's four cells into the grid at its current position, which tryMove has
     * already checked, then clears full rows. The first lock sets gameStartCount to 1, which turns
     * on queue shifting in newPiece from then on.
     */
    private void pieceDropped() {
        if (gameStartCount == 0) {
            gameStartCount = 1;
        }

        for (int i = 0; i < 4; ++i) {
            int x = trueX + currentPiece.x(i);
            int y = trueY - currentPiece.y(i);
            gameTetrominoeGrid[(y * WIDTH) + x] = currentPiece.getShape();
        }

        removeFullLines();

        // When rows were cleared, removeFullLines has set blockFell and emptied the piece, and the
        // spawn waits for the next update tick.
        if (!blockFell) {
            newPiece();
        }
    }

    /**
     * Takes the next piece from the queue and places it at the spawn point. The shift runs only
     * once gameStartCount is 1, so the first piece after start or reset is slot 0 as filled there;
     * after that slots 1 to 3 move to 0 to 2 and slot 3 gets a new random piece.
     */
    private void newPiece() {
        // Shifts the queue of upcoming pieces and adds a new random one at the end
        if (gameStartCount != 0) {
            for (int i = 0; i < 4; i++) {

                if (i == 3) {
                    pieceArray[i] = new BlockEntity();
                    pieceArray[i].setRandomShape();
                } else {
                    pieceArray[i] = pieceArray[i + 1];
                }
            }
        }

        currentPiece = pieceArray[0];

        trueX = WIDTH / 2 + 1; //spawn column, just right of the middle
        trueY = HEIGHT - 1 + currentPiece.minY(); //spawn at the top row

        System.out.println("just before");
        // A spawn that collides or leaves the board ends the game: the piece becomes NoShape so
        // keys and drawing skip it, gameStarted stops the ticks, and the final score goes to
        // scorebar.
        if (!tryMove(currentPiece, trueX, trueY)) {
            System.out.println("trymove no work");
            currentPiece.setShape(BlockEntity.Tetrominoe.NoShape);
            endScreen = true;

            gameStarted = false;
            endScore = totalRemoved + "";
            scorebar.setText(" Final score: " + endScore);
            scorebar.setVisible(true);
            repaint();
        }
    }

    /**
     * Tests all four cells of the candidate piece at the candidate pivot and commits nothing
     * unless every cell lies inside columns 0..15 and rows 0..23 and is empty. Only on success do
     * currentPiece, trueX and trueY change, which is also how rotation works: the rotated piece
     * passed in replaces the current one. Example: pivot column 9 with a cell offset of -1 tests
     * column 8.
     */
    private boolean tryMove(BlockEntity newPiece, int newX, int newY) {
        for (int i = 0; i < 4; ++i) {
            int x = newX + newPiece.x(i);
            int y = newY - newPiece.y(i);

            // Core calcs for collision
            if (x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT) {
                return false;
            }
            if (findShape(x, y) != BlockEntity.Tetrominoe.NoShape) {
                return false;
            }
        }
        // Finally update current piece object for update of draw and  x/y variables
        currentPiece = newPiece;

        trueX = newX;
        trueY = newY;

        // Repaints on each successful move so key moves show at once rather than at the next tick.
        repaint();

        return true;
    }

    /**
     * Scans rows from the top down. When row i is full, every row above it shifts down one and the
     * top row empties; row i then holds the former row i + 1, already scanned and not full, so the
     * scan goes straight on to i - 1. With rows 3 and 5 full, row 5 is removed first, then row 3,
     * and the score rises by 2.
     */
    private void removeFullLines() {
        int numFullLines = 0;

        for (int i = HEIGHT - 1; i >= 0; --i) { //check rows from top down to bottom
            boolean lineIsFull = true;
            //this inner loop checks if row is full
            for (int j = 0; j < WIDTH; ++j) {
                if (findShape(j, i) == BlockEntity.Tetrominoe.NoShape) {
                    lineIsFull = false;
                    break;
                }
            }

            if (lineIsFull) {
                // Because of the scan order, lowestFullLine ends up holding the lowest full row
                // found in this pass.
                lowestFullLine = i;
                numFullLines++;
                for (int k = i; k < HEIGHT - 1; ++k) { //fill in line with the line above it
                    for (int j = 0; j < WIDTH; ++j) {
                        gameTetrominoeGrid[(k * WIDTH) + j] = findShape(j, k + 1);
                    }
                }//end of for movedown i
                // Nothing is above the top row, so it empties.
                for (int j = 0; j < WIDTH; ++j) {
                    gameTetrominoeGrid[((HEIGHT - 1) * WIDTH) + j] = BlockEntity.Tetrominoe.NoShape;
                }
            }//end of lineIsfull
        }

        // A clear empties the current piece and sets blockFell, so pieceDropped does not spawn and
        // update spawns on the next tick instead.
        if (numFullLines > 0) {
            totalRemoved += numFullLines;
            statusbar.setText(" " + totalRemoved);
            blockFell = true;
            currentPiece.setShape(BlockEntity.Tetrominoe.NoShape);
            //get new block to drop on next update

            repaint();
        }
    }

    /**
     * The colour is picked by the shape's ordinal, so the order of the Tetrominoe constants
     * selects the colour and the enum can have no more than eight constants. The square is drawn
     * like addBlock: a 23-pixel fill inside a white 25-pixel outline.
     */
    private void drawSquare(Graphics g, int x, int y, BlockEntity.Tetrominoe shape) {
        final Color[] blockColorArray = {
                new Color(0, 0, 0),
                new Color(204, 102, 102),
                new Color(102, 204, 102),
                new Color(102, 102, 204),
                new Color(204, 204, 102),
                new Color(204, 102, 204),
                new Color(102, 204, 204),
                new Color(218, 170, 0)
        };

        Color color = blockColorArray[shape.ordinal()];
        g.setColor(color);
        g.fillRect(x + 1, y + 1, 23, 23);

        g.setColor(Color.white);
        g.drawLine(x, y + 24, x, y);
        g.drawLine(x, y, x + 24, y);
        g.drawLine(x + 1, y + 24, x + 24, y + 24);
        g.drawLine(x + 24, y + 24, x + 24, y + 1);
    }

    /**
     * Runs once per tick on the event thread; game logic advances only on the game screen, but the
     * panel is repainted either way.
     */
    private void doGameCycle() {
        if (gameState == gameScreen) {
            update();
        }

        repaint();
    }

    /**
     * While paused nothing moves. A tick after a line clear only spawns the next piece, so the new
     * piece does not also fall on the tick it appears.
     */
    private void update() {
        if (gamePaused) {
            return;
        }

        if (blockFell) {
            blockFell = false;
            newPiece();
        } else {
            oneLineDown();
        }
    }

    /**
     * keyPressed moves the piece in play; keyTyped handles screen choice, restart, quit and the
     * debug cheats. For one Space keystroke keyPressed runs before keyTyped, which the endedByDrop
     * flag depends on.
     */
    private class TAdapter extends KeyAdapter {
        private int pressCount = 1;
        // Set when a Space drop ends the game, so that Space's typed event does not restart it.
        private boolean endedByDrop = false;

        @Override
        public void keyPressed(KeyEvent e) {
            // Keys are ignored before the game starts, at game over, and in the tick between a
            // line clear and the next spawn, while the piece is NoShape.
            if (!gameStarted || currentPiece.getShape() == BlockEntity.Tetrominoe.NoShape) {
                return;
            }

            // If game is started the piece can be moved
            int keycode = e.getKeyCode();

            // P is handled before the pause test so that it can also unpause.
            if (keycode == KeyEvent.VK_P) {
                if (gameState == gameScreen) {
                    pause();
                    repaint();   // Prints pause text if called
                }
                return;
            }

            if (gamePaused) { //if it's paused no navigation occurs
                return;
            }

            // Flip mode swaps each pair: Left and Right move the other way, and Up and Down swap
            // rotation direction. A move that tryMove rejects leaves the piece where it is.
            switch (keycode) {
                case KeyEvent.VK_LEFT:

                    if (flipMode) {
                        tryMove(currentPiece, trueX + 1, trueY);
                    } else {
                        tryMove(currentPiece, trueX - 1, trueY);
                    }

                    break;

                case KeyEvent.VK_RIGHT:
                    if (flipMode) {
                        tryMove(currentPiece, trueX - 1, trueY);
                    } else {
                        tryMove(currentPiece, trueX + 1, trueY);
                    }
                    break;

                case KeyEvent.VK_UP:
                    if (flipMode) {
                        tryMove(currentPiece.rotateRight(), trueX, trueY);
                    } else {
                        tryMove(currentPiece.rotateLeft(), trueX, trueY);
                    }
                    break;

                // rotate piece
                case KeyEvent.VK_DOWN:
                    if (flipMode) {
                        tryMove(currentPiece.rotateLeft(), trueX, trueY);
                    } else {
                        tryMove(currentPiece.rotateRight(), trueX, trueY);
                    }
                    break;

                case KeyEvent.VK_SPACE: //drop
                    if (gameState == gameScreen) {
                        dropDown();
                        // Records whether this drop ended the game, because keyTyped for the same
                        // Space keystroke comes next and would otherwise restart at once.
                        endedByDrop = endScreen;
                    } else if (gameState == debugScreen) {
                        gameState = startScreen;
                        repaint();
                    }

                    break;

                case KeyEvent.VK_D: // Soft-drop
                    if (gameState == gameScreen) {
                        // The same step as a gravity tick, so a blocked piece locks immediately.
                        oneLineDown();
                    }
                    break;
            }
        }

        /**
         * The first key typed on the start screen picks the screen and sets pressCount to 0;
         * choosing the game screen also clears waitingForKeyPress, so later keys skip this block.
         */
        @Override
        public void keyTyped(KeyEvent e) {
            // Checks for starting screen keypresses
            if (waitingForKeyPress) {
                if (gameState != debugScreen) {
                    if (pressCount == 1) {
                        // Backtick opens the debug screen, any other key starts the game
                        if (e.getKeyChar() == '`') {
                            System.out.println("Devug");
                            gameState = debugScreen;
                            pressCount = 0;
                        } else {
                            waitingForKeyPress = false;
                            System.out.println("oops");
                            gameState = gameScreen;
                            pressCount = 0;
                        }
                    } else {
                        pressCount++;
                    }
                }
            }
            // Quits game
            if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
                System.exit(0);
            }
            // Plays game again after game over
            if (e.getKeyChar() == ' ') {
                System.out.println("here");
                if (endScreen && !endedByDrop) {
                    System.out.println("called");
                    resetGame();
                }
                endedByDrop = false;
            }
            // Engages chaos mode
            if (e.getKeyChar() == '1' && gameState == debugScreen) {
                // Chaos mode starts with flip mode on; the timer tick then toggles flip mode at
                // random.
                flipMode = true;
                chaosMode = true;
                repaint();
            }
            // Engages expert mode
            if (e.getKeyChar() == '2' && gameState == debugScreen) {
                fastTimer();
                repaint();
            }
        }
        // Fully cancels and restarts timer under new full timer speed, called by expert mode engagement
        private void fastTimer() {
            // Cancelling discards the old Timer's scheduled task; a new Timer is needed because a
            // cancelled one refuses new tasks.
            timer.cancel();
            timer = new Timer();
            timer.scheduleAtFixedRate(new ScheduleTask(), 100, DELAY);
            fasterTimer = true;
            repaint();
        }

        /**
         * Returns every game field to its starting value, restarts the timer at the current speed,
         * refills the queue and spawns the first piece, as start does. gameStartCount is set to 0
         * before newPiece so slot 0 is used without shifting.
         */
        private void resetGame() {
            // Resets all fields back to initial state
            System.out.println("GAME OVER REPEAT CALLED");
            blockFell = false;
            gamePaused = false;
            lowestFullLine = 0;
            isFlashing = false;
            needsFlashing = false;
            totalRemoved = 0;
            trueX = 0;
            trueY = 0;
            endScore = "";
            // The labels are reset here because newPiece writes the final score into scorebar and
            // shows it at game over.
            statusbar.setText(" 0");
            scorebar.setVisible(false);
            waitingForKeyPress = false;
            // 0 matches no screen, so until gameState is set to gameScreen below, paintComponent
            // draws only the plain panel.
            gameState = 0;
            endScreen = false;
            counter = 0;
            // The expert speed is kept across restarts. chaosMode and flipMode are not reset here
            // either, so chaos mode carries over.
            if (fasterTimer) {
                timer.cancel();
                timer = new Timer();
                timer.scheduleAtFixedRate(new ScheduleTask(), 100, DELAY);
            } else {
                timer.cancel();
                timer = new Timer();
                timer.scheduleAtFixedRate(new ScheduleTask(), 100, REFRESH_INTERVAL);
            }
            // Re-fills piece array
            for (int i = 0; i < pieceArray.length; i++) {
                System.out.println(i);
                pieceArray[i] = new BlockEntity();
                pieceArray[i].setRandomShape();
                System.out.println("after " + pieceArray[i].getShape());
            }

            gameStarted = true;
            gameStartCount = 0;
            clearBoard();
            gameState = gameScreen;
            newPiece();
            repaint();
        }

    }

    /**
     * Tick task run on the Timer's own thread; each tick does its work later on the Swing event
     * thread.
     */
    private class ScheduleTask extends TimerTask {
        @Override
        public void run() {
            // The tick runs on the event thread, so it never interleaves with keys or painting.
            SwingUtilities.invokeLater(() -> {
                // counter advances by 1 to 15 on each tick, even outside chaos mode.
                counter += (int) Math.floor(Math.random() * 15) + 1;

                if (gameStarted) {
                    doGameCycle();
                }
                // Scheduled timer for chaos mode, ran based on counter. Like the keys, it acts
                // only on a running, unpaused game screen, and drops only a piece in play.
                if (chaosMode && gameStarted && !gamePaused && gameState == gameScreen) {
                    // Each test uses counter's current remainder and then may add a random amount,
                    // so one tick can fire several actions. Example: with counter 42 and every
                    // random add 0, 42 divides by 6, 7 and 3, so the tick flips the controls,
                    // hard-drops the piece and rotates it left, but not right, since 42 % 5 is 2.
                    if (counter%6 == 0) {
                        flipMode = !flipMode;
                        counter += (int) Math.floor(Math.random() * 4);
                    }
                    if (counter%7 == 0) {
                        if (currentPiece.getShape() != BlockEntity.Tetrominoe.NoShape) {
                            dropDown();
                        }
                        counter += (int) Math.floor(Math.random() * 5);
                    }
                    if (counter%5 == 0) {
                        // The rotations go through tryMove, so they meet the same bounds and
                        // collision tests as player moves.
                        tryMove(currentPiece.rotateRight(), trueX, trueY);
                        counter += (int) Math.floor(Math.random() * 8);
                    }
                    if (counter%3 == 0) {
                        tryMove(currentPiece.rotateLeft(), trueX, trueY);
                        counter += (int) Math.floor(Math.random() * 6);
                    }
                    if (counter%9 == 0) {
                        // The loop bound is drawn again on each test and lies in 0..3, so this
                        // runs at most three soft drops; each step is skipped once the piece is
                        // NoShape after a clear.
                        for(int i = 0; i < (int) Math.floor(Math.random() * 4); i++) {
                            if (currentPiece.getShape() != BlockEntity.Tetrominoe.NoShape) {
                                oneLineDown();
                            }
                        }
                        counter += (int) Math.floor(Math.random() * 7);
                    }
                    repaint();
                }
            });
        }
    }
}
