/*
 * Drives the oncoming cars: two groups of four sprites share the same four images and fall down
 * the screen. loadImages, createSprites and initPositions must run in that order before drawCars,
 * since each reads arrays the previous one fills. drawCars paints both groups every frame. Only
 * while GameCanvas.accelerating and thrusting are both set does it check collisions with the
 * player, swing cars 1 and 3 of each group sideways between the margins, move all cars down by
 * speed, and send a group back above the screen once all its cars are below it.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import MelnoVio.Config;
import MelnoVio.GameCanvas;
import MelnoVio.ImageUtil;

public final class TrafficManager {

    /**
     * Sideways step shared by car 1 of both groups, so a bounce in either group reverses both.
     */
    private int sideSpeed;
    private int areaWidth;
    private int areaHeight;
    private int carCount;
    private int margin;
    private Sprite sprites[];
    private Image carImages[];
    private int sprite1X[];
    private int sprite1Y[];
    private Sprite sprites2[];
    private int sprite2X[];
    private int sprite2Y[];
    private int rowIndexA[];
    private int rowIndexB[];
    /**
     * Pixels each car falls per moving frame; static, and reset to 3 by each new TrafficManager.
     */
    public static int speed = 5;
    private int bounceCooldown = 0;
    /**
     * Sideways steps of car 3 in the first and second group; the constructor sets both to 1.
     */
    public static int swingSpeed1 = 0;
    public static int swingSpeed2 = 0;

    public TrafficManager(GameCanvas gamecanvas) {
        this.sideSpeed = 0;
        this.areaWidth = Config.screenWidth;
        this.areaHeight = Config.screenHeight;
        this.carCount = 4;
        this.rowIndexA = new int[carCount];
        this.rowIndexB = new int[carCount];
        this.swingSpeed1 = 1;
        this.swingSpeed2 = 1;
        this.bounceCooldown = 0;
        this.speed = 3;
        this.sideSpeed = 1;
        this.sprite1X = new int[carCount];
        this.sprite1Y = new int[carCount];
        this.sprite2X = new int[carCount];

        this.sprite2Y = new int[carCount];
        // Width kept free on each side: a 240-pixel-wide screen gives 24.
        this.margin = (int) (areaWidth * 0.1);

    }

    public final void loadImages() {
        carImages = new Image[carCount];
        for (int i = 0; i < carCount; i++) {
            try {
                // Each car is scaled relative to the screen; a 320-pixel-high screen gives cars 40
                // pixels tall.
                carImages[i] =
                        ImageUtil.scaleImage(Image.createImage("/res/item/" + (i + 1) + ".png"), (int) (areaWidth * 0.09166666666666666),
                        (int) (areaHeight * 0.125));
            } catch (Exception e) {
                // A failed load is only logged and leaves that slot null.
                System.out.println("Other cars Exception");
            }
        }
    }

    public final void createSprites() {
        sprites = new Sprite[carCount];
        sprites2 = new Sprite[carCount];
        // Each image gets two sprites, one per group, so the groups can be placed independently.
        for (int i = 0; i < carCount - 1; i++) {
            sprites[i] =
                    new Sprite(carImages[i], carImages[i].getWidth(), carImages[i].getHeight());
            sprites2[i] =
                    new Sprite(carImages[i], carImages[i].getWidth(), carImages[i].getHeight());
        }

        sprites[carCount - 1] =
                new Sprite(carImages[carCount - 1], carImages[carCount - 1].getWidth(), carImages[carCount - 1].getHeight());
        sprites2[carCount - 1] =
                new Sprite(carImages[carCount - 1], carImages[carCount - 1].getWidth(), carImages[carCount - 1].getHeight());
    }

    public final void initPositions() {
        placeRows(rowIndexA);
        placeRows(rowIndexB);
        placeLanes(sprite1X);
        placeLanes(sprite2X);
        placeColumns(sprite1Y);
        placeColumns(sprite2Y);
        // second group starts further above the screen
        for (int i = 0; i < carCount; i++) {
            // Mirroring and shifting puts the second group higher: with height 320 and 40-pixel
            // cars, a first-band value of -159 becomes 159 - 400 = -241.
            sprite2Y[i] = -sprite2Y[i];
            sprite2Y[i] -= 10 * carImages[1].getHeight();
        }
    }

    public final void drawCars(Graphics g) {
        int count1 = 0;
        int count2 = 0;
        for (int j = 0; j < carCount - 1; j++) {
            sprites[j].setFrame(0);
            sprites[j].setPosition(sprite1X[j], sprite1Y[j]);
            sprites[j].paint(g);
        }
        sprites[carCount - 1].setFrame(0);
        sprites[carCount - 1].setPosition(sprite1X[carCount - 1], sprite1Y[carCount - 1]);
        sprites[carCount - 1].paint(g);

        for (int j = 0; j < carCount - 1; j++) {
            sprites2[j].setFrame(0);
            sprites2[j].setPosition(sprite2X[j], sprite2Y[j]);
            sprites2[j].paint(g);
        }
        sprites2[carCount - 1].setFrame(0);
        sprites2[carCount - 1].setPosition(sprite2X[carCount - 1], sprite2Y[carCount - 1]);
        sprites2[carCount - 1].paint(g);

        // While either flag is clear the cars are still drawn but stay frozen, and no crash is
        // detected.
        if (GameCanvas.accelerating && GameCanvas.thrusting) {
            for (int l = 0; l < carCount; l++) {
                // A pixel-level collision between the player's car and any car in either group
                // sets crashed and stops acceleration.
                if (GameCanvas.carSprite.collidesWith(sprites[l], true)
                        || GameCanvas.carSprite.collidesWith(sprites2[l], true)) {
                    GameCanvas.accelerating = false;
                    GameCanvas.crashed = true;
                }
            }

            // Car 3 of each group bounces between the margins, each group's with its own step.
            if (sprite2X[carCount - 1] <= margin) {
                swingSpeed2 = -swingSpeed2;
                bounceCooldown = 0;
            }
            if (sprite2X[carCount - 1] >= (areaWidth - margin - carImages[carCount - 1].getWidth())) {
                swingSpeed2 = -swingSpeed2;
                bounceCooldown = 0;
            }

            if (sprite1X[carCount - 1] <= margin) {
                swingSpeed1 = -swingSpeed1;
                bounceCooldown = 0;
            }
            if (sprite1X[carCount - 1] >= (areaWidth - margin - carImages[carCount - 1].getWidth())) {
                swingSpeed1 = -swingSpeed1;
                bounceCooldown = 0;
            }

            // Car 1 of each group bounces the same way but with the shared sideSpeed.
            if (sprite2X[carCount - 3] <= margin) {
                sideSpeed = -sideSpeed;
                bounceCooldown = 0;
            }
            if (sprite2X[carCount - 3] >= (areaWidth - margin - carImages[carCount - 3].getWidth())) {
                sideSpeed = -sideSpeed;
                bounceCooldown = 0;
            }

            if (sprite1X[carCount - 3] <= margin) {
                sideSpeed = -sideSpeed;
                bounceCooldown = 0;
            }
            if (sprite1X[carCount - 3] >= (areaWidth - margin - carImages[carCount - 3].getWidth())) {
                sideSpeed = -sideSpeed;
                bounceCooldown = 0;
            }

            // Steps come after the bounce checks, so a car that reached an edge this frame already
            // moves back inward.
            sprite1X[carCount - 1] = sprite1X[carCount - 1] + swingSpeed1;
            sprite2X[carCount - 1] = sprite2X[carCount - 1] + swingSpeed2; 
            sprite1X[carCount - 3] = sprite1X[carCount - 3] + sideSpeed;
            sprite2X[carCount - 3] = sprite2X[carCount - 3] + sideSpeed;
            for (int i = 0; i < carCount; i++) {
                sprite1Y[i] += speed;
                sprite2Y[i] += speed;
                // A car counts as gone once its top edge is below areaHeight.
                if (sprite1Y[i] > areaHeight) {
                    count1++;
                }
                if (sprite2Y[i] > areaHeight) {
                    count2++;
                }
            }
            // once a whole group has left the screen, place it above again
            if (count1 >= carCount) {
                // Respawning uses the same mirror-and-shift as the second group in initPositions,
                // so the returning group starts well above the screen.
                placeLanes(sprite1X);
                placeColumns(sprite1Y);
                for (int k = 0; k < carCount; k++) {
                    sprite1Y[k] = -sprite1Y[k];
                    sprite1Y[k] -= 10 * carImages[1].getHeight();
                }
            }
            if (count2 >= carCount) {
                placeLanes(sprite2X);
                placeColumns(sprite2Y);
                for (int k = 0; k < carCount; k++) {
                    sprite2Y[k] = -sprite2Y[k];
                    sprite2Y[k] -= 10 * carImages[1].getHeight();
                }
            }

        }
    }

    private void placeLanes(int positions[]) {
        int counter = 0;
        boolean filling = true;
        boolean taken = false;
        while (filling) {
            // x is drawn from margin up to areaWidth - margin minus car 3's image height,
            // exclusive: with width 240 and 40-pixel cars that is 24 to 175.
            int x = randomInt(margin, (areaWidth - margin) - carImages[carCount - 1].getHeight());
            for (int l1 = 0; l1 < carCount; l1++) {
                // A draw equal to any entry already in the array, including values left from an
                // earlier placement, is rejected and drawn again.
                if (positions[l1] == x) {
                    taken = true;
                    break;
                }
            }

            if (taken) {
                taken = false;
            } else {
                positions[counter] = x;
                counter++;
            }
            // The loop ends after four values are stored.
            if (counter > carCount - 1 || counter > positions.length) {
                filling = false;
            }
        }
    }

    // picks one vertical position per band of areaHeight / carCount
    private void placeColumns(int positions[]) {
        int counter = 0;
        int min = 1;
        int bandHeight = areaHeight / carCount;
        int max = areaHeight / carCount;
        int maxY = max - carImages[1].getHeight();
        boolean filling = true;
        boolean taken = false;
        while (filling) {
            // Each accepted draw moves to the next band: with height 320 and 40-pixel cars the
            // draws fall in 1..40, 80..120, 160..200 and 240..280.
            int y = randomInt(min, maxY + 1);
            for (int i1 = 0; i1 < carCount; i1++) {
                if (positions[i1] == y) {
                    taken = true;
                    break;
                }
            }
            if (taken) {
                taken = false;
            } else {
                // Values are stored shifted up by half the screen, so those bands become
                // -159..-120, -80..-40, 0..40 and 80..120.
                positions[counter] = y - (areaHeight / 2);
                counter++;
                min = max;
                max += bandHeight;
                maxY = max - carImages[1].getHeight();
            }
            if (counter > carCount - 1 || counter > positions.length) {
                filling = false;
            }
        }
    }

    private void placeRows(int positions[]) {
        int counter = 0;
        boolean filling = true;
        boolean taken = false;
        while (filling) {
            // Rows are drawn from 0 to carCount; since 0 matches every slot of a zero-filled
            // array, a fresh array receives four distinct values from 1 to 4 in random order.
            int row = randomInt(0, carCount + 1);
            for (int k = 0; k < carCount; k++) {
                if (positions[k] == row) {
                    taken = true;
                    break;
                }
            }
            if (taken) {
                taken = false;
            } else {
                positions[counter] = row;
                counter++;
            }
            if (counter > carCount - 1 || counter > positions.length) {
                filling = false;
            }
        }
    }

    /**
     * Returns a value from min up to max - 1; max must exceed min, as an equal pair divides by
     * zero.
     */
    private static int randomInt(int min, int max) {
        Random random = new Random();
        return min + Math.abs(random.nextInt()) % (max - min);
    }
}
