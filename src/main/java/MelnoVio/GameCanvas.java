/*
 * Runs a driving game on a full-screen canvas, switching between the game, a menu and an info
 * overlay through the static currentScreen. The constructor loads and scales every image and
 * builds Ground and TrafficManager. startGame must come after it, because it reads the car image
 * and boost sprite; it resets the run and creates a single timer that runs FrameTask every 30 ms.
 * Each paint on the game screen calls drawGame, which moves the car by the steering flags that
 * keys and taps set, ends the run at a road edge and counts score. Static flags (accelerating,
 * thrusting, crashed, score) are shared with other classes, and the ad callbacks fill AdBanner's
 * banners.
 */
package MelnoVio;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.AdListener;
import unnamed.Ground;
import unnamed.TrafficManager;

public final class GameCanvas extends Canvas implements AdListener {

    private Timer timer;
    private int screenHeight;
    private int screenWidth;
    /**
     * Index 0 enables selecting the top banner and index 1 the bottom banner; the constructor
     * turns them into minItem and maxItem.
     */
    private boolean[] itemEnabled = {true, true};
    public static int SCREEN_GAME = 1;
    public static int SCREEN_MENU = 2;
    private static int SCREEN_INFO = 3;
    public static int currentScreen = SCREEN_GAME;
    /**
     * Selection values: 0 is the top banner, this index (1) is play, and one above it (2) is the
     * bottom banner.
     */
    private int playItemIndex = 1;
    private Font font;
    ApplicationMidlet midlet;
    private Image boostImage;
    private int selectedItem;
    private int startX;
    private int startY;
    private int minItem;
    private int maxItem;
    /**
     * On screens at most 240 px tall this is 15, so the top banner is drawn 15 px above the screen
     * and the bottom banner 15 px below its normal place.
     */
    public static int adOffset = 0;
    private GameOverScreen menuScreen;
    private Ground ground;
    private TrafficManager obstacles;
    public static boolean accelerating = false;
    public static boolean thrusting = false;
    private static Image carImage;
    public static Sprite carSprite;
    private Sprite boostSprite;
    /**
     * Steering state: drawGame checks leftHeld first, then idle, then rightHeld, and the handlers
     * move between these three.
     */
    private boolean idle;
    private boolean leftHeld;
    private boolean rightHeld;
    private int carX;
    private int carY;
    private int speed;
    private int[] frameSequence;
    /**
     * Score is kept as a double and displayed truncated to an int.
     */
    public static double score = 1.0;
    public static double bestScore = 0.0;
    public static boolean crashed = false;
    private Image boomImage;
    private boolean exploding;
    private boolean orientationOk;
    private Image background;
    private Image placeholderAd;
    private InfoScreen infoScreen;

    /**
     * Any size other than the Config dimensions clears orientationOk; paint then shows a notice,
     * and key and pointer input are ignored.
     */
    protected final void sizeChanged(int w, int h) {
        if (w == Config.screenWidth && h == Config.screenHeight) {
            this.orientationOk = true;
        } else {
            this.orientationOk = false;
        }
    }

