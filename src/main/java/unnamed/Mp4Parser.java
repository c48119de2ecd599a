package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Clase para realizar el parser de un archivo mp4
 */
public final class Mp4Parser
{
	/**
	 * Each code packs four ASCII characters, first character in the high byte.
	 */
	private static final int mdatType = fourCC("mdat");
	private static final int moovType = fourCC("moov");
	private static final int trakType = fourCC("trak");
	private static final int tkhdType = fourCC("tkhd");
	private static final int mdiaType = fourCC("mdia");
	private static final int mdhdType = fourCC("mdhd");
	private static final int hdlrType = fourCC("hdlr");
	private static final int minfType = fourCC("minf");
	private static final int stblType = fourCC("stbl");
	private static final int stsdType = fourCC("stsd");
	private static final int stszType = fourCC("stsz");
	private static final int stssType = fourCC("stss");
	private static final int sttsType = fourCC("stts");
	private static final int stcoType = fourCC("stco");
	private static final int stscType = fourCC("stsc");
	private static final int videType = fourCC("vide");
	private static final int sounType = fourCC("soun");
	private static final int samrType = fourCC("samr");
	private static final int damrType = fourCC("damr");
	private static final int s263Type = fourCC("s263");
	private static final int d263Type = fourCC("d263");
	private static final int mp4vType = fourCC("mp4v");
	private static final int esdsType = fourCC("esds");	
	

	/**
	 * Busca el tamaño de una caja dentro de su stream de datos
	 * @param optional boolean
	 * @param type int
	 * @param version int
	 * @param dis DataInputStream
	 * @return tamaño de los datos de la caja, o -1 si no se encuentra
	 */
	private static int findBoxInner(boolean optional, int type, int version, DataInputStream dis) throws IOException
	{
	  // The scan ends as soon as available() reports 0 bytes.
	  while (dis.available() > 0) {
	    int bytesRead = 8;
	    // readInt is signed: sizes above 2^31-1 come out negative. Such sizes, and size 0, fail
	    // the check below because they are under 8.
	    long length = dis.readInt(); // length is <int> + <int> => only 4 + 4 = 8 bytes
	    int boxType = dis.readInt();

	    // A size of 1 means a 64-bit size follows the type, making a 16-byte header.
	    if(length == 1) {
	      // The box has 64-bit length
	      // + 8 more bytes for the length
	      // the box has type "largesize" and its length is given to us as a 64-bit int
	      length = dis.readLong();
	      bytesRead += 8;
	    }
	    
	    // A box must at least cover its own header of 8 or 16 bytes.
	    checkBoxSize(boxType, length, bytesRead);

	    long dataLength = length - bytesRead;
	    int result;

	    // Match!
	    if(boxType == type) {
	      // A negative version matches any version. The stream is then positioned at the start of
	      // the payload.
	      if(version < 0)
	        return (int) dataLength;

	      // Identify the version of this box
	      bytesRead = dis.readInt();
	      // subtract 4 bytes of version + flags
	      dataLength-= 4;

	      // The version is the top byte. For example, 0x01000000 gives version 1.
	      result = (bytesRead >> 24) & 0xFF;
	      if(result == version) {
	        // The stream is now past the version/flags word, and the returned length excludes it.
	        // Lengths above Integer.MAX_VALUE don't fit the int result.
	        return (int) dataLength;
	      } 
	    }
	    
	    // Skip to the next box
	    if(dis.skip(dataLength) < dataLength) {
	      throw new EOFException();
	    }
	  }

	  // No match found
	  if (optional) {
	    return -1;
	  } else {
	    throw new IllegalArgumentException("missing '" + typeToString(type) + "'");
	  }
	}
	
	/**
	 * Transforma el tipo de caja de integer a string.
	 * @param type
	 * @return string
	 */
	public static String typeToString(int type) {
	  // Inverse of fourCC, high byte first.
	  char buffer[] = new char[4];
	  buffer[0] = (char) ((type >> 24) & 0xFF);
	  buffer[1] = (char) ((type >> 16) & 0xFF);
	  buffer[2] = (char) ((type >>  8) & 0xFF);
	  buffer[3] = (char) (type & 0xFF);
	  return new String(buffer);
	}

