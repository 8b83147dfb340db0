/*
 * A reentrant lock with holder diagnostics and a blocking acquire that logs a possible deadlock
 * each time a wait times out. The string methods describe the owning thread by one frame or a full
 * trace, or give the caller's own trace. Each of them returns an empty string when no thread owns
 * the lock. getOLock puts the holder trace into its warning.
 */
package components.common.objects;

import components.base.utils.TraceUtils;
import components.common.log.LogManager;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.bind.annotation.XmlTransient;

public class OReentrantLock extends ReentrantLock {
	
	private final static int waitLog = 5;
	
	@XmlTransient
	public String getHolder(int depth) {
		if( this.getOwner()!= null) {
			StackTraceElement[] elements = this.getOwner().getStackTrace();
			// Index depth+1 skips the owner's top frame. A depth that reaches the last index of
			// the owner's stack or beyond throws ArrayIndexOutOfBoundsException.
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
			for(StackTraceElement element : Thread.currentThread().getStackTrace()) {
				sb.append(element.toString());
				sb.append("\n");
			}
			return sb.toString();
		} else
			return "";
		
	}
	
	
	
	/**
	 * Retries every 5 minutes, logging a possible deadlock each time. An interrupt falls back to
	 * an uninterruptible wait for the lock and restores the interrupt flag afterwards.
	 */
	public void getOLock() {
		try {
			while(true) {
				if(tryLock(OReentrantLock.waitLog,TimeUnit.MINUTES))
					break;
				LogManager.logger.getLog().warning("possible deadlock: can't get Lock for "+OReentrantLock.waitLog+" Minutes "+TraceUtils.getMethodName(1)+" currentTrace: "+TraceUtils.getStackTrace()+" holdertrace: "+getHolderStackTrace());
			}
		} catch (InterruptedException e) {
			// lock() cannot be interrupted, so after an interrupt the caller still ends up holding
			// the lock and must release it.
			lock();
			Thread.currentThread().interrupt();
		}
	}
}
