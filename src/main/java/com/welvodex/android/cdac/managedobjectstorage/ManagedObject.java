package com.welvodex.android.cdac.managedobjectstorage;

/**
 * Base for objects kept in a ManagedObjectStorage. The object holds no storage reference, so save
 * and delete take the storage as an argument each time.
 */
public abstract class ManagedObject {
	private EntityDescription	mEntityDescription	= null;

	/**
	 * Null until setEntityDescription is called.
	 */
	public EntityDescription getEntityDescription() {
		return mEntityDescription;
	}

	public void setEntityDescription(EntityDescription mEntityDescription) {
		this.mEntityDescription = mEntityDescription;
	}

	// *********************************************************************************************************
	// ** Implement this method to enable the JPA like save/fetch functionality of MOS                        **
	// *********************************************************************************************************
	public static void registerProperties(EntityDescription ed) {

	}

	// *********************************************************************************************************
	// ** This method will store values in this pojo to the database                                          **
	// *********************************************************************************************************

	public void save(ManagedObjectStorage managedObjectStorage) {
		// Any exception thrown by the storage reaches the caller unchanged.
		managedObjectStorage.save(this);
	}

	// *********************************************************************************************************
	// ** This method will delete the record referenced by this pojo from the database                        **
	// *********************************************************************************************************

	public void delete(ManagedObjectStorage managedObjectStorage) {
		// The storage is handed this object and works out which record to delete from it.
		managedObjectStorage.delete(this);
	}

}
