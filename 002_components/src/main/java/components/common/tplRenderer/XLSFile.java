/*
 * Writes rows of field values to an XLSX sheet through Apache POI, and reads them back from the
 * first sheet of a workbook. On output, openOut creates the workbook and sheet and may write a
 * heading row. Each renderLine call then writes one row in fieldList order, and closeOut adds the
 * filter, the frozen top row and the column sizing before writing the workbook to the stream. On
 * input, openIn loads the workbook, readHeader maps the column headings, and repeated readLine
 * calls fill the fields until a missing row is met. The line counter is shared by both directions
 * and points at the next row to write or read.
 */
package components.common.tplRenderer;

import components.base.utils.StringUtils;
import components.common.templates.FieldReader;
import components.common.templates.FieldTypes;
import components.common.templates.RenderField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLStreamException;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@XmlRootElement(name="csvFile")
public class XLSFile extends FieldReader implements IORenderer{
	/**
	 * When true, openOut writes the heading row at once; closeOut treats row 0 as the heading row
	 * for the filter and frozen pane either way.
	 */
	private boolean outputHeader = true;
	private boolean headerRendered = false;
	private boolean autoSizeColumns = true;
 
	/**
	 * Zero-based sheet row index for the next renderLine, renderHeader, readHeader or readLine
	 * call; each of these advances it by one when it handles a row.
	 */
	private int line = 0;

	@XmlTransient
	public Workbook workbook;

	@XmlTransient
	public XSSFSheet sheet;
	@XmlTransient
	public CreationHelper createHelper;
	@XmlTransient
	private OutputStream outStream;

	/**
	 * Styles are cached by font colour index, then by column index, so each colour and column pair
	 * reuses one CellStyle instead of creating one per cell; a data format set on a cached style
	 * applies to every cell in that column with that colour.
	 */
	private Map<Short,Map<Integer,CellStyle>> cellStyles=new HashMap<Short,Map<Integer,CellStyle>>();
	/**
	 * One Font per colour index, shared by the styles of every column that uses that colour.
	 */
	private Map<Short,Font> fonts=new HashMap<Short,Font>();

