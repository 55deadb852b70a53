/*
 * Runs MicroEmulator inside the test JVM with no window. boot builds one emulator context, start
 * creates and starts a MIDlet, and key, tap and command feed input to that MIDlet's display. Each
 * input and query calls sync, which queues marker runnables with callSerially and waits for them,
 * so earlier display work has finished before a test looks. A repaint listener copies every
 * painted frame into a shared buffer that screen and pixel read, and the context records
 * platformRequest URLs instead of opening them. start has to run before display, key, tap, screen
 * or commands can be used.
 */
package MelnoVio;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.ui.CommandUI;

/**
 * MicroEmulator in-process, as org.microemu.app.Headless sets it up: starts MIDlets as the host
 * does, sends keys, taps and commands through the display, and records platformRequest URLs.
 */
public final class Host {

    /**
     * Every URL passed to platformRequest, in order; start empties it.
     */
    public static final Vector urls = new Vector();
    private static MIDlet running;
    private static DisplayAccess display;
    /**
     * The last painted frame, sized from Config when the class loads. The repaint listener writes
     * it and screen reads it, both while holding its lock.
     */
    private static final int[] frame = new int[Config.screenWidth * Config.screenHeight];

    private Host() {
    }

    private static synchronized void boot() {
        // Once an emulator is registered, later calls return at once, so every test shares one
        // emulator.
        if (MIDletBridge.getMicroEmulator() != null) {
            return;
        }
        System.setProperty("adview.latency", "0");
        EmulatorContext context = new EmulatorContext() {
            private final NoUiDisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                // Resources come from the test classpath, and a slash is added so that "res/a.png"
                // and "/res/a.png" both resolve.
                return Host.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            }
            public boolean platformRequest(String url) {
                urls.addElement(url);
                // In MIDP, false tells the MIDlet it need not exit before the request is served.
                return false;
            }
        };
        context.getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                synchronized (frame) {
                    // Each repaint is copied row by row, with scan length screenWidth, to match
                    // how pixel indexes the buffer.
                    image.getRGB(frame, 0, Config.screenWidth, 0, 0, Config.screenWidth, Config.screenHeight);
                }
            }
        });
        // Record stores are kept in memory, and the device size 240 × 320 matches Config's.
        new Common(context).initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** Boots the host; the MIDlet started last leaves the screen, so its game stops. */
    public static void idle() throws InterruptedException {
        boot();
        // display is null before the first start. A blank Form takes the screen from the last
        // MIDlet so its canvas stops painting, and sync waits for the switch.
        if (display != null) {
            display.setCurrent(new Form(""));
            sync();
        }
    }

    /** Creates and starts the MIDlet as the host does. */
    public static MIDlet start(Class midletClass) throws Exception {
        idle();
        urls.removeAllElements();
        MIDletBridge.setThreadMIDletContext(null);
        running = (MIDlet) midletClass.newInstance();
        MIDletBridge.setCurrentMIDlet(running);
        // startApp is protected, so it is called through the emulator's MIDlet access, as the host
        // would call it.
        MIDletBridge.getMIDletAccess(running).startApp();
        display = MIDletBridge.getMIDletAccess(running).getDisplayAccess();
        sync();
        return running;
    }

    public static DisplayAccess display() {
        return display;
    }

    /** Waits until everything queued on the display so far, ad answers included, has run; a closed
     * MIDlet's display runs nothing more. */
    public static void sync() throws InterruptedException {
        // callSerially runs in queue order, so the first pass waits for everything queued before
        // it; the second pass catches calls that this work queued in turn.
        settle();
        settle();
    }

    private static void settle() throws InterruptedException {
        // A destroyed MIDlet's display never runs the marker, so waiting would only time out.
        if (destroyed(running)) {
            return;
        }
        final boolean[] done = {false};
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            // The flag covers a marker that ran before wait was reached, and the 2-second limit
            // keeps a stuck display from hanging the test.
            if (!done[0]) {
                done.wait(2000);
            }
        }
    }

    public static Displayable current() throws InterruptedException {
        sync();
        return display().getCurrent();
    }

    public static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        // A press followed at once by its release, so nothing stays held.
        display().keyReleased(code);
        sync();
    }

    public static void tap(int x, int y) throws InterruptedException {
        // Only a press is sent, with no release.
        display().pointerPressed(x, y);
        sync();
    }

    /** What the player sees after a fresh paint, row by row, each pixel as 0xRRGGBB. */
    public static int[] screen() throws InterruptedException {
        sync();
        // Repainting and serving the repaint now makes the listener copy a current frame before
        // the buffer is read.
        display.repaint();
        display.serviceRepaints();
        int[] rgb = new int[frame.length];
        synchronized (frame) {
            for (int i = 0; i < rgb.length; i++) {
                // Dropping the alpha byte leaves 0xRRGGBB.
                rgb[i] = frame[i] & 0xFFFFFF;
            }
        }
        return rgb;
    }

    public static int pixel(int x, int y) throws InterruptedException {
        // Row-major: (5, 300) is index 300 × 240 + 5 = 72005.
        return screen()[y * Config.screenWidth + x];
    }

    public static boolean destroyed(MIDlet midlet) {
        try {
            // Reads the emulator MIDlet class's private "destroyed" flag by reflection; any
            // failure becomes an IllegalStateException.
            Field destroyed = MIDlet.class.getDeclaredField("destroyed");
            destroyed.setAccessible(true);
            return destroyed.getBoolean(midlet);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The labels of the current screen's commands, as the host's soft keys show them. */
    public static String commands() throws InterruptedException {
        Vector commands = display().getCurrentUI().getCommandsUI();
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < commands.size(); i++) {
            // Labels are joined by spaces in the order the UI lists them, and the trailing space
            // is trimmed, giving for example "Click Skip".
            labels.append(((CommandUI) commands.elementAt(i)).getCommand().getLabel()).append(' ');
        }
        return labels.toString().trim();
    }

    public static void command(String label) throws InterruptedException {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command command = ((CommandUI) commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label)) {
                // The command is sent to the current screen, as a soft-key press would send it.
                display().commandAction(command, display().getCurrent());
                sync();
                return;
            }
        }
        // A label that is not present fails the test and lists the labels that are.
        throw new AssertionError("no command " + label + " in " + commands());
    }
}
