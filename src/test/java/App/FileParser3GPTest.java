/*
 * Parses the fixture clips with FileParser3GP.FileObject and checks their track tables, frame
 * times and offsets, the refusal messages for cut or malformed files, the ByteReader and
 * FileRangeReader windows, and the bytes Uploader writes in its handshake and frame headers. Each
 * clip is copied into root "a" of the emulated file system and opened through Connector, so the
 * MIDlet is booted once for the class first. The connection opened last is kept in a field and
 * closed after each test.
 */
package App;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.FileRangeReader;

/**
 * The 3GP reader, its byte window and the uploader's wire format, on the fixture clips (2 s, 176x144, ten
 * video frames a second, 100 AMR frames of 0x3C and 31 bytes), made with Debian's ffmpeg from an .amr stream
 * written by hand: ffmpeg -f lavfi -i testsrc=size=176x144:rate=10:duration=2 -i a.amr -c:v h263 (or mpeg4, or
 * -an for noaudio) -c:a copy -f 3gp; faststart.3gp is h263.3gp with its moov moved ahead of mdat: ffmpeg -i h263.3gp
 * -c copy -movflags +faststart -f 3gp.
 */
public class FileParser3GPTest
{
    private FileConnection connection;

    /**
     * Phone.boot returns at once when the MIDlet is already running, so test classes sharing a JVM
     * boot it only once.
     */
    @BeforeClass
    public static void boot() throws Exception
    {
        Phone.boot();
    }

    @After
    public void close() throws Exception
    {
        if (connection != null) connection.close();
    }

    /**
     * Root "a" is the folder Phone.put copies into, so a name opened here must have been put under
     * "a".
     */
    private FileConnection open(String name) throws Exception
    {
        connection = (FileConnection) Connector.open("file:///a/mobile/video/" + name);
        return connection;
    }

    /**
     * Copies the fixture under its own name before parsing it.
     */
    private FileParser3GP.FileObject parse(String clip) throws Exception
    {
        Phone.put(clip, "a", clip);
        return new FileParser3GP.FileObject(open(clip));
    }

    /**
     * Writes raw bytes instead of a fixture, for clips altered or cut inside a test.
     */
    private FileParser3GP.FileObject parse(String name, byte[] bytes) throws Exception
    {
        Files.write(new File(Phone.files, "a/mobile/video/" + name).toPath(), bytes);
        return new FileParser3GP.FileObject(open(name));
    }

    /** Where the box type stands in a clip. */
    private static int at(byte[] clip, String type)
    {
        // ISO-8859-1 maps each byte to one char, so the char index is the byte index of the type's
        // first letter; only the first occurrence is found, and -1 means the type is absent.
        return new String(clip, StandardCharsets.ISO_8859_1).indexOf(type);
    }

    /**
     * Returns the message of the IllegalArgumentException the parser throws; any other exception
     * escapes, and a clip that parses fails the test.
     */
    private String refusal(String name, byte[] bytes) throws Exception
    {
        try
        {
            parse(name, bytes);
            fail("parsed " + name);
            return null;
        }
        catch (IllegalArgumentException ex)
        {
            return ex.getMessage();
        }
    }

