/*
 * Pairs an ArrayList with its own read/write lock, so callers can bracket list access with acquire
 * and release calls. The methods inherited from ArrayList take no lock themselves. Each caller
 * must call getReadLock or getWriteLock before touching the contents, then the matching release
 * method afterwards, typically in a finally block. Acquisition waits in rounds of
 * deadLockWarningMinutes and logs a warning with the waiting and holding stack traces after each
 * failed round. Every request, grant and release is logged at finest level.
 */
package components.common.objects;

import com.fasterxml.jackson.annotation.JsonIgnore;

import components.base.utils.TraceUtils;
import components.common.log.LogManager;
import components.common.mapper.StoreMapper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@SuppressWarnings("serial")
@XmlRootElement
@XmlAccessorType(XmlAccessType.PUBLIC_MEMBER)
public class ReadWriteLockList<T> extends ArrayList<T> {
	/**
	 * Skipped by the store mapper and by XML binding, so the lock itself is never stored or
	 * written out. Each list instance starts with its own free lock.
	 */
	@StoreMapper.ColumnIgnore
	@XmlTransient
	protected OReentrantReadWriteLock lock = new OReentrantReadWriteLock();
	/**
	 * Length of one waiting round before a deadlock warning. The warning texts below say 5 Minute
	 * literally, so they must be edited along with this value.
	 */
	private static final int deadLockWarningMinutes = 5;
	
	@JsonIgnore
	public void getReadLock() throws InterruptedException {
		LogManager.logger.getLog().finest("request readlock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
		// tryLock returns false after five minutes without the lock, and the loop then warns and
		// starts another round. The call therefore never gives up on its own; only an interrupt
		// ends it early, by throwing InterruptedException.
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
			// Unlocking a read lock the current thread does not hold throws. The empty catch
			// swallows that, so the call returns quietly and the finest release message is not
			// written.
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
		// Same waiting rounds as getReadLock, applied to the write lock, with the write lock's
		// wording in the messages.
		while (!lock.writeLock().tryLock(deadLockWarningMinutes, TimeUnit.MINUTES)) {
			LogManager.logger.getLog().warning("possible deadlock: can't get writelock for 5 Minute " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1) + " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " + lock.getHolderStackTrace());
		}
		LogManager.logger.getLog().finest("got writelock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
	}
	
	@JsonIgnore
	public void getWriteLock(Logger log) throws InterruptedException {
		log.finest("request writelock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
		while (!lock.writeLock().tryLock(deadLockWarningMinutes, TimeUnit.MINUTES)) {
			log.warning("possible deadlock: can't get writelock for 5 Minute " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1) + " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " + lock.getHolderStackTrace());
		}
		log.finest("got writelock " + this.getClass().getSimpleName() + this.getLogId() + " " + TraceUtils.getMethodName(1));
	}
	
	@JsonIgnore
	public void releaseWriteLock() {
		try {
			// As with the read lock, a failed unlock is swallowed and no release message is
			// logged.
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
	
	@JsonIgnore
	public String getLogId() {
		return "";
	}
}