    public GameCanvas(ApplicationMidlet midlet) {
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.screenHeight      = Config.screenHeight;
        this.screenWidth       = Config.screenWidth;
        this.font              = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.selectedItem      = 1;
        this.idle              = true;
        this.leftHeld          = false;
        this.rightHeld         = false;
        this.carX              = 0;
        this.carY              = 0;
        this.speed             = 0;
        this.frameSequence     = new int[]{0, 2, 1};
        this.exploding         = false;
        this.orientationOk     = true;
        this.setFullScreenMode(true);
        if (this.screenHeight <= 240) {
            adOffset = 15;
        } else {
            adOffset = 0;
        }
        this.midlet   = midlet;
        this.menuScreen = new GameOverScreen(this, midlet);
        this.infoScreen = new InfoScreen(midlet);
        this.ground   = new Ground(this);
        this.obstacles = new TrafficManager(this);
        try {
            // The placeholder is scaled to the screen width and 50 px high, the banner height
            // startGame assumes.
            this.placeholderAd = ImageUtil.scaleImage(
                    Image.createImage("/res/add.png"), this.screenWidth, 50);
            // The banners show the placeholder until the first ad answer arrives.
            AdBanner.topImage = AdBanner.bottomImage = this.placeholderAd;
        } catch (Exception ex) {
        }
        try {
            // For a 240x320 screen the car becomes 22x40 px.
            carImage = ImageUtil.scaleImage(
                Image.createImage("/res/item/car.png"),
                (int)(0.09166666666666666 * this.screenWidth),
                (int)(0.125 * this.screenHeight));
        } catch (Exception ex) {
            System.out.println("Car Game Exception");
        }
        try {
            // The boost image is a strip of three animation frames
            int frameW = (int)(this.screenWidth * 0.10416666666666669);
            int frameH = (int)(this.screenHeight * 0.078125);
            // Being three times the frame width, the strip divides evenly, so the width / 3 at
            // sprite creation yields whole frames; on 240x320 each frame is 25x25 px.
            int stripW = frameW * 3;
            if (stripW % 3 != 0) {
                stripW -= stripW % 3;
            }
            this.boostImage  = ImageUtil.scaleImage(
                    Image.createImage("/res/item/boost.png"),
                    stripW,
                    frameH);
        } catch (Exception ex) {
            System.out.println("Car Game Exception");
        }
        try {
            this.boomImage   = ImageUtil.scaleImage(
                    Image.createImage("/res/item/boom.png"),
                    (int)(0.125 * this.screenWidth),
                    (int)(0.125 * this.screenHeight));
            this.background  = ImageUtil.scaleImage(
                    Image.createImage("/res/background.png"),
                    this.screenWidth, this.screenHeight);
        } catch (Exception ex) {
            System.out.println("Exception in the Boom image");
        }
        this.infoScreen.layout(this.screenWidth, this.screenHeight);
        // The car sprite has a single frame covering the whole image.
        carSprite = new Sprite(carImage, carImage.getWidth(), carImage.getHeight());
        this.boostSprite = new Sprite(this.boostImage,
                this.boostImage.getWidth() / 3, this.boostImage.getHeight());
        // The boost animation cycles its frames in the order 0, 2, 1 as nextFrame is called.
        this.boostSprite.setFrameSequence(this.frameSequence);
        this.ground.init();
        this.ground.layout();
        this.orientationOk = true;
        this.obstacles.loadImages();
        this.obstacles.createSprites();
        // With both items enabled, selection runs from 0 to 2 and wraps at either end.
        if (this.itemEnabled[0]) {
            this.minItem = 0;
        } else {
            this.minItem = 1;
        }
        if (this.itemEnabled[1]) {
            this.maxItem = this.playItemIndex + 1;
        } else {
            this.maxItem = this.playItemIndex;
        }
    }

