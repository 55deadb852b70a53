package MelnoVio;

import java.util.TimerTask;

/**
 * Steps the loading text of AdCanvas on to its next frame.
 */
final class LoadingAnimationTask extends TimerTask {

    private final AdCanvas canvas;

    LoadingAnimationTask(AdCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // frameIndex only grows. The repaint happens later on the display's thread.
        canvas.frameIndex++;
        canvas.repaint();
    }
}
