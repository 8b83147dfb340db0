/*
 * Gives a subclass a per-instance read/write lock with logged acquire and release calls. Callers
 * pair getReadLock with releaseReadLock and getWriteLock with releaseWriteLock. Each acquire
 * method retries in rounds of deadLockWarningMinutes and logs a warning after every failed round.
 * Each overload that takes a Logger writes to that logger instead of the shared LogManager one.
 * Release failures are swallowed, so releasing a lock the thread does not hold has no visible
 * effect beyond the missing log line.
 */
package components.common.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;

import components.base.utils.TraceUtils;
import components.common.log.LogManager;
import components.common.mapper.StoreMapper;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlTransient;

public class ReadWriteLockObject {
	/**
	 * Excluded from store mapping and XML binding, so subclasses are stored and serialized without
	 * it. Every instance starts with its own free lock.
	 */
	@StoreMapper.ColumnIgnore
	@XmlTransient
	protected OReentrantReadWriteLock lock = new OReentrantReadWriteLock();
	/**
	 * Minutes per waiting round. The warning strings state 5 Minute literally, so they must change
	 * together with this value.
	 */
	private static final int deadLockWarningMinutes = 5;
	
	@JsonIgnore
	public String getLogId() {
		return "";
	}
	
	@JsonIgnore
	public void getReadLock() throws InterruptedException {
		LogManager.logger.getLog().finest("request readlock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
		// Each failed five-minute tryLock logs a warning and retries. The loop only ends when the
		// lock is granted, or when an interrupt throws InterruptedException to the caller.
		while (!lock.readLock().tryLock(deadLockWarningMinutes, TimeUnit.MINUTES)) {
			LogManager.logger.getLog().warning("possible deadlock: can't get readlock for 5 Minute " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1)+ " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " +  lock.getHolderStackTrace()  );
		}
		LogManager.logger.getLog().finest("got readlock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
	}
	
	@JsonIgnore
	public void getReadLock(Logger log) throws InterruptedException {
		log.finest("request readlock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
		while (!lock.readLock().tryLock(deadLockWarningMinutes, TimeUnit.MINUTES)) {
			log.warning("possible deadlock: can't get readlock for 5 Minute " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1)+ " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " +  lock.getHolderStackTrace()  );
		}
		log.finest("got readlock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
	}
	
	@JsonIgnore
	public void releaseReadLock() {
		try {
			// An unlock without a matching acquire throws. The empty catch discards that exception
			// and skips the release log line.
			lock.readLock().unlock();
			LogManager.logger.getLog().finest("release readlock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
		} catch (Exception e) {
		}
	}
	
	@JsonIgnore
	public void releaseReadLock(Logger log) {
		try {
			lock.readLock().unlock();
			log.finest("release readlock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
		} catch (Exception e) {
		}
	}
	
	@JsonIgnore
	public void getWriteLock() throws InterruptedException {
		LogManager.logger.getLog().finest("request writelock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
		// Unlike the read-lock warning, this one includes only the holder's trace and not the
		// waiting thread's own stack trace.
		while (!lock.writeLock().tryLock(deadLockWarningMinutes, TimeUnit.MINUTES)) {
			LogManager.logger.getLog().warning("possible deadlock: can't get writelock for 5 Minute " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1) + " holdertrace: " + lock.getHolderStackTrace());
		}
		LogManager.logger.getLog().finest("got writelock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
	}
	
	@JsonIgnore
	public void getWriteLock(Logger log) throws InterruptedException {
		log.finest("request writelock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
		// Same loop as getWriteLock(), reporting to the supplied logger.
		while (!lock.writeLock().tryLock(deadLockWarningMinutes, TimeUnit.MINUTES)) {
			log.warning("possible deadlock: can't get writelock for 5 Minute " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1) + " holdertrace: " + lock.getHolderStackTrace());
		}
		log.finest("got writelock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
	}
	
	@JsonIgnore
	public void releaseWriteLock() {
		try {
			// A failed unlock is discarded here as well, without logging.
			lock.writeLock().unlock();
			LogManager.logger.getLog().finest("release writelock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
		} catch (Exception e) {
		}
	}
	
	@JsonIgnore
	public void releaseWriteLock(Logger log) {
		try {
			lock.writeLock().unlock();
			log.finest("release writelock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
		} catch (Exception e) {
		}
	}
}