	/**
	 * Devuelve un valor numérico de un string
	 * @param s String
	 * @return i int
	 */
	private static int fourCC(String s) {
	  // Only the low byte of each char is kept. At least 4 characters are needed; extra ones are
	  // ignored.
	  int i  = ((s.charAt(0) & 0xFF) << 24)
	         | ((s.charAt(1) & 0xFF) << 16)
	         | ((s.charAt(2) & 0xFF) << 8)
	         |  (s.charAt(3) & 0xFF);
	  return i;
	}

	/**
	 * Formatea un número en la base dada, rellenando hasta la longitud indicada
	 */
	public static String formatNumber(long n, int base, int length, boolean groups) {
	  // For example, 255 in base 16 at length 4 gives "00FF" with groups, or "  FF" without.
	  String tmp = Long.toString(n, base).toUpperCase();
	  if(tmp.length() >= length) {
	    return tmp;
	  }

	  // Padding is limited to 16 characters, so length must not exceed the digit count plus 16.
	  String buffer = groups ? "0000000000000000" : "                ";

	  return buffer.substring(0, length - tmp.length()) + tmp;
	}
	/**
	 * Chequeo de tamaño de la caja
	 * @param type int
	 * @param size long
	 * @param min long
	 */
	public static void checkSize(int type, long size, long min) {
	  checkBoxSize(type, size, min);
	}
	
	/**
	 * Comprueba que el tamaño de la caja no sea menor que el mínimo
	 * @param type int
	 * @param size long
	 * @param min long
	 */
	private static void checkBoxSize(int type, long size, long min) {
	  if(size < min)
	    throw new IllegalArgumentException("'" + typeToString(type) + "'::size {" + size + "<" + min + "}");
	}

	/**
	 * Obtiene el tipo mdat
	 */
	public static int getMdatType() {
	  return mdatType;
	}

	/**
	 * Obtiene el tipo moov
	 */
	public static int getMoovType() {
	  return moovType;
	}

	/**
	 * Obtiene el tipo trak
	 */
	public static int getTrakType() {
	  return trakType;
	}

	/**
	 * Busca una caja en su fuente de datos
	 */
	public static int findBox(boolean optional, int type, int version, DataInputStream dis) throws IOException {
	  return findBoxInner(optional, type, version, dis);
	}

	/**
	 * Obtiene el tipo tkhd
	 */
	public static int getTkhdType() {
	  return tkhdType;
	}

	/**
	 * Obtiene el tipo mdia
	 */
	public static int getMdiaType() {
	  return mdiaType;
	}

	/**
	 * Obtiene el tipo mdhd
	 */
	public static int getMdhdType() {
	  return mdhdType;
	}

	/**
	 * Obtiene el tipo hdlr
	 */
	public static int getHdlrType() {
	  return hdlrType;
	}

	/**
	 * Obtiene el tipo soun
	 */
	public static int getSounType() {
	  return sounType;
	}

	/**
	 * Obtiene el tipo vide
	 */
	public static int getVideType() {
	  return videType;
	}

	/**
	 * Obtiene el tipo minf
	 */
	public static int getMinfType() {
	  return minfType;
	}

	/**
	 * Obtiene el tipo stbl
	 */
	public static int getStblType() {
	  return stblType;
	}

	/**
	 * Obtiene el tipo stsd
	 */
	public static int getStsdType() {
	  return stsdType;
	}

	/**
	 * Obtiene el tipo samr
	 */
	public static int getSamrType() {
	  return samrType;
	}

	/**
	 * Obtiene el tipo damr
	 */
	public static int getDamrType() {
	  return damrType;
	}

	/**
	 * Obtiene el tipo s263
	 */
	public static int getS263Type() {
	  return s263Type;
	}

	/**
	 * Obtiene el tipo d263
	 */
	public static int getD263Type() {
	  return d263Type;
	}

	/**
	 * Obtiene el tipo mp4v
	 */
	public static int getMp4vType() {
	  return mp4vType;
	}
	/**
	 * Obtiene el tipo de esds
	 */
	public static int getEsdsType() {
	  return esdsType;
	}
	/**
	 * Obtiene el tipo de stsz
	 */
	public static int getStszType() {
	  return stszType;
	}
	/**
	 * Obtiene el tipo de stss
	 */
	public static int getStssType() {
	  return stssType;
	}
	/**
	 * Obtiene el tipo de stts
	 */
	public static int getSttsType() {
	  return sttsType;
	}
	/**
	 * Obtiene el tipo de stco
	 */
	public static int getStcoType() {
	  return stcoType;
	}
	/**
	 * Obtiene el tipo de stsc
	 */
	public static int getStscType() {
	  return stscType;
	}
}
