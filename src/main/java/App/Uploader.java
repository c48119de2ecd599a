/*
 * Runs a byte-level handshake and then a framed upload over a pair of data streams. connect must
 * run first: it writes a burst of filler bytes and waits for one byte back, then sends a
 * fixed-size header built from the audio and video track parameters. It reads a reply whose
 * leading zero-terminated text becomes the welcome message, then sends fixed-width credentials and
 * checks the answer. send then frames each audio or video sample with an 8-byte header whose
 * timestamp field is the delta from the previous sample of the same kind, and connect resets those
 * per-kind timestamps to zero. Read is the shared helper that polls for input until a byte count
 * is reached or the timeout passes.
 */
package App;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Uploader
{
	/**
	 * Milliseconds that Read keeps polling before it gives up and returns a short count.
	 */
	private int _iTimeOut = 10000;

	// codec video
	private int N2F_CODEC_MPEG4 = 5;
	private int N2F_CODEC_H263	= 3;

	private String _sNikname;
	private String _sPwd;
	private String _sSubT;
	private boolean _bFriendsOnly;
	/**
	 * Last timestamp sent for audio and for video; send subtracts these to get the delta that goes
	 * into each header.
	 */
	private long _tsA,_tsV;
 	private long _ts = 0;

	private String _sWelcomeMsg = "";

	public String getWelcomeMsg()
	{
		return _sWelcomeMsg;
	}


	protected String getDefaultHost()
	{
		// broadcast.host points the app at another server, such as the stand-in in stubs/
		String host = System.getProperty("broadcast.host");
		return host != null ? host : "203.0.113.10";
	}

	protected int getDefaultPort()
	{
		return 81;
	}

	// Read
	protected int Read(DataInputStream sci,byte[] byBuff,int iToRead)
	{
			// Polls available() instead of blocking, and caps each read at the bytes still wanted,
			// so it never reads past iToRead. An IOException ends the loop with the count so far,
			// so callers compare the result with iToRead to detect a timeout or failure.
			int ir = 0;
			boolean bexit = false;
			try
			{
				long it1 = System.currentTimeMillis();
				while(System.currentTimeMillis() - it1 < _iTimeOut && !bexit)
				{
					int iby = sci.available();
					if (iby > 0)
					{
						if (iby + ir > iToRead)
							iby = iToRead - ir;
						ir+=sci.read(byBuff,ir,iby);
						if (ir >= iToRead)
							bexit = true;
					}
				}
			}
			catch(IOException ex){}
			return ir;
	}

	protected boolean connect(DataInputStream sci,DataOutputStream sco,
												FileParser3GP.AudioTrackObject audio,
												FileParser3GP.VideoTrackObject video,
												String sNickName,String sPwd,String sSubT,boolean bFO)
		throws IOException
	{
			int i,ii,iCodec,iletti;
			_sNikname = sNickName;
			_sPwd = sPwd;
			_sSubT = sSubT;
			_bFriendsOnly = bFO;
			_sNikname = _sNikname.trim();
			_sPwd = _sPwd.trim();
			_sSubT = _sSubT.trim();

		// ===================================
		// VERY INITIAL TEST FOR CHECKING
		// THE BANDWIDTH 
		final int SIZE_BUFFER_CHUNK_TESTBW = 1000;
		final int SIZE_BUFFER_TESTBW = SIZE_BUFFER_CHUNK_TESTBW * 10;
		i = 0;
		byte [] byBufBW = new byte[SIZE_BUFFER_CHUNK_TESTBW];
		// i runs from 0 to 10000, and a chunk goes out at each nonzero multiple of 1000, so
		// exactly ten 1000-byte chunks are written.
		while(i < SIZE_BUFFER_TESTBW + 1)
		{
				if (i % SIZE_BUFFER_CHUNK_TESTBW == 0 && i != 0)
						sco.write(byBufBW,0,SIZE_BUFFER_CHUNK_TESTBW);
				sco.flush();
				i++;
		}
		
		// The server must answer the burst with a single byte within the timeout, or connect
		// reports failure.
		iletti = Read(sci,byBufBW,1);
		if (iletti != 1)
		{
				return false;
		}


		// ===================================
		// END TEST FOR BANDWIDTH 


		// HELLO TO SERVER
           if (video.profile() == -1) {
              iCodec = N2F_CODEC_MPEG4;
           } else {
              iCodec = N2F_CODEC_H263;
           }
           // An audio rate of exactly 1000 is sent as 8000, and other rates pass through. Width,
           // height, rate and bit depth are each written as two bytes, high byte first.
           int arate = (audio.rate() == 1000 ? 8000
                        : audio.rate());


		byte[] byInfo = {
			80,49,70,(byte)((video.width()>>8)&0xff),(byte)(video.width()&0xff),(byte)((video.height()>>8)&0xff),	(byte)(video.height()&0xff),
			(byte)iCodec,0,0,(byte)((arate>>8)&0xff),(byte)(arate&0xff),
			1,(byte)((audio.bits()>>8)&0xff),(byte)(audio.bits()&0xff),
  		   	0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

		byte[] byBuf = new byte[5000];
		sco.write(byInfo,0,byInfo.length);


		// The zeros from the fresh byBuf pad the header out to 1537 bytes in total.
		int iLenE = 1537 - byInfo.length;

		sco.write(byBuf,0,iLenE);
		sco.flush();

		// wait lastinfo of stream 
		int iLenD = 3073;
		iletti = Read(sci,byBuf,iLenD);
		if (iletti != iLenD)
		{
				return false;
		}

		i = 0;
		_sWelcomeMsg = "";
		// The welcome text is the bytes before the first zero, each widened to a char.
		while(byBuf[i] != 0)
			_sWelcomeMsg += (char)byBuf[i++];

		// An empty title falls back to the nickname.
		if (_sSubT.equals(""))
			_sSubT = _sNikname;
		_sSubT = _sSubT.trim();
		iLenE = 20;
		// Writer info to the server
		i = 0;
		ii = 0;
		// Nickname, password and title each fill exactly 20 bytes. Longer strings are cut at 20
		// chars, shorter ones are zero-padded, and each char keeps only its low byte.
		while(i < iLenE)
		{
			if (i < _sNikname.length())
				byBuf[ii] = (byte)_sNikname.charAt(i);
			else
				byBuf[ii] = 0;
			i++;
			ii++;
		}
		i = 0;
		while(i < iLenE)
		{
			if (i < _sPwd.length())
				byBuf[ii] = (byte)_sPwd.charAt(i);
			else
				byBuf[ii] = 0;
			i++;
			ii++;
		}
		i = 0;
		while(i < iLenE)
		{
			if (i < _sSubT.length())
				byBuf[ii] = (byte)_sSubT.charAt(i);
			else
				byBuf[ii] = 0;
			i++;
			ii++;
		}
		if (_bFriendsOnly)
			byBuf[ii] = 0x31;			// 1
		else
			byBuf[ii] = 0x30;
		// 20 * 3 credential bytes plus one flag byte gives 61. The reply must be as long, and a
		// first reply byte of zero makes connect return false.
		int is = iLenE * 3 + 1;
		sco.write(byBuf,0,is);
		sco.flush();

				iletti = Read(sci,byBuf,is);
				if (iletti != is)
				{
						return false;
				}

		if (byBuf[0] == 0)
		{
			return false;
		}

		// With the stored timestamps at zero, the first send of each kind carries its full
		// timestamp as the delta.
		_tsV = 0;
		_tsA = 0;
 	 	_ts = 0;
		return true;
	}

	protected void disconnect(DataInputStream sci,DataOutputStream sco)
		throws IOException
	{
	}

	protected boolean send(DataInputStream sci,DataOutputStream sco,boolean audio,boolean sync,int timestamp,int size,byte[] data)
		throws IOException
	{
				long ts = 0;
				if (!audio)
				{
						// Only the low 16 bits of this delta and of size fit into the header.
						ts = timestamp - _tsV;
						_tsV = timestamp;
				}
				else
				{
						ts = timestamp - _tsA;
						_tsA = timestamp;
				}
				// Header byte 7 marks the payload as audio (8) or video (9).
				byte[] byHeader = {
					70,0,0,(byte)((ts>>8) & 0xff),(byte)(ts&0xff),(byte)((size>>8) & 0xff),(byte)(size & 0xff),
					(audio ? (byte)8 :(byte)9)};
				long t1 = System.currentTimeMillis();
				sco.write(byHeader,0,8);

				// The payload goes out in blocks of up to 1024 bytes; for example, a size of 2500
				// is written as 1024, 1024 and 452.
				int iBlock = 1024;
				int iSent = 0;

				while(iSent < size)
				{
						if (iSent + iBlock > size)
							iBlock = size - iSent;

						sco.write(data,iSent,iBlock);

						iSent +=iBlock;
				}
				sco.flush();
				long iCur = System.currentTimeMillis();
				long t2 = t1 - iCur;

				// _ts keeps the wall-clock time of the first send after connect.
				if (_ts == 0)
						_ts = iCur;

				long iRifTs = (iCur) - _ts;
				iRifTs = timestamp - (iRifTs);

				return true;
			}
}