    /**
     * Puts the car back at its start position with steering idle, restores the starting speeds and
     * score, and shows the game screen.
     */
    final void startGame() {
        accelerating    = false;
        thrusting       = false;
        this.idle       = true;
        this.leftHeld   = false;
        this.rightHeld  = false;
        this.ground.reset();
        this.obstacles.initPositions();

        carSprite.setVisible(true);
        this.crashed     = false;
        currentScreen    = this.SCREEN_GAME;
        this.exploding   = false;

        // Centres the car horizontally: on a 240 px screen with a 22 px car, startX is 109.
        this.startX   = (this.screenWidth / 2) - carImage.getWidth() / 2;

        int adHeight = 50;
        // Places the car above its boost sprite, which sits above the 50 px bottom banner; on
        // 240x320 this gives 320 - 50 - 25 + 0 - 40 = 205.
        this.startY   = this.screenHeight - adHeight - this.boostSprite.getHeight() + adOffset - carImage.getHeight();

        System.out.println("screenW/2 :" + (this.screenWidth / 2));
        System.out.println("screenH-addImg1.getHeight()+AdsHeightDisplacement :"
                + (this.screenHeight - AdBanner.bottomImage.getHeight() + adOffset));
        this.carX     = this.startX;
        this.carY     = this.startY;

        // The car moves sideways 5 px per drawn frame; the ground scroll starts at 10 and traffic
        // at 3.
        this.speed        = 5;
        Ground.scrollSpeed = 10;
        this.score        = 1.0;
        TrafficManager.swingSpeed1 = 1;
        TrafficManager.swingSpeed2 = 1;
        TrafficManager.speed   = 3;
        // The timer is created only once, so later restarts do not add more frame tasks.
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new FrameTask(this), 1L, 30L);
        }
    }

    /**
     * Stops acceleration when the canvas is hidden, so the car stops moving sideways and score
     * stops counting.
     */
    protected final void hideNotify() {
        super.hideNotify();
        accelerating = false;
    }

    public final void paint(Graphics g) {
        System.out.println("Current screen =====   " + currentScreen);
        // While the size is wrong, acceleration is forced off on every paint and only the notice
        // is drawn.
        if (!this.orientationOk) {
            accelerating = false;
            int pw = this.getWidth();
            int ph = this.getHeight();
            g.setColor(25, 25, 25);
            g.fillRect(0, 0, pw, ph);
            g.setColor(255, 255, 255);
            g.drawString("screen orientation change", pw / 2, 55, Graphics.TOP | Graphics.HCENTER);
            g.drawString("is not supported", pw / 2, 75, Graphics.TOP | Graphics.HCENTER);
            g.drawString("Please switch back to", pw / 2, 95, Graphics.TOP | Graphics.HCENTER);
            g.drawString("previous screen orientation", pw / 2, 115, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.background, this.screenWidth / 2,
                    this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            g.setColor(255, 255, 255);
            if (currentScreen == this.SCREEN_GAME) {
                this.drawGame(g);
                // While exploding, the explosion image is drawn where the car last was.
                if (this.exploding) {
                    g.drawImage(this.boomImage, this.carX, this.carY, Graphics.TOP | Graphics.LEFT);
                }
            } else if (currentScreen == this.SCREEN_MENU) {
                this.menuScreen.drawScores(g);
            } else if (currentScreen == this.SCREEN_INFO) {
                // The info overlay is drawn on top of the game scene.
                this.drawGame(g);
                this.infoScreen.draw(g);
            }
            // Any exception while drawing the banners is swallowed.
            try {
                // The yellow bars are drawn before the banners, so only a 2 px strip stays
                // visible, below the top banner or above the bottom one, marking the selected
                // banner.
                if (this.selectedItem == 0) {
                    g.setColor(246, 234, 46);
                    g.fillRect(0, -adOffset, AdBanner.topImage.getWidth(), AdBanner.topImage.getHeight() + 2);
                }
                if (this.selectedItem == this.playItemIndex + 1) {
                    g.setColor(246, 234, 46);
                    g.fillRect(0, this.screenHeight - AdBanner.bottomImage.getHeight() - 2 + adOffset, AdBanner.bottomImage.getWidth(), AdBanner.bottomImage.getHeight());
                }
                g.drawImage(AdBanner.bottomImage, 0, this.screenHeight - AdBanner.bottomImage.getHeight() + adOffset, 0);
                g.drawImage(AdBanner.topImage, 0, -adOffset, 0);
            } catch (Exception ex2) {
            }
            // The back button is drawn last so it stays above the banners.
            g.drawImage(ImageUtil.backButtonImage, this.screenWidth - ImageUtil.backButtonImage.getWidth(), this.screenHeight - ImageUtil.backButtonImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawGame(Graphics g) {
        // A crash is handled once: flags are cleared, a new best score is saved under "MAXscore",
        // a DelayTask thread is started and the car is hidden. Nothing else is drawn on that
        // frame.
        if (this.crashed) {
            this.exploding   = true;
            accelerating     = false;
            thrusting        = false;
            this.crashed     = false;
            if (this.score > this.bestScore) {
                this.bestScore = this.score;
                ScoreStore.saveScore("MAXscore", "" + this.bestScore);
            }
            new Thread(new DelayTask(this)).start();
            carSprite.setVisible(false);
        } else {
            this.ground.draw(g);
            this.obstacles.drawCars(g);
            // The edge test runs after drawing, so the crash frame still shows the car. Example:
            // with roadMargin 30, speed 5 and carX 32, the car moves to 27, and on the next frame
            // it crashes.
            if (this.leftHeld) {
                carSprite.setFrame(0);
                carSprite.setPosition(this.carX, this.carY);
                carSprite.paint(g);
                if (accelerating) {
                    this.boostSprite.setPosition(this.carX, this.carY + carSprite.getHeight());
                    this.boostSprite.paint(g);
                    this.boostSprite.nextFrame();
                }
                // Hitting the left road edge ends the run
                if (this.carX < this.ground.roadMargin) {
                    accelerating   = false;
                    crashed        = true;
                    this.idle      = true;
                    this.leftHeld  = false;
                    this.rightHeld = false;
                } else if (accelerating) {
                    this.carX -= this.speed;
                }
            } else if (this.idle) {
                carSprite.setFrame(0);
                carSprite.setPosition(this.carX, this.carY);
                carSprite.paint(g);
                if (accelerating) {
                    this.boostSprite.setPosition(this.carX, this.carY + carSprite.getHeight());
                    this.boostSprite.paint(g);
                    this.boostSprite.nextFrame();
                }
            } else if (this.rightHeld) {
                carSprite.setFrame(0);
                carSprite.setPosition(this.carX, this.carY);
                carSprite.paint(g);
                if (accelerating) {
                    this.boostSprite.setPosition(this.carX, this.carY + carSprite.getHeight());
                    this.boostSprite.paint(g);
                    this.boostSprite.nextFrame();
                }
                // Hitting the right road edge ends the run
                if (this.carX + carSprite.getWidth() > this.screenWidth - this.ground.roadMargin) {
                    System.out.println("Collision===========================");
                    accelerating   = false;
                    crashed        = true;
                    this.idle      = true;
                    this.leftHeld  = false;
                    this.rightHeld = false;
                } else if (accelerating) {
                    this.carX += this.speed;
                }
            }

            // Score rises by one per drawn game frame, and only while both thrusting and
            // accelerating are set.
            if (thrusting && accelerating) {
                this.score++;
            }
            // Traffic gets faster every 500 points
            if (thrusting && accelerating && (int) this.score % 500 == 0) {
                TrafficManager.speed++;
                System.out.println("Score :" + this.score);
            }
            g.setFont(this.font);
            g.setColor(255, 255, 255);
            // The score sits one font height above the bottom banner area, which is measured using
            // the top banner's height.
            g.drawString("SCORE :" + (int) this.score + "",
                    this.screenWidth / 2,
                    this.screenHeight - AdBanner.topImage.getHeight() + adOffset - this.font.getHeight(),
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Chooses the info overlay when InfoScreen.infoCache is set, otherwise the menu; only the info
     * case also stops acceleration.
     */
    static void updateScreen() {
        if (InfoScreen.infoCache != null) {
            accelerating = false;
            currentScreen = SCREEN_INFO;
            System.out.println("NOT DRAW");
        } else {
            currentScreen = SCREEN_MENU;
            System.out.println("NOT DRAW");
        }
    }

    /**
     * serviceRepaints makes the pending paint finish before this returns.
     */
    public final void refresh() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Keys are ignored while the size is wrong. On the game screen they act only while no crash or
     * explosion is in progress. Every other screen, including the info overlay, forwards keys to
     * menuScreen. Each accepted key ends with a synchronous repaint.
     */
    protected final void keyPressed(int keyCode) {
        if (this.orientationOk) {
            if (currentScreen == this.SCREEN_GAME) {
                if (!this.exploding && !this.crashed) {
                    switch (keyCode) {
                        case -7:
                            if (!this.exploding && !this.crashed) {
                                accelerating = false;
                                thrusting = false;
                                this.midlet.showMenu();
                            }
                            break;
                        case -6:
                            break;
                        case -5:
                            // Activates whichever item is selected: a banner opens its URL, and
                            // play starts acceleration.
                            this.activateItem();
                            break;
                        // Steering works only while accelerating; pressing right while steering
                        // left returns to idle, and a second press turns right.
                        case -4:
                            if (accelerating) {
                                if (this.leftHeld) {
                                    this.leftHeld = false;
                                    this.idle = true;
                                    this.rightHeld = false;
                                } else if (this.idle) {
                                    this.idle = false;
                                    this.rightHeld = true;
                                    this.leftHeld = false;
                                } else {
                                    this.rightHeld = true;
                                }
                            }
                            break;
                        // Mirror of the right key: pressing left while steering right first
                        // returns to idle.
                        case -3:
                            if (accelerating) {
                                if (this.rightHeld) {
                                    this.rightHeld = false;
                                    this.idle = true;
                                    this.leftHeld = false;
                                } else if (this.idle) {
                                    this.idle = false;
                                    this.leftHeld = true;
                                    this.rightHeld = false;
                                } else {
                                    this.leftHeld = true;
                                }
                            }
                            break;
                        case -2:
                            // Acceleration is set from the new selection before wrapping, so
                            // moving from 2 gives 3, which wraps to 0 with acceleration off.
                            ++this.selectedItem;
                            if (this.selectedItem != this.playItemIndex) {
                                accelerating = false;
                            }
                            if (this.selectedItem == this.playItemIndex) {
                                accelerating = true;
                            }

                            if (this.selectedItem > this.maxItem) {
                                this.selectedItem = this.minItem;
                            }
                            break;
                        case -1:
                            // Moving below 0 wraps to maxItem; acceleration is on only when
                            // landing on the play item.
                            --this.selectedItem;
                            if (this.selectedItem != this.playItemIndex) {
                                accelerating = false;
                            }
                            if (this.selectedItem == this.playItemIndex) {
                                accelerating = true;
                            }
                            if (this.selectedItem < this.minItem) {
                                this.selectedItem = this.maxItem;
                            }
                    }
                }
            } else {
                this.menuScreen.handleKey(keyCode);
            }
            this.refresh();
        }
    }

    /**
     * Releasing either steering key returns to idle.
     */
    protected final void keyReleased(int keyCode) {
        if (this.orientationOk && !this.exploding && !this.crashed
                && (keyCode == -4 || keyCode == -3)) {
            this.idle      = true;
            this.rightHeld = false;
            this.leftHeld  = false;
        }
    }

    /**
     * Item 0 opens the top banner URL and item 2 the bottom one, both stopping acceleration; item
     * 1 turns on acceleration and thrusting. platformRequest failures are ignored.
     */
    private void activateItem() {
        if (this.selectedItem == 0) {
            accelerating = false;
            try { this.midlet.platformRequest(AdBanner.topUrl); } catch (Exception ex) {}
        }
        if (this.selectedItem == this.playItemIndex + 1) {
            accelerating = false;
            try { this.midlet.platformRequest(AdBanner.bottomUrl); } catch (Exception ex) {}
        }
        if (this.selectedItem == this.playItemIndex) {
            accelerating = true;
            thrusting    = true;
        }
    }

    /**
     * A tap in the bottom band (except the back-button corner) or in the top banner selects that
     * banner and activates it through keyPressed. Any other tap steers by screen half, or opens
     * the menu in the back-button corner. It then selects play and activates it, so any steering
     * tap also starts acceleration.
     */
    private void handlePointer(int x, int y) {
        if ((y > this.screenHeight - AdBanner.topImage.getHeight() && y < this.screenHeight - ImageUtil.backButtonImage.getHeight())
                || (x < this.screenWidth - ImageUtil.backButtonImage.getWidth()
                && y > this.screenHeight - AdBanner.topImage.getHeight())) {
            this.selectedItem = this.playItemIndex + 1;
            this.keyPressed(-5);
        } else if (y > 0 && y < AdBanner.topImage.getHeight()) {
            this.selectedItem = 0;
            this.keyPressed(-5);
        } else if (!this.exploding && !this.crashed) {
            if (x > 0 && x < this.screenWidth / 2) {
                if (this.rightHeld) {
                    this.rightHeld = false;
                    this.idle      = true;
                    this.leftHeld  = false;
                } else if (this.idle) {
                    this.idle      = false;
                    this.leftHeld  = true;
                    this.rightHeld = false;
                } else {
                    this.leftHeld = true;
                }
            }
            if (x > this.screenWidth / 2 && x < this.screenWidth) {
                if (x > this.screenWidth - ImageUtil.backButtonImage.getWidth()
                        && y > this.screenHeight - ImageUtil.backButtonImage.getHeight()) {
                    if (!this.exploding && !this.crashed) {
                        accelerating = false;
                        thrusting    = false;
                        this.midlet.showMenu();
                    }
                } else if (this.leftHeld) {
                    this.leftHeld  = false;
                    this.idle      = true;
                    this.rightHeld = false;
                } else if (this.idle) {
                    this.idle      = false;
                    this.rightHeld = true;
                    this.leftHeld  = false;
                } else {
                    this.rightHeld = true;
                }
            }
            this.selectedItem = this.playItemIndex;
            this.activateItem();
        }
        this.refresh();
    }

    /**
     * Taps go to the handler of the current screen; on the game screen they are dropped during a
     * crash or explosion.
     */
    protected final void pointerPressed(int x, int y) {
        if (this.orientationOk) {
            if (currentScreen == this.SCREEN_GAME) {
                if (!this.exploding && !this.crashed) {
                    System.out.println(" Screen is  -> " + currentScreen);
                    this.handlePointer(x, y);
                }
            } else if (currentScreen == this.SCREEN_MENU) {
                System.out.println(" Screen is  -> " + currentScreen);
                this.menuScreen.handlePointer(x, y);
            } else if (currentScreen == this.SCREEN_INFO) {
                System.out.println(" Screen is  -> " + currentScreen);
                this.infoScreen.handlePointer(x, y);
            }
        }
    }

    /**
     * Releasing over the back-button corner opens the menu; releasing anywhere else returns
     * steering to idle. This holds on every screen, because currentScreen is not checked here.
     */
    protected final void pointerReleased(int x, int y) {
        if (this.orientationOk) {
            if (x > this.screenWidth - ImageUtil.backButtonImage.getWidth()
                    && y > this.screenHeight - ImageUtil.backButtonImage.getHeight()) {
                if (!this.exploding && !this.crashed) {
                    accelerating = false;
                    thrusting    = false;
                    this.midlet.showMenu();
                }
            } else {
                this.idle      = true;
                this.leftHeld  = false;
                this.rightHeld = false;
            }
        }
    }

    protected final void pointerDragged(int x, int y) {
    }

    /**
     * Element 0 is used as the image for both banners and element 1 as the URL for both, so the
     * Vector needs at least two elements. A null image restores the placeholder and a fixed
     * fallback address for both banners.
     */
    public final void adsReceived(Vector adsData) {
        AdBanner.topImage           = (Image)adsData.elementAt(0);
        AdBanner.bottomUrl          = (String)adsData.elementAt(1);
        AdBanner.bottomImage        = (Image)adsData.elementAt(0);
        AdBanner.topUrl             = (String)adsData.elementAt(1);
        if (AdBanner.topImage == null) {
            AdBanner.topImage = this.placeholderAd;
            AdBanner.bottomUrl = "http://www.studio.example/";
        }
        if (AdBanner.bottomImage == null) {
            AdBanner.bottomImage = this.placeholderAd;
            AdBanner.topUrl = "http://www.studio.example/";
        }
        this.refresh();
    }

    /**
     * The error code is not used: both banners fall back to the placeholder and fixed address, and
     * unlike adsReceived no repaint is requested.
     */
    public final void adsReceivedError(int errorCode) {
        try {
            AdBanner.topImage = this.placeholderAd;
            AdBanner.bottomImage = this.placeholderAd;
            AdBanner.bottomUrl  = "http://www.studio.example/";
            AdBanner.topUrl  = "http://www.studio.example/";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