	/**
	 * Shares, not copies, the other instance's workbook, sheet, row position and heading map, so
	 * this object continues reading where the other one stands.
	 */
	public void copyInput(XLSFile xlsFile){
		this.workbook=xlsFile.workbook;
		this.sheet=xlsFile.sheet;
		this.line=xlsFile.line;
		this.fieldMap=xlsFile.fieldMap;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public boolean isOutputHeader() {
		return outputHeader;
	}

	public void setOutputHeader(boolean outputHeader) {
		this.outputHeader = outputHeader;
	}

	public boolean isHeaderRendered() {
		return headerRendered;
	}

	public void setHeaderRendered(boolean headerRendered) {
		this.headerRendered = headerRendered;
	}

	public synchronized boolean isAutoSizeColumns() {
		return this.autoSizeColumns;
	}

	public synchronized void setAutoSizeColumns(boolean autoSizeColumns) {
		this.autoSizeColumns = autoSizeColumns;
	}

	public static XLSFile loadDefinition(String path) throws XMLStreamException, IOException{
		return loadDefinition(path,XLSFile.class);
	}

	public void renderLine() throws IOException {
		renderLine("BLACK");
	}

	/**
	 * Names other than the five listed, BLACK included, keep the black font colour.
	 */
	public void renderLine(String color) throws IOException {
		short iColor=IndexedColors.BLACK.index;
		switch(color){
		case "ORANGE": iColor=IndexedColors.ORANGE.index; break;
		case "YELLOW": iColor=IndexedColors.YELLOW.index; break;
        case "RED": iColor=IndexedColors.RED.index; break;
        case "BLUE": iColor=IndexedColors.BLUE.index; break;
        case "GREEN": iColor=IndexedColors.GREEN.index; break;
		default: break;
		}
		// Each call creates a fresh row at the current position; the cell index c matches the
		// field's position in fieldList.
		XSSFRow row = sheet.createRow(line);
		int c=0;
		for (RenderField f: fieldList){
		    XSSFCell cell = row.createCell(c);
			CellStyle cellStyle=null;
			// styles are cached per font color and column
			Map<Integer,CellStyle> columnStyles=cellStyles.get(iColor);
			if (columnStyles==null){
				columnStyles=new HashMap<Integer,CellStyle>();
				cellStyles.put(iColor, columnStyles);
			}
			if (columnStyles!=null){
				cellStyle=columnStyles.get(new Integer(c));
			}
			// On first use of this colour and column, a new style is made with the shared font for
			// the colour and stored for later rows.
			if (cellStyle==null){
				cellStyle=workbook.createCellStyle();
				Font font=fonts.get(iColor);
				if (font==null){
					font=workbook.createFont();
					font.setColor(iColor);
					fonts.put(iColor, font);
				}
				cellStyle.setFont(font);
				columnStyles.put(c, cellStyle);
			}
		    String cellFormat=f.getFieldFormat(this);
			// The style is attached only when the field has a format or the colour is not black,
			// so plain black cells keep the workbook default style.
			if (!StringUtils.isNullOrEmpty(cellFormat)){
		    	cellStyle.setDataFormat(createHelper.createDataFormat().getFormat(cellFormat));
			    cell.setCellStyle(cellStyle);
			}
			if (iColor!=IndexedColors.BLACK.index ){
			    cell.setCellStyle(cellStyle);
			}
		    if (f.getValue()==null) {
		        cell.setCellValue("");
		    } else {
			    switch (f.getType()){
			    case Integer: 
			    	// Integer fields with a percent format store hundredths, so a stored 25 is
			    	// written as 0.25 and the format shows it as 25%.
			    	if (cellFormat.contains("%")) {
			    		// A value equal to the field's empty marker is written as the field's
			    		// empty text rather than as a number.
			    		if (f.getInt()==f.getEmptyValue()){
			    		    cell.setCellValue(f.getEmptyString());	
			    		} else {
			    			cell.setCellValue((double)f.getInt()/100);
			    		}
			    	} else {
			    		if (f.getInt()==f.getEmptyValue()){
			    		    cell.setCellValue(f.getEmptyString());	
			    		} else {
			    			cell.setCellValue(f.getInt());
			    		}
			    	}
			    	break;
			    case Long: 
			    	if (f.getLong()==f.getEmptyValue()){
			    	    cell.setCellValue(f.getEmptyString());	
	    			} else {
			    	    cell.setCellValue(f.getLong()); 
			    	} 
			    	break;
			    case Double: cell.setCellValue(f.getDouble()); break;
			    case String: cell.setCellValue(f.get()); break;
			    case Date: cell.setCellValue(f.getDate()); break;
			    case Timestamp: cell.setCellValue(f.getDate()); break;
			    case Boolean: cell.setCellValue(f.getBool()); break;
			    default: break;
			    }
		    }
		    c++;
		}
		// The counter advances even when fieldList is empty, so each call takes up one row.
		line++;
	}

	public void renderHeader() throws IOException {
		// Runs before the headings are written, so the headings come from the field list as it
		// stands after removePlaceHolders.
		removePlaceHolders();
		int c=0;
  
		XSSFRow row = sheet.createRow(line);
		for (RenderField f: fieldList){
		    XSSFCell cell = row.createCell(c);
		    cell.setCellValue(f.getName());
		    // A new fill style is created for each heading cell, with a fixed solid foreground
		    // colour given as an RGB byte triple.
		    XSSFCellStyle cellStyle = (XSSFCellStyle) workbook.createCellStyle();
		    cellStyle.setFillForegroundColor(new XSSFColor(new byte[] { 63,-45, 20 }));
		    cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		    cell.setCellStyle(cellStyle);
		    c++;
		}
		line++;
		headerRendered=true;
	}

	public void openOut(String path) throws IOException {
		outStream = new FileOutputStream(path);
		openOut(outStream);
	}

	public void openOut(OutputStream stream) throws IOException {
		// The caches hold styles and fonts created by the previous workbook, so they are dropped
		// before a new workbook is built.
		headerRendered=false;
		cellStyles.clear();
		fonts.clear();
		
	    workbook = new XSSFWorkbook();
	    // The report name becomes the sheet name after POI replaces characters not allowed in
	    // sheet names and shortens it to the allowed length.
	    sheet=(XSSFSheet) workbook.createSheet(WorkbookUtil.createSafeSheetName(reportName));
		createHelper = workbook.getCreationHelper();
		this.outStream = stream;
		// The heading row goes at the current line, which this method does not reset.
		if (outputHeader) renderHeader();
	}

	public void closeOut() throws IOException {
		// The filter spans row 0 with one column per field, and the freeze pane keeps row 0
		// visible; both assume the heading row is the first sheet row.
		CellRangeAddress reference   = new CellRangeAddress(0,0,0,fieldList.size()-1);
		sheet.setAutoFilter(reference);
		sheet.createFreezePane(0, 1, 0, 1);
		if(autoSizeColumns){
		    for (int i=0;i<=fieldList.size()-1;i++){
		    	// The second argument makes the sizing take merged cells into account.
		    	sheet.autoSizeColumn(i,true);
		    }
		}
	    workbook.write(outStream);
	    // The stream is closed here even when the caller supplied it through
	    // openOut(OutputStream).
	    outStream.close();
	}

	public void loadTemplateBody(String fileName) throws IOException {
		
	}

	public void renderTemplate(int xPos) throws Exception {

	}
	
	public void openIn(String path) throws Exception {
		workbook = WorkbookFactory.create(new File(path));
		// The first sheet is cast to XSSFSheet, so the input must be an XLSX workbook.
		sheet=(XSSFSheet) workbook.getSheetAt(0);
	}

	public void openIn(InputStream stream) throws Exception {
		workbook = WorkbookFactory.create(stream);
		sheet=(XSSFSheet) workbook.getSheetAt(0);
	}

	public void closeIn() throws IOException {
		workbook.close();
		
	}

	public void resetIn()throws IOException {
		// Rewinds reading to the first sheet row, where readHeader expects the headings.
		line = 0;
	}

	public boolean readHeader() throws IOException {
		// A row that POI has no record of (getRow returns null) ends reading, and false is
		// returned.
		XSSFRow row = sheet.getRow(line);
		if (row!=null){
			line++;
			// A LinkedHashMap keeps the headings in column order, which readLine relies on to pair
			// entries with columns. A repeated heading keeps only its first position, so headings
			// A, B, A give two entries and the third column is never read.
			fieldMap=new LinkedHashMap<String, String>();
			for (int c=0;c<=row.getLastCellNum()-1;c++){
			    XSSFCell cell = row.getCell(c);
			    // Heading cells must be present text cells, because getStringCellValue fails on a
			    // numeric cell and ends the read with an exception.
			    fieldMap.put(cell.getStringCellValue(), "");	
			}
			return true;
		}
		return false;
	}

	public boolean readLine() throws IOException, ParseException {
		XSSFRow row = sheet.getRow(line);
		boolean readLine=false;
		if (row!=null){
			line++;
			readLine=true;
			int c=0;
			// Entries are walked in heading order, with c as the matching column index; c advances
			// even when no field has that heading name, so unknown columns are skipped without
			// shifting the rest.
			for (Map.Entry<String, String> entry : fieldMap.entrySet()){
				RenderField rF=getFieldByName(entry.getKey());
				XSSFCell cell = row.getCell(c);
				try {
				// Both the field and the map entry receive the value, the entry in its string
				// form.
				if (rF!=null){
					if (cell!=null){
					    switch (rF.getType()){
					    // The casts truncate numeric cells toward zero, so 3.7 becomes 3.
					    case Integer: rF.setValue((int)cell.getNumericCellValue());
					    		  entry.setValue(Integer.toString((int) cell.getNumericCellValue())); break;
					    case Long: rF.setValue((long)cell.getNumericCellValue());
					    		entry.setValue(Long.toString((long) cell.getNumericCellValue())); break;
					    case Double: rF.setValue(cell.getNumericCellValue()); 
					    		entry.setValue(Double.toString(cell.getNumericCellValue())); break;
					    case String: 
					    	try{
					    		entry.setValue(cell.getStringCellValue()); rF.setValue(cell.getStringCellValue());
					    	} catch (Exception ex) {
					    		// A numeric cell in a String field is read as a whole number, so
					    		// 12345.0 becomes "12345".
					    		entry.setValue(String.valueOf((long) cell.getNumericCellValue())); rF.setValue(String.valueOf((long) cell.getNumericCellValue()));
					    	}
					    		break;
					    case Date: rF.setValue(cell.getDateCellValue()); 
				    					entry.setValue(cell.getDateCellValue()==null ? null : cell.getDateCellValue().toString()); break;
					    case Timestamp: 
				    			try {	
				    				rF.setValue(new java.sql.Timestamp(cell.getDateCellValue().getTime()));
				    				entry.setValue(cell.getDateCellValue().toString()); 
				    			} catch (Exception ex) {
				    				// Any failure while reading a timestamp, such as a text cell,
				    				// leaves the field and the entry null instead of aborting the
				    				// row.
				    				entry.setValue(null); rF.setValue(null);
				    			}
				    			break;
					    case Boolean: 
				    			try{
					    			rF.setValue(cell.getBooleanCellValue()); 
					    			entry.setValue(Boolean.toString(cell.getBooleanCellValue())); 
				    			} catch (Exception e){
				    				// A cell that is not boolean falls back to false, unless it is
				    				// a text cell reading true in any letter case.
				    				rF.setValue(false);
					    			entry.setValue(Boolean.toString(false));
					    			if (cell.getStringCellValue().matches("(?iu)true")){
						    			rF.setValue(true); 
						    			entry.setValue(Boolean.toString(true));
					    			}
				    			}
				    			break;
				    	default: rF.setValue(cell.getRawValue()); entry.setValue(cell.getRawValue()); break;
					    }
					} else {
					    switch (rF.getType()){
					    case Integer: rF.setValue(0); entry.setValue(Integer.toString(0)); break;
					    case Long: rF.setValue(0);
					    		entry.setValue(Long.toString((long) 0)); break;
					    case Double: rF.setValue(0); 
					    		entry.setValue(Double.toString((double) 0)); break;
					    case String: 
				    		entry.setValue(""); rF.setValue("");
					    		break;
					    case Date: rF.setValue(null);; 
				    					entry.setValue(null); break;
					    case Timestamp: 
				    				rF.setValue(null);
				    					entry.setValue(null); 
				    			break;
					    case Boolean: 
				    			rF.setValue(false); 
				    			entry.setValue(Boolean.toString(false));
				    			break;
					    	default: rF.setValue(""); entry.setValue(""); break;
					    }
					}					
				}
				c++;
				} catch (Exception e){
					// Attaches the heading, the type and the already advanced line counter, which
					// equals the one-based row number, to the exception before rethrowing it.
					e.initCause(new Exception("Field: " + entry.getKey() + " / Line: " + this.line + " / Type: " + rF.getType().toString()));
					throw e;
				}
			}
		}
		// True when a row was read; false at the first missing row, with no fields changed.
		return readLine;
	}
}