    @Test
    public void readsTracksTimesAndOffsets() throws Exception
    {
        FileParser3GP.FileObject clip = parse("h263.3gp");
        // offset() is the file position where the mdat payload starts; the window built from
        // clip.offset() and clip.length() below reads inside that payload.
        assertEquals(44, clip.offset());
        FileParser3GP.AudioTrackObject audio = clip.getAudioTrack();
        assertEquals("samr", FileParser3GP.fcc(audio.type()));
        assertEquals(8000, audio.rate());
        assertEquals(16, audio.bits());
        assertEquals(100, audio.count());
        // Each fixture AMR frame is 0x3C plus 31 bytes, so 32.
        assertEquals(32, audio.length(99));
        // Times are in milliseconds: AMR frames are 20 ms apart, so frame 99 starts at 1980 and
        // the track lasts 100 x 20 = 2000.
        assertEquals(20, audio.timestamp(1));
        assertEquals(1980, audio.timestamp(99));
        assertEquals(2000, audio.duration());
        FileParser3GP.VideoTrackObject video = clip.getVideoTrack();
        assertEquals("s263", FileParser3GP.fcc(video.type()));
        assertEquals(176, video.width());
        assertEquals(144, video.height());
        assertEquals(0, video.profile());
        // Two seconds at ten frames a second give 20 frames, 100 ms apart.
        assertEquals(20, video.count());
        assertEquals(100, video.timestamp(1));
        assertTrue(video.sync(0));
        assertFalse(video.sync(1));
        // offsets count from the mdat payload, which starts with the first video frame
        assertEquals(0, video.offset(0));
        // The first audio frame follows the first video frame in mdat, so its offset equals that
        // frame's length.
        assertEquals(video.length(0), audio.offset(0));

        FileParser3GP.ByteReader reader = new FileParser3GP.ByteReader(connection, clip.offset(), clip.length());
        // The returned buffer may be longer than asked for and is passed back in for reuse, so
        // only its first bytes are compared; 0, 0, 0x80 opens the first H.263 picture.
        byte[] frame = reader.readBytes(null, video.offset(0), 3);
        assertArrayEquals(new byte[] {0, 0, (byte) 0x80}, Arrays.copyOf(frame, 3));
        frame = reader.readBytes(frame, audio.offset(1), 2);
        // Each audio frame starts with its 0x3C header byte; the byte after it differs from frame
        // to frame in the fixture.
        assertArrayEquals(new byte[] {0x3C, 7}, Arrays.copyOf(frame, 2));
        frame = reader.readBytes(frame, audio.offset(2), 2);
        assertArrayEquals(new byte[] {0x3C, 14}, Arrays.copyOf(frame, 2));
        try
        {
            // Two bytes from length() - 1 would end one byte past the window, which readBytes
            // refuses.
            reader.readBytes(null, clip.length() - 1, 2);
            fail("read past the window");
        }
        catch (IllegalArgumentException ex)
        {
        }
        reader.close();

        // moov ahead of mdat: offsets still count from the mdat payload
        FileParser3GP.FileObject fast = parse("faststart.3gp");
        // With moov first the payload starts at 1394 instead of 44, yet sample offsets stay the
        // same because they count from the payload.
        assertEquals(1394, fast.offset());
        assertEquals(video.offset(19), fast.getVideoTrack().offset(19));
        assertEquals(audio.offset(99), fast.getAudioTrack().offset(99));

        FileParser3GP.VideoTrackObject mpeg4 = parse("mpeg4.3gp").getVideoTrack();
        assertEquals("mp4v", FileParser3GP.fcc(mpeg4.type()));
        assertEquals(176, mpeg4.width());
        // profile() gives -1 for the MPEG-4 track, where the H.263 clip gave 0.
        assertEquals(-1, mpeg4.profile());
    }

    @Test
    public void refusesIncompleteFilesAndShortBoxes() throws Exception
    {
        byte[] h263 = Files.readAllBytes(Phone.put("h263.3gp", "a", "h263.3gp").toPath());
        // The message gives the mdat payload offset, -1 when none was reached, then whether an
        // audio and a video track were found; the first 28 bytes hold neither.
        assertEquals("incomplete file {-1,-A,-V}", refusal("ftyp.3gp", Arrays.copyOf(h263, 28)));
        byte[] noAudio = Files.readAllBytes(Phone.put("noaudio.3gp", "a", "noaudio.3gp").toPath());
        String message = refusal("noaudio.3gp", noAudio);
        // Without audio the mdat offset is known but the audio flag stays minus.
        assertTrue(message, message.matches("incomplete file \\{\\d+,-A,\\+V\\}"));
        // an audio codec that is not handled leaves the track out
        byte[] wideband = h263.clone();
        // Turns "samr" into "sawb" at the two letters after "sa"; the mdat offset, 44, is
        // unaffected.
        wideband[at(h263, "samr") + 2] = 'w';
        wideband[at(h263, "samr") + 3] = 'b';
        assertEquals("incomplete file {44,-A,+V}", refusal("sawb.3gp", wideband));
        // A box whose size, 4, is below the 8 bytes of its own size and type fields is refused,
        // and the message names the box.
        assertEquals("'free'::size {4<8}", refusal("short.3gp", new byte[] {0, 0, 0, 4, 'f', 'r', 'e', 'e'}));
    }

