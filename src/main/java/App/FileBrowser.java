/*
 * Lists .3gp videos from a phone or card directory in a menu and streams the chosen one to a
 * server. The root view's two entries switch the shared list to one of the directory views through
 * handleAction, and picking a file starts run() on a new thread. runPlayAndSend parses the file
 * into an audio and a video track and opens a socket. It logs in through Uploader, then sends
 * frames from both tracks merged by timestamp. It ends by closing every connection and, on
 * success, may delete the file. The fields _spath, _sfile and _broadcasting carry state from the
 * menu thread to the sending thread.
 */
package App;

import unnamed.GameCanvas;
import unnamed.Icon;
import unnamed.MainMenu;
import unnamed.Menu;
import unnamed.SoundPlayer;
import unnamed.TextInput;
import unnamed.WidgetList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Item;

public class FileBrowser extends MainMenu implements Runnable {

	/**
	 * One widget list reused by the root, phone and card views; each view clears its items rather
	 * than creating a new list, and deactivate nulls it so the next createRoot builds a fresh one.
	 */
	WidgetList list;

    /**
     * Percentage of all audio and video frames sent so far, updated after each successful send.
     */
    int _iPercParsing;

    private String _sfile;

    private Icon _imgFileB;

    /**
     * Directory URL set by createPhone or createCard; run appends the selected file name to it, so
     * it keeps its trailing slash.
     */
    private String _spath;

    InputStream _isInpt = null;

    Item _itVdeo;

    SoundPlayer _play=null;

    /**
     * True while runPlayAndSend is running; run only starts a broadcast when it is false.
     */
    private boolean _broadcasting=false;

    public FileBrowser() {
        title = "Broadcast";
        _imgFileB = new Icon(0, "/backg_fileb.png");

    }

    /**
     * Builds the two-entry root view; action 3 leads to createPhone and action 4 to createCard
     * through handleAction.
     */
    public void createRoot() {
        if (list == null) {
            list = createList();
            addChild(list);
        } else {
            list.items.removeAllElements();
        }
        Menu item = createItem();

        TextInput text = createTitle();

        text.setText("Phone");
        text.x = 4;
        item.addItem(text);
        item.actionId = 3;

        list.addItem(item);

        // The second entry is a copy of the first, so it shares its layout and only its text and
        // action id differ.
        item = (Menu) item.copy();
        ((TextInput) item.items.elementAt(0)).setText("Card");
        list.addItem(item);
        item.actionId = 4;
    }

    /**
     * Fills the list with one row per .3gp file in the phone video directory, each with action 6.
     * If opening or listing fails, a single "Failed!" row is shown and the method returns before
     * the loop.
     */
    public void createPhone() {
        if (list == null) {
            list = createList();
            addChild(list);
        } else {
            list.items.removeAllElements();
        }
        Enumeration photos = null;
        try {

            _spath = "file:///a/mobile/video/";
            System.getProperty("fileconn.dir.video" );
            FileConnection file = (FileConnection) Connector.open(_spath,
                    Connector.READ);
            // The false argument leaves hidden files out of the listing.
            photos = file.list("*.3gp", false);
            file.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            Menu item = createItem();

            TextInput text = createTitle();

            text.setText("Failed!");

            text.x = 4;

            item.addItem(text);

            list.addItem(item);

            return;

        }

        while (photos.hasMoreElements()) {
            Menu item = createItem();
            item.actionId = 6;

            String photo = (String) photos.nextElement();

            TextInput text = createTitle();

            text.x = 4;

            text.setText(photo);

            item.addItem(text);
            list.addItem(item);

        }

    }

