/*
 * Provides one lazily created set of named locks that serialize scans, SNMP work, local agent
 * access and several periodic tasks across threads. Each acquire helper waits on its lock in
 * ten-minute slices. After each slice it logs a possible-deadlock warning with the waiting and
 * holding stack traces, and it keeps retrying until it gets the lock or the thread is interrupted.
 * The helpers only acquire; callers release through the public lock fields.
 */
package components.agent.manager;

import components.base.utils.TraceUtils;
import components.common.log.LogManager;
import components.common.objects.OReentrantLock;

import java.util.concurrent.TimeUnit;

public class LockManager {

    private static LockManager instance;

    private LockManager() {
        // Do nothing.
    }

    /**
     * Synchronized so that threads racing on the first call still share one instance and one set
     * of locks.
     */
    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * Public so callers can unlock after a get helper returns, or use the lock directly. The locks
     * are created together with the single instance.
     */
    public final OReentrantLock scanLock = new OReentrantLock();
    public final OReentrantLock scanLogLock = new OReentrantLock();
    public final OReentrantLock snmpLock = new OReentrantLock();
    public final OReentrantLock localAgentLock = new OReentrantLock();
    
    public final OReentrantLock trackTaskLock = new OReentrantLock();
    public final OReentrantLock notificationTaskLock = new OReentrantLock();
    public final OReentrantLock upstreamTaskLock = new OReentrantLock();
    public final OReentrantLock downstreamTaskLock = new OReentrantLock();
    public final OReentrantLock syncDataTaskLock = new OReentrantLock();

    /**
     * Used both as the tryLock timeout, which each call site reads in minutes, and in the warning
     * text.
     */
    private static final int waitLog = 10; // 10 min    

    public void getLocalAgentLock() throws InterruptedException { // Get Lock With Deadlock Waiting.        
        // There is no retry limit: a thread blocked for 35 minutes has logged three warnings and
        // keeps waiting. Only an interrupt ends the loop without the lock, through
        // InterruptedException.
        while (!localAgentLock.tryLock(waitLog, TimeUnit.MINUTES)) {
            // The holder trace comes from the lock itself, so the log shows both the blocked
            // thread's stack and the stack of the thread holding the lock.
            LogManager.logger.getLog().warning("possible deadlock: can't get localAgentLock for " + waitLog + " Minutes " + TraceUtils.getMethodName(1) + " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " + localAgentLock.getHolderStackTrace());
        }
    }

    /**
     * The same wait-and-warn loop for scanLock; the helpers differ only in their lock and the name
     * in the message.
     */
    public void getScanLock() throws InterruptedException { // Get Lock With Deadlock Waiting.        
        while (!scanLock.tryLock(waitLog, TimeUnit.MINUTES)) {
            LogManager.logger.getLog().warning("possible deadlock: can't get scanLock for " + waitLog + " Minutes " + TraceUtils.getMethodName(1) + " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " + scanLock.getHolderStackTrace());
        }
    }

    public void getScanLogLock() throws InterruptedException { // Get Lock With Deadlock Waiting.        
        while (!scanLogLock.tryLock(waitLog, TimeUnit.MINUTES)) {
            LogManager.logger.getLog().warning("possible deadlock: can't get scanLogLock for " + waitLog + " Minutes " + TraceUtils.getMethodName(1) + " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " + scanLogLock.getHolderStackTrace());
        }
    }

    public void getSnmpLock() throws InterruptedException { // Get Lock With Deadlock Waiting.        
        while (!snmpLock.tryLock(waitLog, TimeUnit.MINUTES)) {
            LogManager.logger.getLog().warning("possible deadlock: can't get snmpLock for " + waitLog + " Minutes " + TraceUtils.getMethodName(1) + " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " + snmpLock.getHolderStackTrace());
        }
    }
    
    public void getTrackTaskLock() throws InterruptedException {
        while (!trackTaskLock.tryLock(waitLog, TimeUnit.MINUTES)) {
            LogManager.logger.getLog().warning("possible deadlock: can't get trackTaskLock for " + waitLog + " Minutes " + TraceUtils.getMethodName(1) + " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " + trackTaskLock.getHolderStackTrace());
        }
    }
    
    public void getNotificationTaskLock() throws InterruptedException {
        while (!notificationTaskLock.tryLock(waitLog, TimeUnit.MINUTES)) {
            LogManager.logger.getLog().warning("possible deadlock: can't get notificationTaskLock for " + waitLog + " Minutes " + TraceUtils.getMethodName(1) + " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " + notificationTaskLock.getHolderStackTrace());
        }
    }
    
    public void getUpstreamTaskLock() throws InterruptedException {
        while (!upstreamTaskLock.tryLock(waitLog, TimeUnit.MINUTES)) {
            LogManager.logger.getLog().warning("possible deadlock: can't get upstreamTaskLock for " + waitLog + " Minutes " + TraceUtils.getMethodName(1) + " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " + upstreamTaskLock.getHolderStackTrace());
        }
    }
    
    public void getDownstreamTaskLock() throws InterruptedException {
        while (!downstreamTaskLock.tryLock(waitLog, TimeUnit.MINUTES)) {
            LogManager.logger.getLog().warning("possible deadlock: can't get downstreamTaskLock for " + waitLog + " Minutes " + TraceUtils.getMethodName(1) + " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " + downstreamTaskLock.getHolderStackTrace());
        }
    }
    
    /**
     * As with the other helpers, a normal return means the lock is held, and the caller must
     * unlock syncDataTaskLock.
     */
    public void getSyncDataTaskLock() throws InterruptedException {
        while (!syncDataTaskLock.tryLock(waitLog, TimeUnit.MINUTES)) {
            LogManager.logger.getLog().warning("possible deadlock: can't get syncDataTaskLock for " + waitLog + " Minutes " + TraceUtils.getMethodName(1) + " currentTrace: " + TraceUtils.getStackTrace() + " holdertrace: " + syncDataTaskLock.getHolderStackTrace());
        }
    }
}
