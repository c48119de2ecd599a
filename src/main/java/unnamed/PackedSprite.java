package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/** A PNG image using a palette to compress memory requirement or binary compressed representation of PNG image */
public final class PackedSprite
{
    // Binary sprite data
    public byte bitDepth;

    // Sprite info
    public int frameCount;
    /**
     * Each entry first holds a byte offset into the packed pixel data. After unpacking it holds
     * the frame's x inside the built sheet, which draw uses to shift the image.
     */
    private int[] frameOffsets = null;
    public short[] frameWidths = null, frameHeights = null;
    public byte[] frameX = null, frameY = null;
    public short maxWidth = 0, maxHeight = 0;
    /**
     * frameRef[i] names the frame whose pixels frame i reuses, and frameRef[i] == i marks an
     * original frame. frameFlags bits are 1 flip X, 2 flip Y and 4 swap axes.
     */
    public byte[] frameRef = null, frameFlags = null;
    // Packed binary data
    public boolean hasTransparency;
    public short[] palette = null;
    public byte[] pixelData = null;
    /**
     * These hold the values of the frame unpacked last.
     */
    public int frameArea, frameMaxX, frameMaxY;
    // On-the-flight decompressed data
    public short sheetWidth, sheetHeight;
    public Image image = null;
    public int currentFrame, drawX, drawY;

    public static long[] crcTable = null;

