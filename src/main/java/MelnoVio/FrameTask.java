package MelnoVio;

import java.util.TimerTask;

/**
 * Repaints the game at once on every run; each paint moves the game on by one frame.
 */
final class FrameTask extends TimerTask {

    private final GameCanvas game;

    FrameTask(GameCanvas game) {
        this.game = game;
    }

    public final void run() {
        // This runs on the Timer's thread, not the display's.
        game.refresh();
    }
}