    /**
     * Same listing as createPhone for the card directory, with a leading ".." row (action 5) that
     * rebuilds the root view. It clears list without a null check, so it relies on createRoot
     * having built the list first.
     */
    public void createCard() {
        list.items.removeAllElements();
        Enumeration photos = null;
        try {

            _spath = "file:///b/mobile/video/";

            FileConnection file = (FileConnection) Connector.open(_spath,
                    Connector.READ);
            photos = file.list("*.3gp", false);
            file.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            Menu item = createItem();

            TextInput text = createTitle();

            text.setText("Failed!");

            text.x = 4;

            item.addItem(text);

            list.addItem(item);

            return;

        }

        Menu item = createItem();

        TextInput text = createTitle();

        text.setText("..");

        text.x = 4;

        item.addItem(text);
        item.actionId = 5;

        list.addItem(item);
        while (photos.hasMoreElements()) {

            // Each file row is copied from the row before it, which starts as the ".." row, so
            // every row shares that layout; its action id is reset to 6 and its text replaced with
            // the file name.
            item = (Menu) item.copy();
            item.actionId = 6;

            String photo = (String) photos.nextElement();


            ((TextInput) item.items.elementAt(0)).setText(photo);


            list.addItem(item);

        }

    }

    /**
     * Hides the back indicator and shows the root view each time this screen gains focus.
     */
    public void ensureFocus() {
        showBack = false;
        createRoot();
    }

    public void deactivate() {
        list = null;
        super.deactivate();
    }

    public void updateChildren() {
        // Key codes -8 and -22 leave this screen and show the back indicator again.
        if (GameCanvas.keyCode == -8 || GameCanvas.keyCode == -22) {
            showBack = true;
            GameCanvas.screens.popScreen();
        }


        super.updateChildren();
    }


    public void handleAction(int action) {

        switch (action) {
        case 3:
            createPhone();
            break;
        case 4:
            createCard();
            break;
        case 5:
            createRoot();
            break;

        case 6: {

            // Streaming runs on its own thread so the menu keeps updating and painting; it is
            // given maximum priority.
            Thread tr = new Thread(this);
            tr.setPriority(Thread.MAX_PRIORITY);
            tr.start();
            break;
        }
        default:
            super.handleAction(action);
            break;
        }
    }

    /**
     * Builds the full file URL from _spath and the selected row's text, then streams it; does
     * nothing if a broadcast is already in progress.
     */
    public void run() {
      if(_broadcasting==false)
      {
              Menu li = (Menu) list.selected;
                TextInput text = (TextInput) li.items.elementAt(0);
                // Only the first length characters of the text buffer belong to the name.
                _sfile = _spath
                        + new String(text.text, 0, text.length);
                
                runPlayAndSend();
                

        }
    }


