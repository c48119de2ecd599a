/*
 * Reads a 3GP-style box structure from a file connection and turns its single sound track and
 * single video track into per-sample tables. FileObject scans the top-level boxes for the mdat
 * payload and the moov box, then parses each trak inside moov. For every sample it derives a byte
 * offset relative to the mdat payload, a byte length, a sync flag and a start time in
 * milliseconds. TrackObject.getTrackFrame copies one sample's entries into a reusable TrackFrame.
 * ByteReader opens a window over a byte range of the file, such as that payload, and reads bytes
 * at positions inside it. The static helpers search for boxes, check their sizes and convert
 * four-character codes.
 */
package App;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.file.FileConnection;

/**
 * Groups the parsing types with static box helpers and four-character constants; everything used
 * here is static, so no instance is needed.
 */
public class FileParser3GP {
  //---------------------------------------------------------------
  public static class ByteReader {
    private FileConnection file;
    private DataInputStream stream = null;

    /**
     * offset is the window start in the file, length its size, and position the stream's current
     * place relative to offset, always between 0 and length.
     */
    private int offset;
    private int length;
    private int position;

    /**
     * Opens the stream, skips to the window start and marks it there. If any step throws, the
     * finally block closes the stream before the exception leaves.
     */
    public ByteReader (FileConnection file, int offset, int length)
      throws IOException {
      if (offset < 0 || length < 0)
        throw new IllegalArgumentException ();

      boolean ok = false;
      try {
        this.file = file;
        this.offset = offset;
        this.length = length;

        stream = file.openDataInputStream ();

        // skip may move fewer bytes than asked, so a short skip means the file ends before the
        // window starts.
        if (stream.skip (offset) < offset)
          throw new EOFException ();

        // The mark limit is the window's length, so reset(k) can rewind after any read in it.
        stream.mark (length);
        position = 0;
        ok = true;
      }
      finally {
        if (!ok) close ();
      }
    }

    /**
     * Failures on close are swallowed, so it can be called from finally blocks without hiding the
     * original exception.
     */
    public void close () {
      if (stream != null) {
        try { stream.close (); }
        catch (IOException x) {}
      }
    }

    /**
     * Rewinds to the window start and skips k bytes. k must lie in 0..length. For example,
     * reset(100) leaves position at 100.
     */
    public void reset (int k) throws IOException {
      if (k < 0 || k > length)
        throw new IllegalArgumentException ();

      stream.reset ();
      if (stream.skip (k) < k)
        throw new EOFException ();
      position = k;
    }

    /**
     * k is relative to the window and k+n must not pass length. Example: with position 40,
     * readBytes(buf, 100, 10) skips 60 bytes, reads 10 and leaves position at 110. A later call
     * with k=20 goes through reset(20).
     */
    public byte[] readBytes (byte[] dst, int k, int n)
      throws IOException {
      if (k < 0)
        throw new IllegalArgumentException ("k {"+k+"<0}");
      if (n < 0)
        throw new IllegalArgumentException ("n {"+n+"<0}");
      if (k+n > length)
        throw new IllegalArgumentException ("k+n {"+k+"+"+n+"="+(k+n)+">"+length+"}");

      // A backward move must go through reset, because the stream only rewinds to its mark. When k
      // equals position, no seek is made.
      if (k < position) reset (k);
      else {
      if (k > position) {
      k -= position;
      if (stream.skip (k) < k) throw new EOFException ();
      position += k; }}

      // dst is reused only if it holds at least n bytes; otherwise a new array is made. Callers
      // must use the returned array, and the data sits in its first n entries.
      if (dst == null || dst.length < n) dst = new byte[n];
      // All n bytes are read, or EOFException is thrown.
      stream.readFully (dst, 0, n);
      position += n;
      return dst;
    }
  }
  //---------------------------------------------------------------
  public static class FileObject {
    private int offset = -1;
    private int length = -1;
    private AudioTrackObject audio;
    private VideoTrackObject video;

