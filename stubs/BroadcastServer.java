// Stand-in for the broadcast server, which cannot be had: it speaks the app's wire protocol (App.Uploader).
// Run: java stubs/BroadcastServer.java [port] nickname:password ...   (port 81 when not given)

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class BroadcastServer implements Runnable
{
    static final int PROBE = 10000, DESCRIPTION = 1537, WELCOME = 3073, FIELD = 20, CREDENTIALS = 3 * FIELD + 1;
    static final int AUDIO = 8, VIDEO = 9, CODEC_H263 = 3, CODEC_MPEG4 = 5;

    private final ServerSocket server;
    private final Map<String, String> accounts;
    private final PrintStream log;

    public BroadcastServer(ServerSocket server, Map<String, String> accounts, PrintStream log)
    {
        this.server = server;
        this.accounts = accounts;
        this.log = log;
    }

    public static void main(String[] args) throws IOException
    {
        int port = 81, first = 0;
        if (args.length > 0 && args[0].matches("\\d+"))
        {
            port = Integer.parseInt(args[0]);
            first = 1;
        }
        Map<String, String> accounts = new HashMap<String, String>();
        for (int i = first; i < args.length; i++)
        {
            int colon = args[i].indexOf(':');
            accounts.put(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        System.out.println("broadcast server on port " + port + ", accounts " + accounts.keySet());
        new BroadcastServer(new ServerSocket(port), accounts, System.out).run();
    }

    /** Serves each client on its own thread until the server socket is closed. */
    public void run()
    {
        while (!server.isClosed())
        {
            try
            {
                final Socket client = server.accept();
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        serve(client);
                    }
                }).start();
            }
            catch (IOException ex)
            {
                // closed
            }
        }
    }

    void serve(Socket client)
    {
        try
        {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());

            in.readFully(new byte[PROBE]);
            out.write(1);
            out.flush();

            byte[] info = new byte[DESCRIPTION];
            in.readFully(info);
            if (info[0] != 'P' || info[1] != '1' || info[2] != 'F')
            {
                log.println("refused: the stream description does not start with P1F");
                return;
            }
            int width = u16(info, 3), height = u16(info, 5), codec = info[7], rate = u16(info, 10);
            String codecName = codec == CODEC_H263 ? "H.263" : codec == CODEC_MPEG4 ? "MPEG-4" : "codec " + codec;
            byte[] welcome = new byte[WELCOME];
            byte[] text = ("Welcome! " + width + "x" + height + " " + codecName + ", audio " + rate + " Hz").getBytes("US-ASCII");
            System.arraycopy(text, 0, welcome, 0, text.length);
            out.write(welcome);
            out.flush();

            byte[] credentials = new byte[CREDENTIALS];
            in.readFully(credentials);
            String nickname = field(credentials, 0), password = field(credentials, FIELD), title = field(credentials, 2 * FIELD);
            boolean friendsOnly = credentials[3 * FIELD] == '1';
            byte[] answer = new byte[CREDENTIALS];
            boolean known = password.equals(accounts.get(nickname));
            answer[0] = (byte) (known ? 1 : 0);
            out.write(answer);
            out.flush();
            if (!known)
            {
                log.println("refused " + nickname + ": wrong nickname or password");
                return;
            }

            int audioFrames = 0, videoFrames = 0;
            long audioBytes = 0, videoBytes = 0;
            byte[] header = new byte[8];
            while (true)
            {
                try
                {
                    in.readFully(header);
                }
                catch (EOFException ex)
                {
                    break;
                }
                int size = u16(header, 5);
                in.readFully(new byte[size]);
                if (header[7] == AUDIO)
                {
                    audioFrames++;
                    audioBytes += size;
                }
                else if (header[7] == VIDEO)
                {
                    videoFrames++;
                    videoBytes += size;
                }
            }
            log.println("stream nickname=" + nickname + " title=" + title + " friendsOnly=" + friendsOnly + " size="
                    + width + "x" + height + " codec=" + codecName + " audioRate=" + rate + " audio=" + audioFrames
                    + " frames/" + audioBytes + " bytes video=" + videoFrames + " frames/" + videoBytes + " bytes");
        }
        catch (IOException ex)
        {
            log.println("stream broken: " + ex);
        }
        finally
        {
            try
            {
                client.close();
            }
            catch (IOException ex)
            {
            }
        }
    }

    static int u16(byte[] b, int at)
    {
        return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
    }

    /** A NUL-padded text field of the credentials. */
    static String field(byte[] b, int at)
    {
        int end = at;
        while (end < at + FIELD && b[end] != 0) end++;
        return new String(b, at, end - at);
    }
}