    /**
     * Server replies in the order Uploader reads them: one byte after the probe (left 0 here), a
     * 3073-byte NUL-padded welcome starting "Hi", and a 61-byte credentials answer whose first
     * byte is the verdict.
     */
    private static DataInputStream answers(int credentialsAnswer)
    {
        byte[] in = new byte[1 + 3073 + 61];
        in[1] = 'H';
        in[2] = 'i';
        in[1 + 3073] = (byte) credentialsAnswer;
        return new DataInputStream(new ByteArrayInputStream(in));
    }

    @Test
    public void uploaderDescribesTheStreamAndSendsCredentials() throws Exception
    {
        FileParser3GP.FileObject clip = parse("h263.3gp");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        Uploader uploader = new Uploader();
        // connect returns true here because the verdict byte is 1; the nickname " joe " is sent
        // trimmed.
        assertTrue(uploader.connect(answers(1), new DataOutputStream(sent), clip.getAudioTrack(), clip.getVideoTrack(),
                " joe ", "secret", "", true));
        assertEquals("Hi", uploader.getWelcomeMsg());
        byte[] out = sent.toByteArray();
        // A 10000-byte probe, a 1537-byte stream description and a 61-byte credentials block, as
        // BroadcastServer's PROBE, DESCRIPTION and CREDENTIALS expect.
        assertEquals(10000 + 1537 + 61, out.length);
        // The description holds "P1F", width 176 and height 144 as big-endian 16-bit values, codec
        // 3 for H.263, and at its bytes 10 and 11 the audio rate 0x1F40 = 8000.
        assertArrayEquals(new byte[] {'P', '1', 'F', 0, (byte) 176, 0, (byte) 144, 3, 0, 0, 0x1F, 0x40, 1, 0, 16},
                Arrays.copyOfRange(out, 10000, 10015));
        // Credentials are three 20-byte NUL-padded fields at 0, 20 and 40, then a flag byte at 60
        // sent as the character '1' or '0'.
        byte[] credentials = Arrays.copyOfRange(out, 11537, 11598);
        assertEquals("joe", new String(credentials, 0, 3));
        assertEquals(0, credentials[3]);
        assertEquals("secret", new String(credentials, 20, 6));
        assertEquals(0, credentials[26]);
        // an empty title becomes the nickname
        assertEquals("joe", new String(credentials, 40, 3));
        assertEquals('1', credentials[60]);

        sent.reset();
        // A verdict of 0 makes connect return false; the MPEG-4 track sends codec 5 at description
        // byte 7, the given title fills the third field, and friendsOnly false sends '0'.
        assertFalse(uploader.connect(answers(0), new DataOutputStream(sent), clip.getAudioTrack(),
                parse("mpeg4.3gp").getVideoTrack(), "joe", "wrong", "Title", false));
        out = sent.toByteArray();
        assertEquals(5, out[10007]);
        assertEquals("Title", new String(out, 11537 + 40, 5));
        assertEquals('0', out[11537 + 60]);

        // an audio rate of 1000 is sent as 8000
        byte[] rate1000 = Files.readAllBytes(Phone.put("h263.3gp", "a", "h263.3gp").toPath());
        // The type's position plus 28 is the high half of the sample entry's 16.16 sample rate;
        // 0x03E8 sets it to 1000.
        rate1000[at(rate1000, "samr") + 28] = 0x03;
        rate1000[at(rate1000, "samr") + 29] = (byte) 0xE8;
        clip = parse("rate1000.3gp", rate1000);
        assertEquals(1000, clip.getAudioTrack().rate());
        sent.reset();
        uploader.connect(answers(1), new DataOutputStream(sent), clip.getAudioTrack(), clip.getVideoTrack(), "joe", "secret",
                "", false);
        assertArrayEquals(new byte[] {0x1F, 0x40}, Arrays.copyOfRange(sent.toByteArray(), 10010, 10012));
    }