    /**
     * pos counts bytes consumed from the file, so it is the absolute file position of the next
     * box. Each header size includes its own 8 bytes. Only 32-bit sizes are accepted here: a size
     * field of 1 fails checkSize.
     */
    public FileObject (FileConnection file)
      throws IOException {
      DataInputStream dat = null;
      try {
        dat = file.openDataInputStream ();
        { int
          pos = 0;
          DataInputStream moov = null;
          // Top-level boxes are read until mdat and both tracks are found; reaching end of file
          // ends the loop quietly, and the check after it then decides whether enough was seen.
          try { while (offset < 0 || audio == null || video == null) {
            int
            min = 8;
            int
            size = dat.readInt (); pos += 4;
            int
            type = dat.readInt (); pos += 4;

            checkSize (type, size, min);
            // After this, size is the payload length. Example: an mdat box at file position 24
            // with size 1000 gives offset 32 and length 992.
            size -= min;

            if (type == BOX_mdat) {
            offset = pos;
            length = size;
            if (dat.skip (size) < size) throw new EOFException ();
            pos += size; }
            else
            if (type == BOX_moov) {
            // Refuses to allocate a buffer larger than the bytes left in the file.
            if (size > file.fileSize () - pos) throw new EOFException ();
            byte[] buf = new byte[size];
            dat.readFully (buf);
            pos += size;
            // moov is held in memory so its tracks can be parsed after mdat is found, even if moov
            // came first.
            moov = new DataInputStream (new ByteArrayInputStream (buf));
            buf = null; }
            else {
            if (dat.skip (size) < size) throw new EOFException ();
            pos += size; }
            // Every trak inside moov is parsed once mdat is known too, whichever comes first, as
            // chunk offsets are made relative to it; tracks that are neither sound nor video, or
            // have an unhandled sample entry, come back null and are ignored.
            if (offset >= 0 && moov != null)
            while ((size=findBox (true, BOX_trak, -1, moov)) > 0) {
              // parseTrackObject consumes exactly the trak payload, so the next findBox starts at
              // the following sibling. An EOFException from a truncated track table reaches the
              // same quiet handler as end of file. That stops the scan and leaves the final check
              // to report what is missing.
              TrackObject track = parseTrackObject (moov, size);
              if (track != null) {
                if (track instanceof AudioTrackObject) {
                  if (audio != null)
                    throw new IllegalArgumentException ("multiple audio tracks");
                  audio = (AudioTrackObject)track;
                }
                else
                if (track instanceof VideoTrackObject) {
                  if (video != null)
                    throw new IllegalArgumentException ("multiple video tracks");
                  video = (VideoTrackObject)track;
                }
              }
            }
          }}
          catch (EOFException x) {}
        }

        // Example message: mdat found with no video gives "incomplete file {32,+A,-V}".
        if (offset < 0 || audio == null || video == null)
          throw new IllegalArgumentException ("incomplete file {"+offset+","+(audio==null?'-':'+')+"A,"+(video==null?'-':'+')+"V}");
      }
      finally {
        if (dat != null) {
          try { dat.close (); }
          catch (IOException x) {}
        }
      }
    }

