/*
 * Exercises PDFReader against PDFs that PDFBox builds in memory, so the tests need no fixture
 * files. Each test gets fresh bytes from pdf() and wraps them in a PDFReader. It calls open()
 * before any page call, then checks the page count, text, sizes, images and Spanish error messages
 * that come back. close() is expected to leave the reader unusable, and a failed open on an
 * encrypted file is expected to leave it closed as well. The last test runs main on a file and
 * captures what it prints.
 */
package s.f.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.asprise.util.pdf.gq;

public class PDFReaderTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so the PNG and PDF
	 * files written here do not outlive the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Un PDF de dos p&aacute;ginas (carta y A4) con una l&iacute;nea de texto cada una. */
	private byte[] pdf(String password) throws Exception {
		PDDocument doc = new PDDocument();
		// Texts and sizes pair by index: page 0 is letter, 612 points wide, and page 1 is A4,
		// 595.28 by 841.89 points. The size and image assertions depend on these numbers.
		String[] texts = { "Factura A-1", "Total 100.00" };
		PDRectangle[] sizes = { PDRectangle.LETTER, PDRectangle.A4 };
		for (int i = 0; i < texts.length; i++) {
			PDPage page = new PDPage(sizes[i]);
			doc.addPage(page);
			PDPageContentStream content = new PDPageContentStream(doc, page);
			content.beginText();
			content.setFont(PDType1Font.HELVETICA, 12);
			// Text starts 50 points from the left and 700 up from the bottom, which lies inside
			// the height of both page sizes.
			content.newLineAtOffset(50, 700);
			content.showText(texts[i]);
			content.endText();
			content.close();
		}
		// With null the PDF stays unencrypted; otherwise the given string becomes the user
		// password, next to a fixed owner password and default permissions.
		if (password != null) {
			doc.protect(new StandardProtectionPolicy("duenio", password, new AccessPermission()));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		doc.close();
		return out.toByteArray();
	}

	@Test
	public void readsPagesTextImageAndSize() throws Exception {
		PDFReader reader = new PDFReader(pdf(null));
		reader.open();
		assertEquals(2, reader.getNumberOfPages());
		assertEquals("Factura A-1", reader.extractTextFromPage(0));
		assertEquals("Total 100.00", reader.extractTextFromPage(1));
		assertEquals(612, reader.getPageSize(0).width);
		// A4 is 841.89 points tall, so expecting 841 means the fraction is dropped rather than
		// rounded to 842.
		assertEquals(841, reader.getPageSize(1).height);
		File png = folder.newFile("p.png");
		reader.savePageAsImageFile(1, "png", png);
		// The A4 page, 595.28 points wide, comes out 595 pixels wide, which is one pixel per
		// point.
		assertEquals(595, javax.imageio.ImageIO.read(png).getWidth());
		reader.close();
		assertTrue(reader.isClosed());
	}

	@Test
	public void pageIndexOutOfRangeAndClosedReaderAreRefused() throws Exception {
		PDFReader reader = new PDFReader(pdf(null));
		reader.open();
		try {
			reader.extractTextFromPage(2);
			fail();
		} catch (RuntimeException e) {
			// Past the end, the message adds the page count; for index -1 below it does not.
			assertEquals("\u00cdndice fuera de alcance: 2. Size is 2", e.getMessage());
		}
		try {
			reader.getPageAsImage(-1);
			fail();
		} catch (RuntimeException e) {
			assertEquals("\u00cdndice fuera de alcance: -1", e.getMessage());
		}
		reader.close();
		try {
			reader.getNumberOfPages();
			fail();
		} catch (RuntimeException e) {
			assertEquals("El documento ha sido cerrado mediante el m\u00e9todo close().", e.getMessage());
		}
	}

	@Test
	public void encryptedPDFNeedsItsPassword() throws Exception {
		byte[] encrypted = pdf("secreta");
		PDFReader reader = new PDFReader(encrypted);
		// The security object is set before open() and is built from the same string that pdf()
		// used as the user password.
		reader.setSecurityObject(new gq("secreta"));
		reader.open();
		assertEquals("Total 100.00", reader.extractTextFromPage(1));
		reader.close();

		reader = new PDFReader(encrypted);
		reader.setSecurityObject(new gq("otra"));
		try {
			reader.open();
			fail();
		} catch (RuntimeException e) {
			assertEquals("Contrase\u00f1a no v\u00e1lida.", e.getMessage());
		}
		// A failed open with the wrong password is expected to leave the reader closed.
		assertTrue(reader.isClosed());

		try {
			new PDFReader(encrypted).open();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("El documento est\u00e1 encriptado"));
		}
	}

	@Test
	public void mainPrintsTheTextOfEachPage() throws Exception {
		File file = folder.newFile("f.pdf");
		java.nio.file.Files.write(file.toPath(), pdf(null));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is swapped for a UTF-8 buffer and restored in finally, so a failing main
		// still leaves later output going to the console.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			PDFReader.main(new String[] { file.getPath() });
		} finally {
			System.setOut(old);
		}
		String text = out.toString("UTF-8");
		assertTrue(text, text.contains("[2 page(s)]") && text.contains("<Page 0>Factura A-1")
				&& text.contains("<Page 1>Total 100.00") && text.contains("Done."));
	}
}
