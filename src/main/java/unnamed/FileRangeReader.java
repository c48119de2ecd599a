/*
 * Gives random access to a window of a file. The constructor skips to offset and marks the stream
 * there. readAt then moves inside the window, skipping forward or resetting to the mark and
 * skipping again, and reads exactly the requested bytes. position counts bytes from the window
 * start.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.file.FileConnection;

public final class FileRangeReader
{

	private int limit;
	private DataInputStream stream = null;
	private int position;

	public FileRangeReader(FileConnection connection, int offset,
			int limit) throws IOException
	{
		if (offset < 0 || limit < 0)
		{
			throw new IllegalArgumentException();
		}
		else
		{
			try
			{
				this.limit = limit;
				stream = connection.openDataInputStream();
				if (stream.skip(offset) < offset)
				{
					throw new EOFException();
				}
				// readAt keeps every access inside the window, so at most limit bytes are consumed
				// after this mark before seek resets to it.
				stream.mark(limit);
				position = 0;
			}
			catch (Throwable throwable)
			{
				// Closes the half-opened stream before rethrowing.
				close();
				throw throwable;
			}
			return;
		}
	}

	public final void close()
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException ioexception)
			{
			}
		}
	}

	private void seek(int k) throws IOException
	{
		if (k < 0 || k > limit)
		{
			throw new IllegalArgumentException();
		}
		else
		{
			stream.reset();
			if (stream.skip(k) < k)
			{
				throw new EOFException();
			}
			position = k;
			return;
		}
	}

	public final byte[] readAt(byte[] buffer, int offset, int count) throws IOException
	{
		if (offset < 0)
		{
			throw new IllegalArgumentException((new StringBuffer()).append("k {").append(offset).append("<0}").toString());
		}
		if (count < 0)
		{
			throw new IllegalArgumentException((new StringBuffer()).append("n {").append(count).append("<0}").toString());
		}
		if (offset + count > limit)
		{
			throw new IllegalArgumentException((new StringBuffer()).append("k+n {").append(offset).append("+").append(count).append("=").append(offset + count).append(">").append(limit).append("}").toString());
		}
		// A backward move resets to the mark and skips, and a forward move skips the gap. For
		// example, from position 100, offset 40 calls seek(40), while offset 150 skips 50.
		if (offset < position)
		{
			seek(offset);
		}
		else if (offset > position)
		{
			int distance = offset - position;
			if (stream.skip(distance) < distance)
			{
				throw new EOFException();
			}
			position += distance;
		}
		// The caller's buffer is reused only if it is large enough; otherwise a new array of
		// exactly count bytes is made, so callers must use the returned array.
		if (buffer == null || buffer.length < count)
		{
			buffer = new byte[count];
		}
		stream.readFully(buffer, 0, count);
		position += count;
		return buffer;
	}
}