    /**
     * Copies the trak payload into memory and descends through tkhd, mdia, mdhd, hdlr, minf, stbl
     * and the sample tables. Each nested container replaces cur with a new in-memory stream over
     * its payload. cur.reset() returns to the start of the current container, so sibling boxes can
     * be found in any order.
     */
    private TrackObject parseTrackObject (DataInputStream dat, int size)
      throws IOException {
      byte[] buf = new byte[size];
      dat.readFully (buf);
      DataInputStream cur = new DataInputStream (new ByteArrayInputStream (buf));
      buf = null;

      int id;
      { int
      size2 = findBox (false, BOX_tkhd, -1, cur);
      // tkhd is found with version -1, so its version/flags word is still unread. The top byte
      // gives the version. Version 0 needs 4+4+4+4=16 bytes up to the track id, and version 1
      // needs 4+8+8+4=24.
      checkSize (BOX_tkhd, size2, 4);
      int
      version2 = cur.readInt (),
      version = (version2 >> 24) & 0xff;
      switch (version) {
        case 0: {
          if (size2 < 16) checkSize (BOX_tkhd, size2, 16);
          cur.readInt ();
          cur.readInt ();
          id = cur.readInt (); }
        break;
        case 1: {
          if (size2 < 24) checkSize (BOX_tkhd, size2, 24);
          cur.readLong ();
          cur.readLong ();
          id = cur.readInt (); }
        break;
        default: throw new IllegalArgumentException ("'"+fcc(BOX_tkhd)+"'::version {"+version+"}");
      }
      cur.reset (); }

      { int
      size2 = findBox (false, BOX_mdia, -1, cur);
      buf = new byte[size2];
      cur.readFully (buf);
      cur = new DataInputStream (new ByteArrayInputStream (buf));
      buf = null; }

      int
      timescale;
      { int
      size2 = findBox (false, BOX_mdhd, -1, cur);
      // As with tkhd, the version byte selects 32-bit or 64-bit time fields before the timescale
      // is read.
      checkSize (BOX_mdhd, size2, 4);
      int
      version2 = cur.readInt (),
      version = (version2 >> 24) & 0xff;
      switch (version) {
        case 0: {
          if (size2 < 16) checkSize (BOX_mdhd, size2, 16);
          cur.readInt ();
          cur.readInt ();
          timescale = cur.readInt (); }
        break;
        case 1: {
          if (size2 < 28) checkSize (BOX_mdhd, size2, 28);
          cur.readLong ();
          cur.readLong ();
          timescale = cur.readInt (); }
        break;
        default: throw new IllegalArgumentException ("'"+fcc(BOX_mdhd)+"'::version {"+version+"}");
      }
      cur.reset (); }

      TrackObject track;
      { int
      size2 = findBox (false, BOX_hdlr, 0, cur);
      checkSize (BOX_hdlr, size2, 8);
      { @SuppressWarnings("unused")
        int
        predefined = cur.readInt (); }
      int
      type = cur.readInt ();
      if (type == TYPE_soun)
        track = new AudioTrackObject (id);
      else
      if (type == TYPE_vide)
        track = new VideoTrackObject (id);
      else return null;
      cur.reset (); }

      { int
      size2 = findBox (false, BOX_minf, -1, cur);
      buf = new byte[size2];
      cur.readFully (buf);
      cur = new DataInputStream (new ByteArrayInputStream (buf));
      buf = null; }

      { int
      size2 = findBox (false, BOX_stbl, -1, cur);
      buf = new byte[size2];
      cur.readFully (buf);
      cur = new DataInputStream (new ByteArrayInputStream (buf));
      buf = null; }

      { int
      size2 = findBox (false, BOX_stsd, 0, cur);
      buf = new byte[size2];
      cur.readFully (buf);
      DataInputStream tbl = new DataInputStream (new ByteArrayInputStream (buf));
      buf = null;

      int
      count = tbl.readInt ();
      if (count != 1)
        throw new IllegalArgumentException ("format changes are not supported {"+count+"!="+1+"}");
      for (int i = 0; i < count; i++) {
        size = tbl.readInt ();
        int
        type = tbl.readInt ();
        checkSize (type, size, 8);
        size -= 8;
        if (size > tbl.available ()) throw new EOFException ();
        buf = new byte[size];
        tbl.readFully (buf);
        DataInputStream entry = new DataInputStream (new ByteArrayInputStream (buf));
        buf = null;

        // The first eight bytes of every sample entry are skipped.
        @SuppressWarnings("unused")
        long
        reserved1 = entry.readLong ();

        // Type is set only where the codec is handled, so an unhandled entry leaves it 0 and the
        // track comes back null below.
        if (track instanceof AudioTrackObject) {
          if (type == TYPE_samr) {
            { @SuppressWarnings("unused")
              int
              reserved1a = entry.readUnsignedByte (),
              reserved1b = entry.readUnsignedByte (),
              reserved1c = entry.readUnsignedByte (),
              reserved1d = entry.readUnsignedByte (),
              reserved1e = entry.readUnsignedByte (),
              reserved1f = entry.readUnsignedByte (),
              reserved1g = entry.readUnsignedByte (),
              reserved1h = entry.readUnsignedByte (); }
            int
            channels = entry.readUnsignedShort (),
            bits = entry.readUnsignedShort ();

            @SuppressWarnings("unused")
            int
            reserved2 = entry.readInt ();

            // rate takes the upper 16 bits of a 32-bit field; the next readShort consumes the
            // lower 16.
            int
            rate = entry.readUnsignedShort ();

            @SuppressWarnings("unused")
            int
            reserved3 = entry.readShort ();

            size = entry.readInt ();

            type = entry.readInt ();
            checkSize (type, size, 8);
            size -= 8;
            if (type == TYPE_damr) {
              // The damr payload needs 4 (vendor) + 1 (version) + 2 (mode) + 1 (period) + 1
              // (frames) = 9 bytes.
              checkSize (type, size, 9);
              @SuppressWarnings("unused")
              int
              vendor = entry.readInt (),
              version = entry.readUnsignedByte ();

              int
              mode = entry.readUnsignedShort (),
              period = entry.readUnsignedByte (),
              frames = entry.readUnsignedByte ();

              AudioTrackObject audio = (AudioTrackObject)track;
              track.type = TYPE_samr;
              audio.channels = channels;
              audio.bits = bits;
              audio.rate = rate;
              audio.mode = mode;
              audio.period = period;
              audio.frames = frames;
            }
          }
        }
        else
        if (track instanceof VideoTrackObject) {
          if (type == TYPE_s263) {
            { @SuppressWarnings("unused")
              long
              reserved1a = entry.readLong (),
              reserved1b = entry.readLong (); }

            int
            width = entry.readUnsignedShort (),
            height = entry.readUnsignedShort ();

            @SuppressWarnings("unused")
            long
            horzres = entry.readInt (),
            vertres = entry.readInt (),
            reserved2 = entry.readInt (),
            frames = entry.readUnsignedShort ();

            // The name field is a length byte plus 31 bytes. All 31 are consumed so the following
            // child box header lines up; a length over 31 is rejected.
            int
            len = entry.readUnsignedByte ();
            if (len > 31) throw new IllegalArgumentException ();
            char[] str = new char[31];
            for (int j = 0; j < len; j++)
              str[j] = (char)entry.readUnsignedByte ();
            for (int j = len; j < 31; j++)
                   entry.readUnsignedByte ();
            str = (new String (str)).trim ().toCharArray ();

            @SuppressWarnings("unused")
            int
            depth = entry.readUnsignedShort (),
            predefined = entry.readShort ();

            size = entry.readInt ();

            type = entry.readInt ();
            checkSize (type, size, 8);
            size -= 8;
            if (type == TYPE_d263) {
              // d263 needs 4 (vendor) + 1 (version) + 1 (level) + 1 (profile) = 7 bytes. Level is
              // read before profile.
              checkSize (type, size, 7);
              @SuppressWarnings("unused")
              int
              vendor = entry.readInt (),
              version = entry.readUnsignedByte ();

              int
              level = entry.readUnsignedByte (),
              profile = entry.readUnsignedByte ();

              VideoTrackObject video = (VideoTrackObject)track;
              track.type = TYPE_s263;
              video.width = width;
              video.height = height;
              video.profile = profile;
              video.level = level;
            }
          }
          else
          if (type == TYPE_mp4v) {
            // 16 + 4 (width, height) + 50 bytes are skipped to reach the child box, the same 70
            // bytes the s263 branch reads field by field.
            if (entry.skip (16) < 16) throw new EOFException ();

            int
            width = entry.readUnsignedShort (),
            height = entry.readUnsignedShort ();

            if (entry.skip (50) < 50) throw new EOFException ();

            size = entry.readInt ();

            type = entry.readInt ();
            checkSize (type, size, 8);
            size -= 8;
            if (type == TYPE_esds) {
              VideoTrackObject video = (VideoTrackObject)track;
              track.type = TYPE_mp4v;
              video.width = width;
              video.height = height;
            }
          }
        }
        else throw new IllegalStateException (fcc (type));
      }
      tbl = null; }

      // Returns null when no sample description of a handled codec was read.
      if (track.type == 0) return null;
      // Rewinds to the start of stbl for the sample-table lookups.
      cur.reset ();

      { // stsz
      DataInputStream tbl;
      int
      size2 = findBox (false, BOX_stsz, 0, cur);
      buf = new byte[size2];
      cur.readFully (buf);
      tbl = new DataInputStream (new ByteArrayInputStream (buf));
      buf = null;

        // A nonzero value is one size shared by all samples, and lengths then stays null. A value
        // of 0 means a per-sample list follows.
        track.length = tbl.readInt ();
      int
      count = tbl.readInt ();
      // With per-sample sizes, count must fit in the bytes left (for example, 40 bytes allow 10
      // entries). With a shared size, count times size must not exceed the mdat length; the
      // product is computed in long.
      if (track.length < 0 || count < 0 || (track.length == 0 ? count > tbl.available ()/4 : (long)count*track.length > length))
        throw new IllegalArgumentException ("'"+fcc(BOX_stsz)+"'::count {"+count+"}");
      track.offsets = new int[count];
      if (track.length == 0) {
        track.lengths = new int[count];
        for (int i = 0; i < count; i++)
                 track.lengths[i] = tbl.readInt ();
      }
      tbl = null;
      cur.reset (); }

      { // stss
      DataInputStream tbl;
      int
      size2 = findBox (true, BOX_stss, 0, cur);
      if (size2 > 0) {
      buf = new byte[size2];
      cur.readFully (buf);
      tbl = new DataInputStream (new ByteArrayInputStream (buf));
      buf = null;

      int
      count = tbl.readInt ();
      track.syncs = new boolean[track.offsets.length];
      for (int i = 0; i < count; i++) {
        int
        s = tbl.readInt () - 1;
        if (s < 0 || s >= track.syncs.length)
          throw new IllegalArgumentException ("'"+fcc(BOX_stss)+"'::["+i+"] {"+(s+1)+"!="+1+".."+track.syncs.length+"}");
        track.syncs[s] = true; }}
      tbl = null;
      cur.reset (); }

      { // stts
      DataInputStream tbl;
      int
      size2 = findBox (false, BOX_stts, 0, cur);
      buf = new byte[size2];
      cur.readFully (buf);
      tbl = new DataInputStream (new ByteArrayInputStream (buf));
      buf = null;

      int
      count = tbl.readInt ();

      if (timescale <= 0)
        throw new IllegalArgumentException ("'"+fcc(BOX_mdhd)+"'::timescale {"+timescale+"}");
      // timestamps has count+1 entries. Entry 0 stays 0, and entry i+1 is the end time of sample i
      // in milliseconds, which is also the start of sample i+1.
      track.timestamps = new int[track.offsets.length+1];
      int
      stamp = 0,
      i = 0,
      n = track.timestamps.length-1;
      for (int j = 0; j < count; j++) {
        int
        c = tbl.readInt (),
        t = tbl.readInt ();
        // Each run's count must fit in the samples still unassigned, and the check after the loop
        // requires the runs to cover every sample exactly.
        if (c < 0 || c > n-i)
          throw new IllegalArgumentException ("'"+fcc(BOX_stts)+"'::["+j+"].count {"+c+"!="+0+".."+(n-i)+"}");
        c += i;
        for (; i < c; i++) {
        stamp += t;
        // stamp accumulates deltas in timescale units and is converted through long arithmetic.
        // Example: timescale 8000 with delta 160 gives 0, 20, 40, ... ms.
        track.timestamps[i+1] = (int)(1000*(long)stamp/timescale); }
      }
      if (i != n) throw new IllegalArgumentException ("'"+fcc(BOX_stts)+"'::total(count) {"+i+"!="+n+"}");
      tbl = null;
      cur.reset (); }

      { // stco/stsc
      DataInputStream tbl;
      int[] co, sc;
      int
      count;
      { int
      size2 = findBox (false, BOX_stco, 0, cur);
      buf = new byte[size2];
      cur.readFully (buf);
      tbl = new DataInputStream (new ByteArrayInputStream (buf));
      buf = null; }
        count = tbl.readInt ();
        if (count < 0 || count > tbl.available ()/4)
          throw new IllegalArgumentException ("'"+fcc(BOX_stco)+"'::count {"+count+"}");
        co = new int[count];
        sc = new int[count];
      for (int i = 0; i < count; i++) {
        // Chunk offsets become relative to the mdat payload start and must fall inside it.
        co[i] = tbl.readInt ()-offset;
        if (co[i] < 0 || co[i] >= length)
          throw new IllegalArgumentException ("'"+fcc(BOX_stco)+"'::["+i+"] {"+co[i]+"!="+0+".."+length+"}");
      }
      tbl = null;
      cur.reset ();
      { int
      size2 = findBox (false, BOX_stsc, 0, cur);
      buf = new byte[size2];
      cur.readFully (buf);
      tbl = new DataInputStream (new ByteArrayInputStream (buf));
      buf = null; }
        // count becomes the index of the last stsc entry. Each entry gives a 1-based first chunk,
        // a samples-per-chunk value and a description index, which must be 1.
        count = tbl.readInt ()-1;
      int
      first = -1,
      samples = -1,
      j = 0;
      for (int i = 0; i <= count; i++) {
        int
        c,n;
        c = tbl.readInt ()-1;
        if (c < 0 || c >= co.length)
          throw new IllegalArgumentException ("'"+fcc(BOX_stsc)+"'::["+i+"].first {"+(c+1)+"!="+1+".."+co.length+"}");
        n = tbl.readInt ();
        if (n < 1 || n > track.offsets.length)
          throw new IllegalArgumentException ("'"+fcc(BOX_stsc)+"'::["+i+"].samples {"+n+"!="+1+".."+track.offsets.length+"}");

        int
        format = tbl.readInt ();
        if (format != 1)
          throw new IllegalArgumentException ("multiple formats are not supported {"+format+"!="+1+"}");
        // Each entry's run covers chunks from its first chunk up to the next entry's first chunk,
        // and the last run extends to the final chunk. Example with 4 chunks and entries
        // (1,3),(3,2): chunks 0-1 hold 3 samples each and chunks 2-3 hold 2 each, for 10 samples.
        // The first entry must begin at chunk 1.
        if (i == 0) {
          if (c != 0) throw new IllegalArgumentException ("'"+fcc(BOX_stsc)+"'::["+i+"].first {"+(c+1)+"!="+1+"}");
          if (count > 0) {
            first = c;
            samples = n;
          }
          else fixTrackOffsets (track, co, 0, 0, n, co.length);
        }
        else {
          // First chunks must strictly increase, so runs neither overlap nor go backwards.
          if ((first >= c))
            throw new IllegalArgumentException ("'"+fcc(BOX_stsc)+"'::["+i+"].first {"+(c+1)+"<="+(first+1)+"}");
          j = fixTrackOffsets (track, co, j, first, samples, c);
          if (i < count) {
            first = c;
            samples = n;
          }
          else fixTrackOffsets (track, co, j, c, n, co.length);
        }
      }
      tbl = null; }

      return track;
    }

