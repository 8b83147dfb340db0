package components.common.tplRenderer;

import components.common.templates.TemplateParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLStreamException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excel labels: the first sheet of the template workbook (templateFile) holds one label whose
 * text cells may contain ${placeholders}. Each renderTemplate call adds a filled copy of it below
 * the ones before on the output sheet.
 */
@XmlRootElement
public class XLSTemplate extends TemplateParser {

	private String templateFile = "";

	@XmlTransient
	private Workbook workbook;
	@XmlTransient
	private Sheet template;
	@XmlTransient
	private Sheet output;
	@XmlTransient
	private String outPath;

	public synchronized String getTemplateFile() {
		return templateFile;
	}

	public synchronized void setTemplateFile(String templateFile) {
		this.templateFile = templateFile;
	}

	public static XLSTemplate loadDefinition(String path) throws XMLStreamException, IOException {
		return loadDefinition(path, XLSTemplate.class);
	}

	public void open(String path) throws IOException {
		outPath = path;
		// The template is read into memory and the stream closed. Output goes to outPath, so
		// templateFile itself is not changed.
		try (InputStream in = new FileInputStream(new File(templateFile))) {
			workbook = WorkbookFactory.create(in);
		}
		template = workbook.getSheetAt(0);
		// The label sheet lives in the template's workbook, so cell styles can be shared between
		// the two sheets.
		output = workbook.createSheet("labels");
		// Copies the widths of columns 0 to 255, the .xls column limit, so the labels keep the
		// template's layout.
		for (int c = 0; c <= 255; c++)
			output.setColumnWidth(c, template.getColumnWidth(c));
	}

	/**
	 * Adds label number index (from 1) filled with the current field values.
	 */
	public void renderTemplate(int index) throws Exception {
		// getLastRowNum is 0-based, so height is the number of rows in one label.
		int height = template.getLastRowNum() + 1;
		// Index 1 starts at row 0. With a 5-row label, index 3 starts at row 10.
		int offset = (index - 1) * height;
		for (int r = 0; r < height; r++) {
			Row src = template.getRow(r);
			// Rows missing in the template stay empty, but the offset still counts them.
			if (src == null)
				continue;
			Row dst = output.createRow(offset + r);
			dst.setHeight(src.getHeight());
			for (Cell cell : src) {
				Cell target = dst.createCell(cell.getColumnIndex());
				target.setCellStyle(cell.getCellStyle());
				// Only string cells are filled in. Formula, blank and error cells get the style
				// but no value.
				if (cell.getCellType() == CellType.STRING)
					target.setCellValue(parseTemplate(cell.getStringCellValue()));
				else if (cell.getCellType() == CellType.NUMERIC)
					target.setCellValue(cell.getNumericCellValue());
				else if (cell.getCellType() == CellType.BOOLEAN)
					target.setCellValue(cell.getBooleanCellValue());
			}
		}
	}

	/**
	 * Writes the labels to the path given to open; the template sheet is left out.
	 */
	public void close() throws IOException {
		// The template sheet is looked up by object, since sheet indexes shift. Once it is
		// removed, renderTemplate can no longer be called.
		workbook.removeSheetAt(workbook.getSheetIndex(template));
		try (OutputStream out = new FileOutputStream(outPath)) {
			workbook.write(out);
		}
		workbook.close();
	}
}
