/*
 * Adds holder diagnostics to a reentrant read-write lock. getOwner reports only a thread holding
 * the write lock, so while readers alone hold it, all three methods return an empty string.
 */
package components.common.objects;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.bind.annotation.XmlTransient;

public class OReentrantReadWriteLock extends ReentrantReadWriteLock {

	@XmlTransient
	public String getHolder(int depth) {
		if( this.getOwner()!= null) {
			StackTraceElement[] elements = this.getOwner().getStackTrace();
			StackTraceElement element = elements[depth+1];
			
			if( element != null) 
				return element.getMethodName() + " Line: " + element.getLineNumber();
			else
				return "";	
		} else
			return "";
	}
	
	@XmlTransient
	public String getHolderStackTrace() {
		if( this.getOwner()!= null) {
			StringBuilder sb = new StringBuilder();
			for(StackTraceElement element : this.getOwner().getStackTrace()) {
				sb.append(element.toString());
				sb.append("\n");
			}
			return sb.toString();
		} else
			return "";
	}
	
	@XmlTransient
	public String getCallerStackTrace() {
		if( this.getOwner()!= null) {
			StringBuilder sb = new StringBuilder();
			// Prints the calling thread's stack, not the owner's, and only while some thread holds
			// the write lock.
			for(StackTraceElement element : Thread.currentThread().getStackTrace()) {
				sb.append(element.toString());
				sb.append("\n");
			}
			return sb.toString();
		} else
			return "";
		
	}

	
	
}