    // fills sample offsets for chunks [first,last), each chunk holding 'samples' samples
    private int fixTrackOffsets (TrackObject track, int[] co, int j, int first, int samples, int last) {
      // Computed in long so a large samples value cannot overflow the bound check.
      if ((long)j+(long)samples*(last-first) > track.offsets.length)
        throw new IllegalArgumentException ("'"+fcc(BOX_stsc)+"'::total(samples) {"+((long)j+(long)samples*(last-first))+">"+track.offsets.length+"}");
      for (int c = first; c < last; c++) {
        track.offsets[j++] = co[c];
        // Example: a chunk at 100 with samples=3 and a shared length of 50 gives offsets 100, 150
        // and 200.
        for (int end = j+samples-1; j < end; j++)
          track.offsets[j] = track.offsets[j-1]+track.length(j-1);
      }
      return j;
    }

    /**
     * Track offsets are relative to this value, matching a ByteReader window opened at offset()
     * with length().
     */
    public int offset () { return offset; }
    public int   length () { return   length; }

    public AudioTrackObject getAudioTrack () { return audio; }
    public VideoTrackObject getVideoTrack () { return video; }
  }

  private static String pfx = "";
  private static void pfxadd () { pfx += "  "; }
  /**
   * Each pfxrem must follow a matching pfxadd; on an empty prefix, substring throws.
   */
  private static void pfxrem () { pfx  =  pfx.substring (0,pfx.length ()-2); }