    public PackedSprite (String path, boolean packed)
    {
        int dataIndex;

        // Any exception while reading or decoding lands in the empty catch, which leaves image
        // null.
        try
        {
            DataInputStream ins;

            // Open sprite file with readable stream
            ins = new DataInputStream(this.getClass().getResourceAsStream(path + ".spa"));
            // A file that does not start with 0x41 makes the constructor return at once, leaving
            // image null and currentFrame at its default.
            if (0x41 != ins.read()) return;

            // Read sprite info header
            this.bitDepth = (byte) ins.read();
            byte palLength = (byte) ins.read();
            short overallHeight = (short) ins.read();
            this.hasTransparency = ins.read() > 0;
            this.frameCount = ins.read();
            this.sheetWidth = (short) ins.read();
            this.sheetHeight = (short) ins.read();

            frameX = new byte[this.frameCount];
            frameY = new byte[this.frameCount];
            frameWidths = new short[this.frameCount];
            frameHeights = new short[this.frameCount];
            frameRef = new byte[this.frameCount];
            frameFlags = new byte[this.frameCount];
            frameOffsets = new int[this.frameCount];
            // currentFrame stays at frameCount while loading and is set to 0 only after the try
            // block.
            this.currentFrame = this.frameCount;

            // Store information about all frames
            ins.readFully(frameX);
            ins.readFully(frameY);
            for (int i = 0; i < this.frameCount; i++) frameWidths[i] = (short) ins.read();
            for (int i = 0; i < this.frameCount; i++) frameHeights[i] = (short) ins.read();
            ins.readFully(frameRef);
            ins.readFully(frameFlags);

            // Read frame offsets and track the largest original frame size
            for (int i = 0; i < this.frameCount; i++)
            {
                // Each offset is four little-endian bytes. For example, 10 01 00 00 gives 0x0110 =
                // 272.
                frameOffsets[i] = (short) (ins.read() | (ins.read() << 8) | (ins.read() << 16) | (ins.read() << 24));
                // Only original frames set the maximum size, so reused frames never enlarge it.
                if (frameRef[i] == i)
                {
                    if (frameWidths[i] > maxWidth) maxWidth = frameWidths[i];
                    if (frameHeights[i] > maxHeight) maxHeight = frameHeights[i];
                }
            }

            // Read in the palette to temporarily use
            palette = new short[palLength];
            // Each entry is two little-endian bytes, and only the low 12 bits (0xRGB) are used
            // below.
            for (int i = 0; i < palLength; i++) palette[i] = (short) (ins.read() | (ins.read() << 8));
            // Only the first palette row is kept; each of the other overallHeight - 1 rows takes
            // palLength * 2 bytes.
            for (int i = 0; i < overallHeight - 1; i++) ins.skip(palLength << 1);

            // Read the length of the packed pixel data
            int pixelCount = ins.read() | (ins.read() << 8) | (ins.read() << 16) | (ins.read() << 24);

            // Calculate the sheet size from the distinct frames
            int allocWidth = 0, allocHeight = 0;
            // frameAlloc[i] is where frame i's packed pixels start, taken from its source frame.
            int[] frameAlloc = new int[this.frameCount];
            for (int i = 0; i < this.frameCount; i++)
            {
                frameAlloc[i] = frameOffsets[frameRef[i]];
                // A reused frame whose source and flags match an earlier frame shares that frame's
                // column and adds no width.
                if (frameRef[i] != i)
                {
                    boolean isDuplicate = false;
                    for (int k = 0; k < i; k++)
                    {
                        if (frameRef[i] == frameRef[k] && frameFlags[i] == frameFlags[k])
                        {
                            isDuplicate = true;
                            break;
                        }
                    }
                    if (isDuplicate) continue;
                }

                // Count every frame that is not a duplicate
                allocWidth += frameWidths[i];
                // Frames sit side by side in one row. Widths 10, 12 and 8 with heights 16 and 20
                // give a 30 x 20 sheet.
                if (frameHeights[i] > allocHeight) allocHeight = frameHeights[i];
            }

            // Reserve basic space for png and modify headers
            allocWidth++; // Reserve space for filter byte
            // allocWidth now includes the filter byte and is the row stride; the header gets
            // allocWidth - 1 as the width.
            int imageSize = allocWidth * allocHeight;
            // On top of the pixels, add 3 bytes per palette entry and a fixed allowance for the
            // signature, chunk lengths, types, CRCs and zlib framing. The transparency chunk needs
            // 13 more bytes.
            int dataSize = imageSize + (palLength * 3) + 80;
            if (this.hasTransparency) dataSize += 13;
            byte[] imageData = new byte[dataSize];

            // Add the PNG header (sprite dimensions etc)
            byte[] rawHeader = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52};
            System.arraycopy(rawHeader, 0, imageData, 0, rawHeader.length);
            // PNG stores the width and height big-endian.
            imageData[16] = (byte) ((allocWidth - 1) >> 24 & 0x000000FF);
            imageData[17] = (byte) ((allocWidth - 1) >> 16 & 0x000000FF);
            imageData[18] = (byte) ((allocWidth - 1) >> 8 & 0x000000FF);
            imageData[19] = (byte) ((allocWidth - 1) >> 0 & 0x000000FF);
            imageData[20] = (byte) (allocHeight >> 24 & 0x000000FF);
            imageData[21] = (byte) (allocHeight >> 16 & 0x000000FF);
            imageData[22] = (byte) (allocHeight >> 8 & 0x000000FF);
            imageData[23] = (byte) (allocHeight >> 0 & 0x000000FF);
            // With 8-bit indices every pixel gets a whole byte, so packed 4-bit or 2-bit values
            // are widened one per byte.
            imageData[24] = 0x08; // Bit depth
            imageData[25] = 0x03; // Color mode: palette-based
            imageData[26] = 0x00; // Compression: zlib
            imageData[27] = 0x00; // Filter method: standard
            imageData[28] = 0x00; // Interlacing: none

            // Encode color palette part of png
            byte[] chunkType = {(byte) 0x50, (byte) 0x4C, (byte) 0x54, (byte) 0x45};
            // The header data runs from 12 (its type) up to 29. This call writes the length at
            // 8..11 and the CRC at 29..32, then returns 37, leaving 33..36 for the next chunk's
            // length.
            dataIndex = this.finishChunk(imageData, 12, 29);
            System.arraycopy(chunkType, 0, imageData, dataIndex, 4);
            dataIndex += 4;
            for (int i = 0; i < palLength; i++)
            {
                // Each 4-bit channel moves into the high nibble. For example, 0xF80 gives R 0xF0,
                // G 0x80 and B 0x00.
                imageData[dataIndex++] = (byte) ((palette[i] & 0xF00) >> 4);
                imageData[dataIndex++] = (byte) (palette[i] & 0x0F0);
                imageData[dataIndex++] = (byte) ((palette[i] & 0x00F) << 4);
            }
            // Step back over the palette bytes and the 4 type bytes to reach the chunk type.
            dataIndex = this.finishChunk(imageData, dataIndex - palLength * 3 - 4, dataIndex);

            // Init transparency key if necessary
            if (this.hasTransparency)
            {
                chunkType = new byte[] {0x74, 0x52, 0x4E, 0x53};
                int indexStart = dataIndex;
                System.arraycopy(chunkType, 0, imageData, dataIndex, 4);
                dataIndex += 4;
                // A single alpha entry of 0 makes palette index 0 fully transparent; all other
                // indices stay opaque.
                imageData[dataIndex++] = 0x00;
                dataIndex = this.finishChunk(imageData, indexStart, dataIndex);
            }

            // Add decompressed sprite image data
            int idatStart = dataIndex;
            chunkType = new byte[] {0x49, 0x44, 0x41, 0x54};
            System.arraycopy(chunkType, 0, imageData, dataIndex, 4);
            dataIndex += 4;
            imageData[dataIndex++] = 0x78; // zlib header: deflate, 32K window
            imageData[dataIndex++] = (byte) 0xDA; // zlib flags byte
            // A stored deflate block has 16-bit LEN and NLEN fields, so imageSize must stay below
            // 65536.
            imageData[dataIndex++] = 0x01; // Final block, stored without compression
            imageData[dataIndex++] = (byte) (imageSize & 0x000000FF);
            imageData[dataIndex++] = (byte) (imageSize >> 8 & 0x000000FF);
            // NLEN is the one's complement of LEN. For example, imageSize 620 gives 64915.
            int negSize = 0xFFFF - imageSize;
            imageData[dataIndex++] = (byte) (negSize & 0x000000FF);
            imageData[dataIndex++] = (byte) (negSize >> 8 & 0x000000FF);

            // Zero the pixel area, which leaves the filter byte of every row at 0 (none)
            int startIndex = dataIndex;
            // Zero imageSize bytes, counting down to startIndex.
            dataIndex = imageSize + startIndex;
            while (true)
            {
                imageData[--dataIndex] = 0;
                if (dataIndex <= startIndex) break;
            }
            int frameShift = 0;
            // Keep four bytes of slack after the pixelCount bytes that are read.
            this.pixelData = new byte[pixelCount + 4];
            ins.readFully(this.pixelData, 0, pixelCount);

            // Deal with frames that still need to be unpacked
            dataIndex++; // Skip the filter byte of the first row
            // dataIndex now points at column 0 of row 0. Pixel (x, y) of the sheet is at dataIndex
            // + x + y * allocWidth, and each later row's filter byte falls just after the previous
            // row's last pixel.
            for (int i = 0; i < this.frameCount; i++)
            {
                if (frameRef[i] != i)
                {
                    boolean isDuplicate = false;

                    for (int k = 0; k < i; k++)
                    {
                        if ((frameRef[i] == frameRef[k]) && frameFlags[i] == frameFlags[k])
                        {
                            isDuplicate = true;
                            // The duplicate takes the sheet x that frame k already stored in
                            // frameOffsets[k].
                            frameOffsets[i] = frameOffsets[k];
                            break;
                        }
                    }
                    if (isDuplicate) continue;
                }
                int frameStart = frameAlloc[i];
                int frameX = 0, frameY = 0;
                // Isolate flags
                boolean swapXY = false, flipX = false, flipY = false;
                if ((frameFlags[i] & 4) != 0) swapXY = true;
                if ((frameFlags[i] & 1) != 0) flipX = true;
                if ((frameFlags[i] & 2) != 0) flipY = true;
                // Output coordinates are bounded by this frame's size, while the read position
                // wraps at the source frame's width and height.
                this.frameMaxY = this.frameHeights[i] - 1;
                this.frameMaxX = this.frameWidths[i] - 1;
                int pixelLimitX = this.frameWidths[frameRef[i]] - 1;
                int pixelLimitY = this.frameHeights[frameRef[i]] - 1;
                this.frameArea = (this.frameMaxY + 1) * (this.frameMaxX + 1);

                // Write the pixels into the image
                int pixelCounter = this.frameArea;
                // With a bitDepth of 16, each byte holds two 4-bit indices, low nibble first;
                // otherwise it holds four 2-bit indices, low bits first. For example, 0xB4 gives 4
                // and 11, or 0, 1, 3 and 2.
                if (this.bitDepth == 16)
                {
                    do
                    {
                        int block = this.pixelData[frameStart++] & 0x000000FF;
                        int counter = 2;
                        do
                        {
                            // A swap maps (x, y) to (frameMaxX - y, x), and the flips are applied
                            // after it.
                            int xe = frameX, ye = frameY;
                            // Swap if it's needed
                            if (swapXY)
                            {
                                int temp = xe;
                                xe = this.frameMaxX - ye;
                                ye = temp;
                            }
                            // Swap in X and/or Y if it's needed
                            if (flipX) xe = this.frameMaxX - xe;
                            if (flipY) ye = this.frameMaxY - ye;

                            // Write pixel data to image
                            imageData[dataIndex + frameShift + xe + ye * allocWidth] = (byte) (block & 0x0F);

                            block >>= 4;
                            if (++frameX > pixelLimitX)
                            {
                                frameX = 0;
                                // End the block early once the last source row is complete.
                                if (++frameY > pixelLimitY) break;
                            }
                        } while (--counter > 0);
                    } while ((pixelCounter -= 2) > 0);
                }
                else
                {
                    do
                    {
                        int block = this.pixelData[frameStart++] & 0xFF;
                        int counter = 4;
                        do
                        {
                            int xe = frameX, ye = frameY;
                            // Swap if it's needed
                            if (swapXY)
                            {
                                int temp = xe;
                                xe = this.frameMaxX - ye;
                                ye = temp;
                            }
                            // Swap in X and/or Y if it's needed
                            if (flipX) xe = this.frameMaxX - xe;
                            if (flipY) ye = this.frameMaxY - ye;

                            // Write pixel data to image
                            imageData[dataIndex + frameShift + xe + ye * allocWidth] = (byte) (block & 0x03);
                            if (++frameX > pixelLimitX)
                            {
                                frameX = 0;
                                if (++frameY > pixelLimitY) break;
                            }
                            block >>= 2;
                        } while (--counter > 0);
                    } while ((pixelCounter -= 4) > 0);
                }
                // From here on frameOffsets[i] is the frame's x in the sheet instead of an offset
                // into the packed data.
                frameOffsets[i] = (short) frameShift;
                frameShift += this.frameWidths[i];
            }

            // Clear now useless and big elements to avoid memory degrade
            this.palette = null;
            // Release the packed data and palette before the PNG is decoded.
            this.pixelData = null;
            System.gc();

            // Add ADLER-32 checksum to IDAT chunk
            int checkStart = dataIndex + imageSize - 1;
            // checkStart was computed as startIndex + imageSize, the four bytes right after the
            // pixel area. Adler-32 starts from s1 = 1 and s2 = 0.
            long s1 = 1;
            long s2 = 0;
            dataIndex = startIndex;

            int num = imageSize;
            while(num > 0)
            {
                // Reduce at most every 5552 bytes, the standard Adler-32 run length.
                int temp = (num < 5552) ? num : 5552;
                num -= temp;
                do
                {
                    // Bytes are added as signed values. Every byte written here is 0..15, so the
                    // sum matches the unsigned sum.
                    s1 = s1 + (long) imageData[dataIndex++];
                    s2 = s2 + s1;
                }
                while (--temp > 0);

                // 0xFFF1 is 65521, the Adler-32 modulus.
                s1 %= 0xFFF1L;
                s2 %= 0xFFF1L;
            }
            // s2 goes in the high half, and the result is written big-endian. The IDAT chunk is
            // closed after this.
            long s = (s2 << 16) | s1;
            imageData[checkStart++] = (byte) ((s >> 24) & 0xff);
            imageData[checkStart++] = (byte) ((s >> 16) & 0xff);
            imageData[checkStart++] = (byte) ((s >> 8) & 0xff);
            imageData[checkStart++] = (byte) (s & 0xff);

            // Add the end of the PNG using IEND section header
            dataIndex = this.finishChunk(imageData, idatStart, checkStart);
            // The IEND chunk has no data; finishChunk writes its zero length and CRC.
            chunkType = new byte[] {0x49, 0x45, 0x4E, 0x44};
            int endStart = dataIndex;
            System.arraycopy(chunkType, 0, imageData, dataIndex, chunkType.length);
            dataIndex += chunkType.length;
            this.finishChunk(imageData, endStart, dataIndex);

            // Create the image from image data
            this.image = Image.createImage(imageData, 0, imageData.length);
            System.gc();

            // Close the input stream
            ins.close();
        }
        catch (Exception ex) {}

