/*
 * Renders text as a QR code PNG. ZXing encodes the text into a bit matrix, each module becomes a
 * black or white RGB pixel, and ImageIO writes the image.
 */
package components.common.qrcode;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * QR code images (ZXing encoder).
 */
public class QRCode {

	private static final int size = 250;

	/**
	 * Writes the QR code of the text as a PNG image.
	 */
	public static void generateQr(String text, OutputStream out) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		// The image takes the matrix's own size, which ZXing can make larger than the 250
		// requested.
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++)
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
		}
		ImageIO.write(image, "png", out);
	}
}