  /**
   * Scans sibling boxes from the stream's current position for type layer. A size field of 1 means
   * a 64-bit size follows, making the header 16 bytes. With version < 0, it returns the payload
   * size and leaves the stream at the payload start. Otherwise it reads the version/flags word and
   * returns the size less 4 only when the version matches, skipping the box on a mismatch. If
   * nothing matches, it returns -1 when optional and throws otherwise.
   */
  private static int findBox (boolean optional,
                              int layer,
                              int version,
                              DataInputStream dat)
    throws IOException {
    while (dat.available () > 0) {
      int
      min = 8;
      long
      size = dat.readInt ();
      int
      type = dat.readInt ();
      if (size == 1) {
      size = dat.readLong ();
      min += 8; }
      checkSize (type, size, min);
      size -= min;
      // Every box must fit in the bytes left in its in-memory container; a size of 0 already fails
      // the check above.
      if (size > dat.available ())
        throw new EOFException ();

      if (type == layer) {
        if (version < 0) {
          // Example: header size 32 with type stsz gives payload 24. With version 0, the call
          // returns 20 and the stream sits after the flags.
          return (int)size;
        }

      { int
        version_flags = dat.readInt (),
        vers = (version_flags >> 24) & 0xff;
        size -= 4;

        if (vers == version) {
          return (int)size;
        }
      }}

      if (dat.skip (size) < size)
        throw new EOFException ();
    }

    if (optional) {
      return -1;
    }

    throw new IllegalArgumentException ("missing '"+fcc(layer)+"'");
  }