        // Initialize the sprite to show the 1st frame
        this.currentFrame = 0;
        System.gc();
    }

    public final void draw(int x, int y)
    {
            // Set clip and draw current frame
            int cX = GameCanvas.graphics.getClipX();
            int cY = GameCanvas.graphics.getClipY();
            int cW = GameCanvas.graphics.getClipWidth();
            int cH = GameCanvas.graphics.getClipHeight();

            // frameX and frameY are the frame's signed offsets from the requested position.
            this.drawX = x + this.frameX[this.currentFrame];
            this.drawY = y + this.frameY[this.currentFrame];

            GameCanvas.graphics.setClip(this.drawX, this.drawY, this.frameWidths[this.currentFrame], this.frameHeights[this.currentFrame]);
            // Shift the sheet left by the frame's x so the clip shows only that frame.
            GameCanvas.graphics.drawImage(this.image, this.drawX - this.frameOffsets[this.currentFrame], this.drawY, 0);
            // Restore the caller's clip.
            GameCanvas.graphics.setClip(cX, cY, cW, cH);
    }

    /** Paint a sprite within an additional clip region
     * @param xClip left top X of clip region
     * @param yClip left top Y of clip region
     * @param wClip clip region width
     * @param hClip clip region height */
    public final void drawClipped(int x, int y, int xClip, int yClip, int wClip, int hClip)
    {
        // Set clip and draw current frame
        int cX = GameCanvas.graphics.getClipX();
        int cY = GameCanvas.graphics.getClipY();
        int cW = GameCanvas.graphics.getClipWidth();
        int cH = GameCanvas.graphics.getClipHeight();

        this.drawX = x + this.frameX[this.currentFrame];
        this.drawY = y + this.frameY[this.currentFrame];

        // clipRect intersects, so the result is the caller's clip, cut to the frame and then to
        // the given region.
        GameCanvas.graphics.clipRect(this.drawX, this.drawY, this.frameWidths[this.currentFrame], this.frameHeights[this.currentFrame]);
        GameCanvas.graphics.clipRect(xClip, yClip, wClip, hClip);
        GameCanvas.graphics.drawImage(this.image, this.drawX - this.frameOffsets[this.currentFrame], this.drawY, 0);
        GameCanvas.graphics.setClip(cX, cY, cW, cH);
    }

    /** Write the CRC-32 and the length of a PNG chunk
     * @param data PNG data
     * @param start index of the chunk type
     * @param end index after the chunk data
     * @return index after the written CRC plus room for the next chunk length */
    private int finishChunk(byte[] data, int start, int end)
    {
        if (crcTable == null) buildCrcTable();
        long crc = 0xFFFFFFFFL;

        // Reflected CRC-32 over the chunk type and data, as PNG requires.
        for (int k = start; k < end; k++) crc = (crcTable[(int) ((crc ^ data[k]) & 0xFFL)] ^ (crc >> 8));
        crc = (crc ^ 0xFFFFFFFFL);
        // The chunk length excludes the 4 type bytes.
        int length = end - start - 4;

        // Append the CRC
        data[end++] = (byte) ((crc >> 24) & 0xFF);
        data[end++] = (byte) ((crc >> 16) & 0xFF);
        data[end++] = (byte) ((crc >> 8) & 0xFF);
        data[end++] = (byte) ((crc >> 0) & 0xFF);

        // Prepend the length of following data
        data[start - 4] = (byte) (length >> 24 & 0xFF);
        data[start - 3] = (byte) (length >> 16 & 0xFF);
        data[start - 2] = (byte) (length >> 8 & 0xFF);
        data[start - 1] = (byte) (length >> 0 & 0xFF);

        // The extra 4 bytes are the slot where the next finishChunk call writes its length, at
        // start - 4.
        return end + 4;
    }

    /**
     * Lookup table for the reflected CRC-32 polynomial, built on first use.
     */
    private static void buildCrcTable()
    {
        crcTable = new long[256];
        for (int i = 0; i < 256; i++)
        {
          long c = i;
          for (int k = 0; k < 8; k++)
          {
            if ((c & 1) == 1) c = 0xedb88320L ^ (c >> 1);
            else c >>= 1;
          }
          crcTable[i] = c;
        }
    }
}
