/*
 * Holds license keys and answers queries over them. Single lookups by id or key string return the
 * first match or null, while each filter builds a new list holding the same key objects. Bulk
 * methods flip every key's invalid flag or drop keys of given types. isLicenseActive judges one
 * key, with help from the product-extension keys in this list.
 */
package components.base.license;

import java.util.ArrayList;

public class LicenseKeyList extends ArrayList<LicenseKey> {
	
	public LicenseKeyList() {
	}
	
	public LicenseKey getById(int licenseId) {
		for (LicenseKey k : this) {
			if (k.getLicenseId() == licenseId)
				return k;
		}
		return null;
	}
	
	public LicenseKey getByKey(String key) {
		for (LicenseKey k : this) {
			// Matching ignores case, and a null key matches nothing because equalsIgnoreCase
			// returns false for null.
			if (k.getLicenseKey().equalsIgnoreCase(key))
				return k;
		}
		return null;
	}
	
	public boolean containsKey(String key) {
		for (LicenseKey k : this) {
			if (k.getLicenseKey().equalsIgnoreCase(key))
				return true;
		}
		return false;
	}
	
	public LicenseKeyList getByBaseId(int baseId) {
		LicenseKeyList result = new LicenseKeyList();
		for (LicenseKey k : this) {
			if (k.getBaseLicenseId() == baseId)
				result.add(k);
		}
		return result;
	}
	
	public LicenseKeyList getByType(LicenseKeyTypes type) {
		LicenseKeyList result = new LicenseKeyList();
		for (LicenseKey k : this) {
			if (k.getKeyType() == type)
				result.add(k);
		}
		return result;
	}
	
	public LicenseKeyList getByTypeAndProduct(LicenseKeyTypes type, ProductTypes product) {
		LicenseKeyList result = new LicenseKeyList();
		for (LicenseKey k : this) {
			if (k.getKeyType() == type && k.getProductType() == product)
				result.add(k);
		}
		return result;
	}

	public LicenseKeyList getByTypeAndBaseId(LicenseKeyTypes type, int baseId) {
		LicenseKeyList result = new LicenseKeyList();
		for (LicenseKey k : this) {
			if (k.getBaseLicenseId() == baseId && k.getKeyType() == type)
				result.add(k);
		}
		return result;
	}	

	public LicenseKeyList getByTypeAndId(LicenseKeyTypes type, int id) {
		LicenseKeyList result = new LicenseKeyList();
		for (LicenseKey k : this) {
			if (k.getLicenseId() == id && k.getKeyType() == type)
				result.add(k);
		}
		return result;
	}	
	
	public void setAllInvalid() {
		for (LicenseKey k : this.toArray(new LicenseKey[this.size()])) {
			k.setInvalid(true);
		}
	}
	
	public void setAllValid() {
		for (LicenseKey k : this.toArray(new LicenseKey[this.size()])) {
			k.setInvalid(false);
		}
	}	

	public void removeDemoKeys() {
		// Loops over an array snapshot of the filtered list, so removing from this list during the
		// loop does not disturb the iteration.
		for (LicenseKey k : this.getByType(LicenseKeyTypes.DemoKey).toArray(new LicenseKey[getByType(LicenseKeyTypes.DemoKey).size()])) {
			this.remove(k);
		}
	}	
	
	public void removeDemoKeys(ProductTypes pt) {
		for (LicenseKey k : this.getByType(LicenseKeyTypes.DemoKey).toArray(new LicenseKey[getByType(LicenseKeyTypes.DemoKey).size()])) {
			if (k.getProductType() == pt)
				this.remove(k);
		}
	}
	
	/**
	 * Removes support keys as well as activation keys.
	 */
	public void removeActivationKeys() {
		for (LicenseKey k : this.getByType(LicenseKeyTypes.ActivationKey).toArray(new LicenseKey[getByType(LicenseKeyTypes.ActivationKey).size()])) {
			this.remove(k);
		}
		for (LicenseKey k : this.getByType(LicenseKeyTypes.SupportKey).toArray(new LicenseKey[getByType(LicenseKeyTypes.SupportKey).size()])) {
			this.remove(k);
		}		
	}

	public boolean isLicenseActive(LicenseKey key) {
		boolean result = false;
		// The extended flag is cleared first so it reflects only this call; it is set again only
		// when an extension key supplied the result.
		key.setLicenseExtended(false);
		
		result = key.isLicenseActive();
		if (!result) {
			if (key.getProductType() == ProductTypes.SCAgentFlat || key.getProductType() == ProductTypes.SCServerFlat) {
				LicenseKeyList extensions = this.getByType(LicenseKeyTypes.ProductExtensionKey);
				// Any active ProductExtensionKey in this list counts, whatever its product or base
				// id; the first active one ends the search.
				for (LicenseKey ekey: extensions) {
					result = ekey.isLicenseActive();
					if (result)
						break;
				}
				if (result)
					key.setLicenseExtended(true);
			}
		}
		
		return result;
	}	
}