  private static void checkSize (int fcc, long have, long need) {
    if (have < need)
      throw new IllegalArgumentException ("'"+fcc(fcc)+"'::size {"+have+"<"+need+"}");
  }

  /**
   * Unpacks the four bytes of a code, high byte first, into characters.
   */
  public static String fcc (int fcc) {
    char[] c = new char[4];
    c[0] = (char)((fcc >> 24) & 0xff);
    c[1] = (char)((fcc >> 16) & 0xff);
    c[2] = (char)((fcc >>  8) & 0xff);
    c[3] = (char)((fcc >>  0) & 0xff);
    return new String (c);
  }

  /**
   * Inverse of fcc(int), using the low 8 bits of the first four characters. Example: "mdat" gives
   * 0x6D646174. A shorter string throws.
   */
  public static int fcc (String fcc) {
    return ((fcc.charAt (0) & 0xff) << 24)
         | ((fcc.charAt (1) & 0xff) << 16)
         | ((fcc.charAt (2) & 0xff) <<  8)
         | ((fcc.charAt (3) & 0xff) <<  0);
  }

  /**
   * Formats x in the given base in upper case and left-pads it with zeros or spaces to len
   * characters. Example: str(42, 10, 6, false) gives "    42". Padding longer than 16 characters
   * makes substring throw.
   */
  public static String str (long x, int base, int len, boolean zeros) {
    String s = Long.toString (x, base).toUpperCase ();
    return s.length () >= len ? s : ((zeros ? "0000000000000000" : "                ").substring (0, len-s.length ())+s);
  }

