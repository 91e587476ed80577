/*
 * Gzips and un-gzips byte arrays in memory for request and response bodies, and splits one byte
 * array into consecutive parts by a list of lengths.
 */
package cn.com.dallanor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The gzip encoding of bodies, and the split of a body of several gzip parts.
 */
public class ZipStr {

	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// Closing finishes the gzip stream and writes its trailer; reading the buffer before this
		// would give an incomplete stream.
		gzip.close();
		return out.toByteArray();
	}

	public static byte[] uncompress(byte[] data) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads to the end of the gzip data; input that is not valid gzip throws IOException.
		while ((n = gzip.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		gzip.close();
		return out.toByteArray();
	}

	/**
	 * Cuts data into parts by the lengths that lengthn gives, comma-separated, in order.
	 */
	public static List<byte[]> splitByte(byte[] data, String lengthn) throws IOException {
		List<byte[]> parts = new ArrayList<byte[]>();
		int offset = 0;
		// For example, "3,,2" over 6 bytes gives parts of 3 and 2 bytes: the empty entry is
		// skipped and the last byte is left out; a non-numeric entry throws NumberFormatException.
		for (String length : lengthn.split(",")) {
			if (length.trim().length() == 0) {
				continue;
			}
			int size = Integer.parseInt(length.trim());
			// Checked before copying, so a negative or overlong length gives an IOException naming
			// the lengths instead of an array error.
			if (size < 0 || offset + size > data.length) {
				throw new IOException("lengthn " + lengthn + " exceeds a body of " + data.length);
			}
			byte[] part = new byte[size];
			System.arraycopy(data, offset, part, 0, size);
			parts.add(part);
			offset += size;
		}
		return parts;
	}
}