    /**
     * Streams _sfile to the upload server and returns true only when the closing disconnect
     * succeeds. The labelled do-while(false) is a block that runs once: each failure shows a
     * message and breaks out of it. The cleanup after the block then closes whatever was opened.
     */
    public boolean runPlayAndSend() {

        _broadcasting=true;
        FileConnection afc = null;
        FileConnection vfc = null;
        FileConnection file = null;
        SocketConnection sc = null;
        FileParser3GP.TrackObject at = null;
        FileParser3GP.TrackObject vt = null;
        DataInputStream sci = null;
        DataOutputStream sco = null;
        FileParser3GP.ByteReader bra = null;
        FileParser3GP.ByteReader brv = null;
        Uploader _uploader = new Uploader();
        // Stays true unless disconnect succeeds; it decides whether the completion message and
        // file deletion happen and is the negated return value.
        boolean bError = true;

        try {
        broadcast: do {
            try {
                    file = (FileConnection) Connector.open(_sfile, Connector.READ_WRITE);
                    GameCanvas
                    .showMessage("Loading...",false);
            	// The read-write connection is used only to parse the file layout and is closed at
            	// once. The audio and video readers then each get their own read connection over
            	// the same offset and length.
            	FileParser3GP.FileObject f3gp = new FileParser3GP.FileObject(file);
            	  try
                            {
            		  file.close();
            	  }
                            catch (IOException ex)
            	  {
            		  
            	  }
                           
            	  
            	   afc = (FileConnection) Connector.open(_sfile,
            			   Connector.READ);
            	   vfc = (FileConnection) Connector.open(_sfile, 
                           Connector.READ);
                      
                  bra = new FileParser3GP.ByteReader(afc, f3gp.offset(), f3gp
                           .length());
                   brv = new FileParser3GP.ByteReader(vfc, f3gp
                           .offset(), f3gp.length());
                    // user(reader) attaches each reader to its track; the send loop gets it back
                    // with f.track.user() to read frame bytes.
                    at = f3gp.getAudioTrack().user(bra);
                    vt = f3gp.getVideoTrack().user(brv);
                   
                
            } catch (IOException ex) {
            GameCanvas.showMessage(
                            "Failure while loading video", true);
break;
            }

            try {
                GameCanvas
                        .showMessage("CONNECTING...",
                                false);

                final String sConnection = "socket://" + _uploader.getDefaultHost() + ":" + _uploader.getDefaultPort();

                try {
                    
                    sc = (SocketConnection) Connector.open(sConnection,
                            Connector.READ_WRITE, true);
                    // Requests a 50000-byte send buffer; the IllegalArgumentException handler
                    // below covers a platform that rejects this option.
                    sc.setSocketOption(SocketConnection.SNDBUF, 50000);
                } catch (IOException ex) {

                    GameCanvas.showMessage(
                            "Server not found. Please check your connection status: "
                                    + ex, true);
                    break;
                } catch (IllegalArgumentException ex) {

                    GameCanvas.showMessage("Erro size buff", true);
                    break;
                }
                sci = sc.openDataInputStream();
                sco = sc.openDataOutputStream();

                // The server receives copies of both tracks plus the nickname, password, title and
                // friends-only flag from settings; a false result is reported as failed
                // authentication.
                boolean esito = _uploader
                        .connect(
                                sci,
                                sco,
                                new FileParser3GP.AudioTrackObject(
                                        (FileParser3GP.AudioTrackObject) at),
                                new FileParser3GP.VideoTrackObject(
                                        (FileParser3GP.VideoTrackObject) vt),
                                GameCanvas.settings.nickname,
                                GameCanvas.settings.password,
                                GameCanvas.settings.broadcastTitle,
                                GameCanvas.settings.friendsOnly);

                if (!esito) {
                    GameCanvas.showMessage(
                            "Authentication failed", true);
                    break;
                }
            } catch (IOException ex) {
          GameCanvas.showMessage( "Connection failed:", true);
                break;
            }

            int percent = 0;
            int frameCount = 0;
            // Total frames for the progress figure: with 300 audio and 100 video frames,
            // totalFrames is 400 and after 100 sent percent is 25.
            int totalFrames = at.count() + vt.count();
            _iPercParsing = 0;
           
                GameCanvas.showMessage(_uploader
                        .getWelcomeMsg(), false);

                
            title = "Broadcasting";
            try {
                // Leaves the server's welcome message on screen for about two seconds before
                // clearing it.
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
            }

            GameCanvas.showMessage("", false);
                // The same frame object is passed back into getTrackFrame and readBytes on each
                // pass.
                FileParser3GP.TrackFrame f = null;
            int ia = 0, iv = 0;
            int tc = at.count();
            int vc = vt.count();


            // interleave audio and video frames in timestamp order
            while ((ia < tc) || (iv < vc)) {

                    
                    long va = at.timestamp(ia);
                    long vv = vt.timestamp(iv);
                    boolean isAudio;
                    // While both tracks have frames, the earlier timestamp goes first and ties go
                    // to audio. With audio at 0, 20, 40 and video at 0, 33 the order is a0, v0,
                    // a20, v33, a40.
                    if ((ia < tc) && (iv < vc)) {
                        if ( va <= vv) {
                            f = at.getTrackFrame(f, ia++);
                            isAudio = true;
                        } else {
                            f = vt.getTrackFrame(f, iv++);
                            isAudio =  false;
                        }
                    } else if (ia < tc)
                     {
                        f = at.getTrackFrame(f, ia++);
                        isAudio = true;
                    } else
                     {
                        f = vt.getTrackFrame(f ,iv++);
                        isAudio = false;
                    }

                    try {
                        f.frame = ((FileParser3GP.ByteReader) f.track.user())
                                .readBytes(f.frame, f.offset, f.length);
                    } catch (IOException ex) {
                        GameCanvas.showMessage(
                                "Failure while reading video:",
                                true);
                        // Read and send errors use the labelled break, which skips disconnect so
                        // bError stays true.
                        break broadcast;
                    }

                    try {
                        if (!_uploader.send(sci, sco, isAudio ,f.sync,
                                f.timestamp, f.length, f.frame)) {
                            // A false result from send uses a plain break, which ends only the
                            // frame loop, so disconnect still runs and can mark the broadcast
                            // successful.
                            break;
                        }
                    } catch (IOException ex) {
                        GameCanvas
                                .showMessage(
                                        "Failure while sending video:",
                                        true);
                        break broadcast;
                    }
                    frameCount++;
                    percent = (100 * frameCount) / totalFrames;
                    _iPercParsing =  percent;
                    
                    // The percentage title is only pushed to the message area when the player
                    // setting is off.
                    if (!GameCanvas.settings.player) {
                        title = "Broadcasting "+percent+"%";
                        GameCanvas
                                .showMessage(
                                        title,
                                        false);
                    }
                }
            try {
                _uploader.disconnect(sci, sco);
                bError = false;
            } catch (IOException ex) {
              GameCanvas
                        .showMessage(
                                "Error:" + ex,
                                true);
                break;
            }

        } while (false);
        } catch (RuntimeException ex) {
            GameCanvas.showMessage("Runtime error:" + ex, true);
        } catch (Error ex) {
            GameCanvas.showMessage("Error:" + ex, true);
        }

        // Cleanup runs on every path, including failures and caught runtime errors; each close
        // ignores its own IOException.
        if (file != null)
            try {
                file.close();
                file = null;
            } catch (IOException ex) {
                    }
        
        if (sc != null)
            try {
                sc.close();
                sc = null;
            } catch (IOException ex) {
                    }
        
        if (afc != null)
            try {
                afc.close();
                afc = null;
            } catch (IOException ex) {
            	           }
        
        if (vfc != null)
            try {
            	vfc.close();
                vfc = null;
            } catch (IOException ex) {
            	           }
        
        if (sci != null)
            try {
                sci.close();
                sci = null;
            } catch (IOException ex) {
                    }
        
        if (sco != null)
            try {
                sco.close();
                sci = null;
            } catch (IOException ex) {
                    }
        
        if (bra != null) {
            bra.close();
            bra = null;
        }
        if (brv != null) {
            brv.close();
            brv = null;
        }

        if (at != null) {

            at = null;
        }

                        if (vt != null) {

            vt = null;
        }
        
        title = "Broadcast";
        
           // On success, stops and releases any player, reports completion and deletes the file if
           // the setting asks for it; the file is reopened in write mode for the delete.
           if (!bError) {
            try {
                if (_play != null) {

                    _play.stopPlayer();
                    _play.release();
                    _play = null;

                }
            } catch (Exception ex) {
            }
            
            GameCanvas
                    .showMessage(
                            "Broadcast Completed",
                            true);
                   

            if (GameCanvas.settings.deleteFile) {
                try {
                    file = (FileConnection) Connector.open(_sfile,
                            Connector.WRITE);
                    file.delete();
                    file.close();
                } catch (IOException ex) {
                    GameCanvas.showMessage(
                            "Error to delete file:" + ex, true);
                }
            }
            GameCanvas.setScreenVisible(true);
            showBack = true;
        }

        _broadcasting=false;
        return !bError;
    }
            
        

        /**
         * Draws the background image centred on the screen before the child widgets, so the list
         * paints over it.
         */
        public void paintChildren () {
    	_imgFileB.paint(GameCanvas.screenWidth / 2 - _imgFileB.width / 2,
                GameCanvas.screenHeight / 2 - _imgFileB.height / 2);
        super.paintChildren();

        }

    }