  private static final int BOX_mdat = fcc("mdat");
  private static final int BOX_moov = fcc("moov");
  private static final int BOX_trak = fcc("trak");
  private static final int BOX_tkhd = fcc("tkhd");
  private static final int BOX_mdia = fcc("mdia");
  private static final int BOX_mdhd = fcc("mdhd");
  private static final int BOX_hdlr = fcc("hdlr");
  private static final int BOX_minf = fcc("minf");
  private static final int BOX_stbl = fcc("stbl");
  private static final int BOX_stsd = fcc("stsd");
  private static final int BOX_stsz = fcc("stsz");
  private static final int BOX_stss = fcc("stss");
  private static final int BOX_stts = fcc("stts");
  private static final int BOX_stco = fcc("stco");
  private static final int BOX_stsc = fcc("stsc");

  private static final int TYPE_vide = fcc("vide");
  private static final int TYPE_soun = fcc("soun");

  private static final int TYPE_samr = fcc("samr");
  private static final int TYPE_damr = fcc("damr");
  private static final int TYPE_s263 = fcc("s263");
  private static final int TYPE_d263 = fcc("d263");
  private static final int TYPE_mp4v = fcc("mp4v");
  private static final int TYPE_esds = fcc("esds");
  //---------------------------------------------------------------
  public static class TrackFrame {
    public TrackObject track;
    public int index;
    public boolean sync;
    public int timestamp;
    public int offset;
    public int length;
    public byte[] frame;

