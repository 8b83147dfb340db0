/*
 * Snapshot of an exception for reporting: the constructor takes the class, method and line of the
 * top stack frame, and the XML-mapped getters derive message, nested message and stack trace text
 * from the kept exception, which is itself left out of XML.
 */
package components.common.error;

import components.base.exceptions.ExceptionUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class ErrorInfo {
	
	public  ErrorInfo(Exception e) {
		this.exception = e;
		try {
			StackTraceElement el = this.exception.getStackTrace()[0]; 
			this.methodname = el.getMethodName(); 
			this.classname = el.getClassName(); 
			this.lineNumber = el.getLineNumber(); 
		}
		catch (Exception ex) {
			this.methodname = ""; 
			this.classname = ""; 
			this.lineNumber = 0; 
		}
	}
	
	@XmlElement(name="message")
	public String getMessage() {
		return ExceptionUtils.getMessage(this.exception);
	}

	@XmlElement(name="nestedMessage")
	public String getNestedMessage() {
		return ExceptionUtils.getNestedMessage(this.exception);
	}
	
	@XmlElement(name="stacktrace")
	public String getStackTrace() {
		return ExceptionUtils.getStackTrace(this.exception);
	}

	public String methodname; 
	public String classname; 
	public int lineNumber; 
	
	@XmlTransient
	public Exception exception = null; 

}
