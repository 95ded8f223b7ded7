package Source;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;

/**
 * Test helper: builds the real Notris frame (not shown), stops its board's timer so that no tick
 * races a test, and drives the board through its own KeyListener and private state.
 */
class BoardDriver {
    final Notris frame = new Notris();
    final GameBoard board;

    BoardDriver() {
        GameBoard found = null;
        for (Component c : frame.getContentPane().getComponents()) {
            if (c instanceof GameBoard) {
                found = (GameBoard) c;
            }
        }
        board = found;
        stopTimer();
    }

    /** Cancels the board's timer and lets any tick it already handed to the event thread run. */
    void stopTimer() {
        ((Timer) get("timer")).cancel();
        flush();
    }

    void flush() {
        try {
            EventQueue.invokeAndWait(() -> { });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a key as the window does: pressed, then typed where the key gives a character. */
    void key(int code, char ch) {
        KeyListener listener = board.getKeyListeners()[0];
        long now = System.currentTimeMillis();
        listener.keyPressed(new KeyEvent(board, KeyEvent.KEY_PRESSED, now, 0, code, ch));
        if (ch != KeyEvent.CHAR_UNDEFINED) {
            listener.keyTyped(new KeyEvent(board, KeyEvent.KEY_TYPED, now, 0,
                    KeyEvent.VK_UNDEFINED, ch));
        }
    }

    void key(int code) {
        key(code, KeyEvent.CHAR_UNDEFINED);
    }

    /** Runs one game tick. */
    void tick() {
        try {
            Method update = GameBoard.class.getDeclaredMethod("update");
            update.setAccessible(true);
            update.invoke(board);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The board's own timer task, for a test to run as the timer would. */
    Runnable timerTask() {
        try {
            Class<?> type = Class.forName("Source.GameBoard$ScheduleTask");
            Constructor<?> make = type.getDeclaredConstructor(GameBoard.class);
            make.setAccessible(true);
            return (Runnable) make.newInstance(board);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the timer task many times, enough for every chaos action to come up. */
    void timerTicks() {
        Runnable task = timerTask();
        for (int i = 0; i < 200; i++) {
            task.run();
        }
        flush();
    }

    Object get(String name) {
        try {
            Field field = GameBoard.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(board);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void set(String name, Object value) {
        try {
            Field field = GameBoard.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(board, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int getInt(String name) {
        return (Integer) get(name);
    }

    BlockEntity piece() {
        return (BlockEntity) get("currentPiece");
    }

    BlockEntity.Tetrominoe[] grid() {
        return (BlockEntity.Tetrominoe[]) get("gameTetrominoeGrid");
    }

    /** Puts a piece of the given shape in play at the spawn point. */
    void play(BlockEntity.Tetrominoe shape) {
        BlockEntity piece = BlockEntityTest.of(shape);
        set("currentPiece", piece);
        set("trueY", 23 + piece.minY());
    }

    void close() {
        stopTimer();
        frame.dispose();
    }
}
