/*
 * Detects an image format from the first eight bytes of a file, stream or array by comparing them
 * with known signatures. The bytes are packed big-endian into a long and tested against each
 * signature mask in a fixed order. The matching Format supplies a short extension name and a MIME
 * content type. Input shorter than eight bytes yields UNKNOWN.
 */
package jp.zennorex.http.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageType {

	/**
	 * Signatures are left-aligned in a long. Trailing zero bits leave those header bytes
	 * unchecked, so the JPEG test looks only at the first two bytes.
	 */
	private static final long jpeg = 0xFFD8000000000000L;
	private static final long bmp = 0x424D000000000000L;
	private static final long gif = 0x4749460000000000L;
	private static final long png = 0x89504E470D0A1A0AL;
	private static final long tiff1 = 0x4949000000000000L;
	private static final long tiff2 = 0x4D4D000000000000L;
	private static final long pic = 0x5049430000000000L;

	public static final String JPEG ="jpg";
	public static final String BMP ="bmp";
	public static final String GIF ="gif";
	public static final String PNG="png";
	public static final String TIFF  ="tif";
	public static final String PICT = "pic";

	public static final String UNKNOWN  ="UNKNOWN";

	/**
	 * toString returns the short name, not the constant name, so Format.JPEG prints as jpg.
	 */
	public enum Format {
		JPEG(ImageType.JPEG, "image/jpeg"),
		BMP(ImageType.BMP, "image/x-bmp"),
		GIF(ImageType.GIF, "image/gif"),
		PNG(ImageType.PNG, "image/png"),
		TIFF(ImageType.TIFF, "image/tiff"),
		PICT(ImageType.PICT, "image/pict"),
		UNKNOWN(ImageType.UNKNOWN, "application/octet-stream");

		public final String name;
		public final String contentType;
		Format(String name, String contentType){
			this.name = name;
			this.contentType = contentType;

		}
		public String getContentType(){
			return this.contentType;
		}

		@Override
		public String toString(){
			return name;
		}
	}


	/**
	 * Opens the file, examines its first 8 bytes and closes the stream even when reading throws.
	 */
	public static Format getFormat(File f) throws IOException{
		FileInputStream is = null;
		try {
			is = new FileInputStream(f);
			return getFormat(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}
	/**
	 * Makes only one read call. Any count other than 8, including -1 at end of stream, gives
	 * UNKNOWN, and the stream is left advanced past the bytes read.
	 */
	public static Format getFormat(InputStream is) throws IOException{
		byte buff[] = new byte[8]; 	 // マジックナンバー
		int len = is.read(buff, 0, 8);
		if (len != 8) {
			// マジックナンバー部分のデータ長が8未満なら処理しない.
			return Format.UNKNOWN;
		}
		return getFormat(buff);
	}

	/**
	 * The first byte needs no 0xff mask, because the shift of 56 pushes its sign-extended bits
	 * past bit 63. A check passes when every set bit of a signature is also set in magic, not on
	 * equality, and the first check that passes wins. For bytes FF D8 FF E0 ..., magic & jpeg is
	 * 0xFFD8000000000000, which equals jpeg, so JPEG is returned.
	 */
	public static Format getFormat(byte[] buff){
		if (buff.length < 8){
			// バイトの配列長が8未満なら処理しない.
			return Format.UNKNOWN;
		}
		// 先頭8バイトをlongに変換する.
		long magic =
			((long)buff[0] << 56) |
			((long)(buff[1] & 0xff) << 48) |
			((long)(buff[2] & 0xff) << 40) |
			((long)(buff[3] & 0xff) << 32) |
			((long)(buff[4] & 0xff) << 24) |
			((long)(buff[5] & 0xff) << 16) |
			((long)(buff[6] & 0xff) << 8) |
			((long)(buff[7] & 0xff));

		// 各マジックナンバーのビットがすべて立っているかで判定する.
		if ((magic & jpeg) == jpeg ) {
			// JPGだった.
			return Format.JPEG;
		} else if ((magic & png) == png) {
			// PNGだった.
			return Format.PNG;
		} else if ((magic & gif) == gif) {
			// GIFだった.
			return Format.GIF;
		} else if ((magic & tiff1) == tiff1) {
			// TIFF(Intel)だった.
			return Format.TIFF;
		} else if ((magic & tiff2) == tiff2) {
			// TIFF(Motorola)だった.
			return Format.TIFF;
		} else if ((magic & bmp) == bmp) {
			// BMPだった.
			return Format.BMP;
		} else if ((magic & pic) == pic) {
			// PICTだった.
			return Format.PICT;
		} else {
			// それ以外.
			return Format.UNKNOWN;
		}
	}


}
