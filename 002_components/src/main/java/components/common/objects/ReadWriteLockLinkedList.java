/*
 * A LinkedList carrying its own read-write lock, which callers take with getReadLock or
 * getWriteLock around each access and release in a finally block; the list's own methods take no
 * lock. Each acquire waits in five-minute tryLock rounds and logs a possible-deadlock warning with
 * both stack traces after every failed round. Overloads taking a Logger write to that logger
 * instead of the shared one.
 */
package components.common.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;

import components.base.utils.TraceUtils;
import components.common.log.LogManager;
import components.common.mapper.StoreMapper;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class ReadWriteLockLinkedList<T> extends LinkedList<T> {
	
	private final static int deadLockWarningMinutes = 5;
	
	@StoreMapper.ColumnIgnore 
	@XmlTransient
	protected OReentrantReadWriteLock lock = new OReentrantReadWriteLock();	
	
	
    @JsonIgnore
	public void getReadLock() throws InterruptedException {
		LogManager.logger.getLog().finest("request readlock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
		// tryLock throws InterruptedException if the thread is interrupted while waiting. The
		// exception reaches the caller, who then holds no read lock.
		while(true) {
			if(lock.readLock().tryLock(deadLockWarningMinutes,TimeUnit.MINUTES))
				break;
			LogManager.logger.getLog().warning("possible deadlock: can't get readlock for "+deadLockWarningMinutes+" Minute "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1)+" currentTrace: "+TraceUtils.getStackTrace()+" holdertrace: "+lock.getHolderStackTrace());
		}
		LogManager.logger.getLog().finest("got readlock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
	}

    @JsonIgnore
	public void getReadLock(Logger log) throws InterruptedException {
		log.finest("request readlock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
		while(true) {
			if(lock.readLock().tryLock(deadLockWarningMinutes,TimeUnit.MINUTES))
				break;
			log.warning("possible deadlock: can't get readlock for "+deadLockWarningMinutes+" Minute "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1)+" currentTrace: "+TraceUtils.getStackTrace()+" holdertrace: "+lock.getHolderStackTrace());
		}
		log.finest("got readlock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
	}

	@JsonIgnore
	public void releaseReadLock() {
		try {
			// unlock throws IllegalMonitorStateException when this thread holds no read lock. The
			// empty catch swallows it, and the finest log line is then skipped.
			lock.readLock().unlock();
			LogManager.logger.getLog().finest("release readlock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
		} catch (Exception e) {
		}
	}
	

	@JsonIgnore
	public void releaseReadLock(Logger log) {
		try {
			lock.readLock().unlock();
			log.finest("release readlock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
		} catch (Exception e) {
		}
	}
	
	@JsonIgnore
	public void getWriteLock() throws InterruptedException {
		LogManager.logger.getLog().finest("request writelock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
		while(true) {
			// The write lock cannot be taken while any thread, this one included, holds the read
			// lock, so a thread that goes from read to write keeps waiting here round after round.
			if(lock.writeLock().tryLock(deadLockWarningMinutes,TimeUnit.MINUTES))
				break;
			LogManager.logger.getLog().warning("possible deadlock: can't get writelock for "+deadLockWarningMinutes+" Minute "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1)+" currentTrace: "+TraceUtils.getStackTrace()+" holdertrace: "+lock.getHolderStackTrace());
		}
		LogManager.logger.getLog().finest("got writelock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
	}

	@JsonIgnore
	public void getWriteLock(Logger log) throws InterruptedException {
		log.finest("request writelock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
		while(true) {
			if(lock.writeLock().tryLock(deadLockWarningMinutes,TimeUnit.MINUTES))
				break;
			log.warning("possible deadlock: can't get writelock for "+deadLockWarningMinutes+" Minute "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1)+" currentTrace: "+TraceUtils.getStackTrace()+" holdertrace: "+lock.getHolderStackTrace());
		}
		log.finest("got writelock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
	}
	
	@JsonIgnore
	public void releaseWriteLock() {
		try {
			// The write lock is reentrant, so each getWriteLock needs its own release before other
			// threads can acquire it.
			lock.writeLock().unlock();
			LogManager.logger.getLog().finest("release writelock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
		} catch (Exception e) {
		}
	}
	

	@JsonIgnore
	public void releaseWriteLock(Logger log) {
		try {
			lock.writeLock().unlock();
			log.finest("release writelock "+this.getClass().getSimpleName()+getLogId()+" "+TraceUtils.getMethodName(1));
		} catch (Exception e) {
		}
	}

	/**
	 * Kann überladen werden um in die Log eine ID eines Objektes zu zeigen
	 */
	@JsonIgnore
	public String getLogId() {
		// Empty by default, so log lines show only the class name at this point.
		return "";
	}

	public ReadWriteLockLinkedList(Collection<? extends T> c) {
		super(c);
	}

	public ReadWriteLockLinkedList() {
		super();
	}

}