    public String toString () {
      return    (track instanceof AudioTrackObject ? 'A' : track instanceof VideoTrackObject ? 'V' : '?')+": ["+str (index, 10, 6, false)+"/"+str (track.count (), 10, 6, false)+"] "+(sync?'+':'-')+" "+str (timestamp, 10, 7, false)+" "+str (offset, 10, 9, false)+"+"+str (length, 10, 7, false);
    }
  }

  /**
   * type stays 0 until a handled sample entry is parsed. length is the shared sample size, or 0
   * when lengths holds one size per sample. syncs null means every sample is a sync sample.
   * timestamps holds count+1 millisecond boundaries.
   */
  public abstract static class TrackObject {
    private int id;
    private int type = 0;
    private int length = 0;
    private int[] offsets;
    private int[] lengths;
    private boolean[] syncs;
    private int[] timestamps;

    private Object user;

    protected TrackObject (int id) { this.id = id; }
    /**
     * The copy shares the same table arrays as t, and user is not carried over.
     */
    protected TrackObject (TrackObject t) {
      id = t.id;
      type = t.type;
      length = t.length;
      offsets = t.offsets;
      lengths = t.lengths;
      syncs = t.syncs;
      timestamps = t.timestamps;
    }

    public int id () { return id; }
    public int type () { return type; }
    public int count () { return offsets.length; }
    public int offset (int n) { return offsets[n]; }
    public int length (int n) { return length == 0 ? lengths[n] : length; }
    public boolean sync (int n) { return syncs == null ? true : syncs[n]; }
    public int timestamp (int n) { return timestamps[n]; }

    public Object user () { return user; }
    public TrackObject user (Object user) { this.user = user; return this; }

    /**
     * Length of sample n in ms. Example: boundaries 20 and 40 give 20. duration() is the last
     * boundary, the total track time.
     */
    public int duration (int n) { return timestamps[n+1]-timestamps[n]; }
    public int duration () { return timestamps[offsets.length]; }

    /**
     * Reuses f when given, or allocates a new frame. n must be a valid sample index.
     */
    public TrackFrame getTrackFrame (TrackFrame f, int n) {
      if (f == null) f = new TrackFrame ();
      f.track = this;
      f.index = n;
      f.sync = sync (n);
      f.timestamp = timestamp (n);
      f.offset = offset (n);
      f.length = length (n);
      return f;
    }
  }

  /**
   * Every field stays -1 unless a samr entry with a damr child was parsed. mode, period and frames
   * come from damr.
   */
  public static class AudioTrackObject extends TrackObject {
    private int channels = -1;
    private int bits = -1;
    private int rate = -1;
    private int mode = -1;
    private int period = -1;
    private int frames = -1;

    protected AudioTrackObject (int id) { super (id); }
    public AudioTrackObject (AudioTrackObject t) {
      super (t);

      channels = t.channels;
      bits = t.bits;
      rate = t.rate;
      mode = t.mode;
      period = t.period;
      frames = t.frames;
    }

    public int channels () { return channels; }
    public int bits () { return bits; }
    public int rate () { return rate; }
    public int mode () { return mode; }
    public int period () { return period; }
    public int frames () { return frames; }
  }

  /**
   * Width and height are set by both s263 and mp4v entries. Profile and level come only from a
   * d263 child and otherwise stay -1.
   */
  public static class VideoTrackObject extends TrackObject {
    private int width = -1;
    private int height = -1;
    private int profile = -1;
    private int level = -1;

    protected VideoTrackObject (int id) { super (id); }
    public VideoTrackObject (VideoTrackObject t) {
      super (t);

      width = t.width;
      height = t.height;
      profile = t.profile;
      level = t.level;
    }

    public int width () { return width; }
    public int height () { return height; }
    public int profile () { return profile; }
    public int level () { return level; }
  }
}
