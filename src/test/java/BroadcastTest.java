import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import App.FileParser3GP;
import App.Phone;
import unnamed.GameCanvas;
import unnamed.Menu;
import unnamed.TextInput;
import unnamed.WidgetList;

/** Broadcast, through the running MIDlet, to the stand-in server of stubs/ on 127.0.0.1:81. */
public class BroadcastTest
{
    private ServerSocket socket;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeClass
    public static void boot() throws Exception
    {
        System.setProperty("broadcast.host", "127.0.0.1");
        Phone.boot();
    }

    @Before
    public void serverAndSettings() throws Exception
    {
        socket = new ServerSocket();
        // Address reuse lets each test bind port 81 again right after the previous test closed it.
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), 81));
        // Only joe with secret is accepted; the log flushes on each println, so streamed() sees a
        // line as soon as it is written.
        Thread server = new Thread(new BroadcastServer(socket, Collections.singletonMap("joe", "secret"),
                new PrintStream(log, true)));
        // A daemon thread does not keep the JVM alive.
        server.setDaemon(true);
        server.start();
        // errorsAreShown deletes the card folder, so it is made again.
        new File(Phone.files, "b/mobile/video").mkdirs();
        GameCanvas.settings.nickname = "joe";
        GameCanvas.settings.password = "secret";
        GameCanvas.settings.broadcastTitle = "Holiday";
        GameCanvas.settings.friendsOnly = true;
    }

    @After
    public void backToTheMenu() throws Exception
    {
        // Closing the socket makes accept throw, which ends the server's loop.
        socket.close();
        // One press may only clear a message, so it repeats until both conditions hold.
        while (GameCanvas.screens.current != GameCanvas.mainMenu || GameCanvas.message != null)
        {
            Phone.press(Phone.SOFT_RIGHT);
        }
    }

    static WidgetList list()
    {
        return (WidgetList) GameCanvas.browser.children.elementAt(0);
    }

    static String row(int i)
    {
        // Each row is a Menu whose item 0 is the TextInput showing its label.
        TextInput text = (TextInput) ((Menu) list().items.elementAt(i)).items.elementAt(0);
        return new String(text.text, 0, text.length);
    }

    static String rows()
    {
        String rows = "";
        for (int i = 0; i < list().items.size(); i++) rows += (i > 0 ? "," : "") + row(i);
        return rows;
    }

    /** Opens Broadcast, then Phone (0) or Card (1). */
    static void open(int root) throws Exception
    {
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> GameCanvas.screens.current == GameCanvas.browser);
        // the tick that makes Broadcast current builds its list after that
        Phone.waitFor(() -> !GameCanvas.browser.children.isEmpty() && rows().equals("Phone,Card"));
        // Card is the second root row.
        if (root == 1) Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
    }

    /** Picks the listed clip and waits for the message the broadcast ends on. */
    static String broadcast(String clip) throws Exception
    {
        open(0);
        int i = 0;
        while (!row(i).equals(clip)) i++;
        for (int k = 0; k < i; k++) Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> GameCanvas.messageWaiting);
        return GameCanvas.message;
    }

    String streamed() throws Exception
    {
        // The server writes one line per client, so a newline marks it complete.
        Phone.waitFor(() -> log.toString().contains("\n"));
        return log.toString().trim();
    }

    static String counts(File file) throws Exception
    {
        // The clip is reopened by name under root "a", so only clips put there can be counted.
        FileConnection connection = (FileConnection) Connector.open("file:///a/mobile/video/" + file.getName());
        try
        {
            FileParser3GP.FileObject clip = new FileParser3GP.FileObject(connection);
            int audioBytes = 0, videoBytes = 0;
            // Sums each frame's length per track, giving the tail of the server's log line.
            for (int n = 0; n < clip.getAudioTrack().count(); n++) audioBytes += clip.getAudioTrack().length(n);
            for (int n = 0; n < clip.getVideoTrack().count(); n++) videoBytes += clip.getVideoTrack().length(n);
            return " audio=" + clip.getAudioTrack().count() + " frames/" + audioBytes + " bytes video="
                    + clip.getVideoTrack().count() + " frames/" + videoBytes + " bytes";
        }
        finally
        {
            connection.close();
        }
    }

    @Test
    public void h263ClipIsStreamedWithTheSettingsAndDeleted() throws Exception
    {
        File clip = Phone.put("h263.3gp", "a", "h263.3gp");
        String counts = counts(clip);
        GameCanvas.settings.deleteFile = true;
        assertEquals("Broadcast Completed", broadcast("h263.3gp"));
        assertEquals("stream nickname=joe title=Holiday friendsOnly=true size=176x144 codec=H.263 audioRate=8000"
                + counts, streamed());
        // 100 AMR frames of 32 bytes make 3200.
        assertTrue(counts.startsWith(" audio=100 frames/3200 bytes video=20 frames/"));
        // the clip is deleted after the message is shown
        Phone.waitFor(() -> !clip.exists());
    }

    @Test
    public void mpeg4ClipIsStreamedAndKept() throws Exception
    {
        File clip = Phone.put("mpeg4.3gp", "a", "mpeg4.3gp");
        GameCanvas.settings.deleteFile = false;
        GameCanvas.settings.friendsOnly = false;
        assertEquals("Broadcast Completed", broadcast("mpeg4.3gp"));
        assertEquals("stream nickname=joe title=Holiday friendsOnly=false size=176x144 codec=MPEG-4 audioRate=8000"
                + counts(clip), streamed());
        assertTrue(clip.exists());
    }

    @Test
    public void aClipCutShortFailsAndIsKept() throws Exception
    {
        File clip = Phone.put("faststart.3gp", "a", "cut.3gp");
        // Cut at 12000 bytes: moov stays whole ahead of mdat, so the clip still parses, but frame
        // reads past the cut fail.
        Files.write(clip.toPath(), Arrays.copyOf(Files.readAllBytes(clip.toPath()), 12000));
        GameCanvas.settings.deleteFile = true;
        broadcast("cut.3gp");
        // the broadcast thread has ended
        Phone.waitFor(() -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains("FileBrowser.run")));
        assertEquals("Failure while reading video:", GameCanvas.message);
        // A failed broadcast keeps the clip even with deleteFile set.
        assertTrue(clip.exists());
    }

    @Test
    public void cardListsItsClipsAndDotDotGoesBack() throws Exception
    {
        Phone.put("h263.3gp", "b", "card.3gp");
        open(1);
        // ".." is listed before the card's clips, and selecting it leads back to the roots.
        Phone.waitFor(() -> rows().equals("..,card.3gp"));
        Phone.press(Phone.SELECT);
        Phone.waitFor(() -> rows().equals("Phone,Card"));
    }

    @Test
    public void errorsAreShown() throws Exception
    {
        Phone.put("h263.3gp", "a", "h263.3gp");
        GameCanvas.settings.password = "wrong";
        // A wrong password gets a 0 verdict from the server.
        assertEquals("Authentication failed", broadcast("h263.3gp"));
        assertEquals("refused joe: wrong nickname or password", streamed());
        Phone.press(Phone.SOFT_RIGHT);

        // With the socket closed the connection is refused.
        socket.close();
        Phone.waitFor(() -> GameCanvas.screens.current == GameCanvas.mainMenu);
        assertTrue(broadcast("h263.3gp").startsWith("Server not found. Please check your connection status: "));
        Phone.press(Phone.SOFT_RIGHT);

        // With the card folder gone its listing fails and shows a single "Failed!" row; the
        // @Before step makes the folder again.
        File card = new File(Phone.files, "b/mobile/video");
        for (File f : card.listFiles()) f.delete();
        card.delete();
        Phone.waitFor(() -> GameCanvas.screens.current == GameCanvas.mainMenu);
        open(1);
        Phone.waitFor(() -> rows().equals("Failed!"));
    }
}