    /** A file whose stream hands out at most 3 bytes a read and keeps its mark only as far as the mark's limit. */
    private static FileConnection trickling(byte[] bytes)
    {
        // Every call on the proxy, whatever the method, returns a new stream over the same bytes,
        // so each open starts at byte 0.
        return (FileConnection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
                new Class<?>[] {FileConnection.class}, (proxy, method, args) -> new DataInputStream(new ByteArrayInputStream(bytes)
                {
                    private int limit;

                    public synchronized void mark(int readLimit)
                    {
                        limit = readLimit;
                        super.mark(readLimit);
                    }

                    public synchronized void reset()
                    {
                        // ByteArrayInputStream ignores the read limit; this reset fails once more
                        // than the limit has been read since mark, as a stream that drops its mark
                        // would.
                        if (pos - mark > limit) throw new IllegalStateException("mark lost");
                        super.reset();
                    }

                    public synchronized int read(byte[] b, int off, int len)
                    {
                        // Hands out at most 3 bytes a call, so a reader must loop to fill a frame.
                        return super.read(b, off, Math.min(len, 3));
                    }
                }));
    }

    @Test
    public void byteReadersReadWholeFramesAndRewindOnAStreamThatReadsLittleAtATime() throws Exception
    {
        byte[] bytes = new byte[64];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        // A 40-byte window starting at file byte 8; offsets given to the reader count from there.
        FileParser3GP.ByteReader reader = new FileParser3GP.ByteReader(trickling(bytes), 8, 40);
        // Window offset 10 is file byte 18, so 7 bytes give 18 to 24; the next read at 2 (file
        // byte 10) lies behind it and needs a rewind.
        assertArrayEquals(new byte[] {18, 19, 20, 21, 22, 23, 24}, reader.readBytes(null, 10, 7));
        assertArrayEquals(new byte[] {10, 11, 12, 13, 14}, reader.readBytes(null, 2, 5));
        // FileRangeReader.readAt is held to the same results on the same stream.
        FileRangeReader range = new FileRangeReader(trickling(bytes), 8, 40);
        assertArrayEquals(new byte[] {18, 19, 20, 21, 22, 23, 24}, range.readAt(null, 10, 7));
        assertArrayEquals(new byte[] {10, 11, 12, 13, 14}, range.readAt(null, 2, 5));
    }

    @Test
    public void uploaderFramesKeepATimeDeltaPerTrack() throws Exception
    {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(sent);
        Uploader uploader = new Uploader();
        byte[] data = {1, 2, 3};
        // Each frame is 8 header bytes, the byte 70, a big-endian 4-byte time delta, a 2-byte
        // length and 8 for audio or 9 for video, then that many data bytes.
        uploader.send(null, out, true, true, 0, 3, data);
        uploader.send(null, out, false, true, 0, 2, data);
        // Deltas are kept per track: this audio frame at 20 sends 20, counted from the last audio
        // frame at 0.
        uploader.send(null, out, true, true, 20, 3, data);
        // This video frame at 300 sends 0, 0, 1, 44 (256 + 44 = 300), counted from the earlier
        // video frame at 0 rather than the audio one at 20; length 1 sends only the first data
        // byte.
        uploader.send(null, out, false, false, 300, 1, data);
        assertArrayEquals(new byte[] {70, 0, 0, 0, 0, 0, 3, 8, 1, 2, 3, 70, 0, 0, 0, 0, 0, 2, 9, 1, 2, 70, 0, 0, 0, 20, 0,
                3, 8, 1, 2, 3, 70, 0, 0, 1, 44, 0, 1, 9, 1}, sent.toByteArray());
    }
}
