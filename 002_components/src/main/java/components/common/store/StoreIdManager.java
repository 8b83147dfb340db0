/*
 * Keeps named integer id counters that are read and written by field name through BeanUtils. Every
 * accessor is synchronized and also takes the inherited read or write lock. The max methods
 * compare this manager's counter with another manager's and advance whichever is higher.
 */
package components.common.store;

import components.base.utils.BeanUtils;
import components.common.objects.ReadWriteLockObject;

/**
 * Class with fields that hold the id's for all Store - related Id's.
 * The fields are accessed by name.
 */
public class StoreIdManager extends ReadWriteLockObject{
	// when getting and setting the ID make sure to synchronize to prevent using an ID twice
	public boolean loaded = false;
	
	synchronized public int getCurrentId(String idName) throws IllegalAccessException, NoSuchFieldException, InterruptedException{
		try{
			getReadLock();
			// The named property has to hold an Integer, because the cast fails on any other type.
			return (Integer)BeanUtils.getProperty(this, idName);
		}finally{
			releaseReadLock();
		}
	}
	
	synchronized public int getNewId(String idName) throws IllegalAccessException, NoSuchFieldException, InterruptedException{
		try{
			getWriteLock();
			// A counter at 41 is stored as 42, and 42 is returned, under the write lock.
			int current = (Integer)BeanUtils.getProperty(this, idName);
			current++;
			BeanUtils.setProperty(this, idName, Integer.valueOf(current));
			return current;
		}finally{
			releaseWriteLock();
		}
	}
	
	synchronized public void setCurrentId(String idName, int idValue) throws IllegalAccessException, NoSuchFieldException, InterruptedException{
		try{
			getWriteLock();
			BeanUtils.setProperty(this, idName, Integer.valueOf(idValue));
		}finally{
			releaseWriteLock();
		}
	}
	
	synchronized public int getMaxId(String idName, StoreIdManager idManager) throws IllegalAccessException, NoSuchFieldException, InterruptedException{
		try{
			getReadLock();
			int local = (Integer)BeanUtils.getProperty(this, idName);
			int remote = idManager.getCurrentId(idName);
			// Returns the larger of the two counters. On a tie the remote value is returned.
			if(local <= remote){
				return remote;
			}
			return local;
		}finally{
			releaseReadLock();
		}
	}

	synchronized public int getNewMaxId(String idName, StoreIdManager idManager) throws IllegalAccessException, NoSuchFieldException, InterruptedException{
		try{
			getReadLock();
			int local = getCurrentId(idName);
			int remote = idManager.getCurrentId(idName);
			// Local 10 and remote 12 calls the remote getNewId, which returns 13. On a tie the
			// remote counter is advanced too, so only a strictly larger local counter is
			// incremented here.
			if(local > remote){
				return getNewId(idName);
			}
			return idManager.getNewId(idName);
		}finally{
			releaseReadLock();
		}
	}

}
