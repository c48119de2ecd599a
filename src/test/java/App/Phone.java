package App;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.microemu.app.Headless;

import unnamed.GameCanvas;

/**
 * Boots App_2 once in MicroEmulator's Headless mode with the handset device and the JSR-75 file
 * system, and presses the handset's keys in step with the game loop.
 */
public class Phone
{
    /**
     * POUND is the code of the '#' character.
     */
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, SOFT_RIGHT = -22,
            CLEAR = -8, POUND = 35;

    /** The phone's files: each folder under it is a root of file:/// */
    public static File files;

    public interface Condition
    {
        boolean holds() throws Exception;
    }

    public static synchronized void boot() throws Exception
    {
        // The MIDlet boots once per JVM. Later calls return while App_2 is running; after an exit
        // it boots again.
        if (App_2.instance != null) return;
        // Each boot gets a new home, so files from an earlier run are not seen.
        File home = new File("target/phone-home/" + System.nanoTime()).getAbsoluteFile();
        files = new File(home, ".microemulator/filesystem");
        new File(files, "a/mobile/video").mkdirs();
        new File(files, "b/mobile/video").mkdirs();
        // This must be set before Headless starts, because the phone's file system lives under
        // .microemulator/filesystem in this home.
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] {"--device", "device/handset.xml", "--impl",
                "org.microemu.cldc.file.FileSystem", "--usesystemclassloader", "App.App_2"});
        waitFor(new Condition()
        {
            public boolean holds()
            {
                return GameCanvas.screens != null && GameCanvas.screens.current == GameCanvas.mainMenu;
            }
        });
        // Leaves the first press landing between two ticks.
        idle();
    }

    /** Copies a fixture clip into a root's video folder: "a" is the phone, "b" the card. */
    public static File put(String clip, String root, String name) throws Exception
    {
        File file = new File(files, root + "/mobile/video/" + name);
        Files.copy(Phone.class.getResourceAsStream("/clips/" + clip), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    public static void waitFor(Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds())
        {
            assertTrue("timed out waiting for the phone", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Waits until the game loop sleeps between two ticks. */
    static void idle() throws Exception
    {
        waitFor(new Condition()
        {
            public boolean holds()
            {
                Thread loop = App_2.instance.canvas.thread;
                // The game loop's sleep between ticks is taken to be its only timed wait.
                return loop.getState() == Thread.State.TIMED_WAITING;
            }
        });
    }

    /** Presses and releases each key between two ticks, and returns once a tick has taken it. */
    public static void press(int... keys) throws Exception
    {
        for (int key : keys)
        {
            idle();
            App_2.instance.canvas.keyPressed(key);
            // Pressed and released before a tick, so the tick sees one press.
            App_2.instance.canvas.keyReleased(key);
            waitFor(new Condition()
            {
                public boolean holds()
                {
                    // keyCode back at Integer.MAX_VALUE shows that a tick has taken the key.
                    return GameCanvas.keyCode == Integer.MAX_VALUE;
                }
            });
            // Lets the tick that took the key finish before the caller checks its effect.
            idle();
        }
    }
}
