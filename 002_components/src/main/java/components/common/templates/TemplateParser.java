/*
 * Builds output text by replacing "${name}" or "${prefix.name}" placeholders in a template with
 * the rendered text of fields found through the inherited getFieldBySourceName methods. The
 * template is loaded from or saved to a file in tplEncoding, and parseTemplate() appends the
 * template to the accumulated parsed text before filling it in. The line-break helpers rewrite
 * either that parsed result or the template itself, so whether they run before or after parsing
 * decides which text they change.
 */
package components.common.templates;

import components.base.utils.StringUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement public class TemplateParser extends FieldRenderer {
	
	/**
	 * Group 2 is the name between the braces; the lazy match keeps "${a}${b}" as two separate
	 * placeholders.
	 */
	private static final String PLACEHOLDER = "(\\$\\{(.*?)\\})";	
	private static final Pattern matchPlaceholder = Pattern.compile(PLACEHOLDER);
	/**
	 * Formatted with the placeholder name to build a regex that replaces every occurrence of that
	 * placeholder at once.
	 */
	private static final String REPLACEHOLDER = "\\$\\{%s\\}"; 
	
	private String template = "";
	private String parsed = "";
	protected String tplEncoding = "UTF-8";

	public synchronized String getTemplate() {
		return template;
	}
	
	public synchronized String getTplEncoding() {
		return tplEncoding;
	}

	public synchronized void setTplEncoding(String tplEncoding) {
		this.tplEncoding = tplEncoding;
	}

	public synchronized void setTemplate(String template) {
		this.template = template;
	}

	public synchronized String getParsed() {
		return parsed;
	}
	
	public synchronized void clearParsed() {
		this.parsed = "";
	}

	public void setHtmlLinefeeds() { // add html <br/> at end of line
		// The lookbehind skips newlines that come right after '>', so "text\n" becomes
		// "text<br/>\n" while "<p>\n" is left unchanged.
		parsed = parsed.replaceAll("(?<!>{1,1})\n", "<br/>\n");
	}

	public void setNoLinefeeds() { // strip all \n
		parsed = parsed.replaceAll("\n", "");
	}

	public void setLinefeeds() { // replace html <br>,<br/>
		parsed = parsed.replaceAll("<br>", "\n");
		parsed = parsed.replaceAll("<br/>", "\n");
	}
	
	public void setHtmlLinefeedsTpl() { // add html <br/> at end of line
		template = template.replaceAll("(?<!>{1,1})\n", "<br/>\n");
	}

	public void escapeTpl() { // escape all html to html entities
		template = StringUtils.escapeHtml(template);	
	}

	public void unEscapeTpl() { // unescape all html entities to normal characters
		template = StringUtils.unEscapeHtml(template);	
	}

	// template
	public void setNoLinefeedsTpl() { // strip all \n
		template = template.replaceAll("\n", "");
	}

	public void setLinefeedsTpl() { // replace html <br>,<br/>
		template = template.replaceAll("<br>", "\n");
		template = template.replaceAll("<br/>", "\n");
	}
	
	

	/**
	 * Appends to parsed instead of replacing it, so a second call without clearParsed() adds
	 * another copy of the template. Placeholders already sitting in text added with addParsed()
	 * get filled too.
	 */
	public String parseTemplate() {
		this.removePlaceHolders();
    	parsed += template;

		// The matcher scans the text as it was before any replacement; later matches of an already
		// replaced name run replaceAll again with no effect.
		final Matcher matcher = matchPlaceholder.matcher(parsed);
        while (matcher.find()) {
        	if (matcher.groupCount() == 2) {
        		String value = "", group = matcher.group(2);
        		String[] prefixSplit = group.split("\\.");
        		RenderField f = null;
        		// Only the first two dotted parts are used: "order.total.x" looks up prefix
        		// "order" and field "total".
        		if (prefixSplit.length > 1) { // check for dotted prefix field   field       0        1
        			f = this.getFieldBySourceName(prefixSplit[0], prefixSplit[1]);
        		}
        		else {
        			f = this.getFieldBySourceName(group);	
        		}
    			// A placeholder with no matching field is replaced with an empty string, not left
    			// in place.
    			if (f != null)
    				value = f.render();
        		parsed = parsed.replaceAll(String.format(REPLACEHOLDER, group), Matcher.quoteReplacement(value));
        	}
        }
		return parsed;
	}

	/**
	 * Works on a local copy that hides the parsed field, so neither template nor parsed is changed
	 * by the replacements.
	 */
	public String parseTemplate(String template) {
		this.removePlaceHolders();
    	String parsed = template;

		final Matcher matcher = matchPlaceholder.matcher(parsed);
        while (matcher.find()) {
        	if (matcher.groupCount() == 2) {
        		String value = "", group = matcher.group(2);
        		String[] prefixSplit = group.split("\\.");
        		RenderField f = null;
        		if (prefixSplit.length > 1) { // check for dotted prefix field   field       0        1
        			f = this.getFieldBySourceName(prefixSplit[0], prefixSplit[1]);
        		}
        		else {
        			f = this.getFieldBySourceName(group);	
        		}
    			if (f != null)
    				value = f.render();
        		parsed = parsed.replaceAll(String.format(REPLACEHOLDER, group), Matcher.quoteReplacement(value));
        	}
        }
		return parsed;
	}

	public void addParsed(String append) {
		this.parsed += append;
	}

	/**
	 * Clears both template and parsed before reading. The field keeps the text exactly as read,
	 * but the returned copy is trimmed.
	 */
	public String loadTemplateBody(String fileName) throws IOException  {
		FileInputStream inStream = new FileInputStream(fileName);
        InputStreamReader reader = new InputStreamReader(inStream, tplEncoding);

		char[] buffer = new char[1024];
        this.template = "";
        this.parsed = "";
		int count;
		while ((count = reader.read(buffer, 0, 1024)) > 0) {
			// Each chunk is appended as read, so whitespace and line breaks at chunk edges are kept.
			this.template += new String(buffer, 0, count); // only the characters read, not the rest of the buffer
			Arrays.fill(buffer, (char) 0);
		}
		reader.close();
		inStream.close();
		return this.template.trim();
	}


	/**
	 * Writes the template, not the parsed output, and overwrites any existing file in tplEncoding.
	 */
	public void saveTemplateBody(String fileName) throws IOException {
		FileOutputStream outStream = new FileOutputStream(fileName);
		OutputStreamWriter writer =new OutputStreamWriter(outStream, tplEncoding);
		writer.write(this.template);
		writer.flush();
		writer.close();
		
		outStream.close();
	}

}
