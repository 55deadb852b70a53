/*
 * Runnable that, after a normal one-second sleep, calls the static GameCanvas.updateScreen once
 * and ends; an exception thrown during the sleep is swallowed.
 */
package MelnoVio;

final class DelayTask implements Runnable {

    private final GameCanvas game;

    DelayTask(GameCanvas game) {
        this.game = game;
    }

    public final void run() {
        boolean flag = true;
        int i = 0;
        while (flag) {
            try {
                i++;
                Thread.sleep(1000L);
                if (i == 1) {
                    flag = false;
                    GameCanvas.updateScreen();
                }
            } catch (Exception e) {
            }
        }
    }
}
