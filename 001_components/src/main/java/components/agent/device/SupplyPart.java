/*
 * Holds one supply part's catalogue data and its per-part supply settings, and decides whether the
 * part must be synchronised. Timestamps drive this: updateTimestamp stamps an edit,
 * updateMaxTimestamp only ever moves the stamp later, and needsSync compares the stamp with the
 * last sync time before it consults the change list. buildChangesList and syncPropertyChanges pass
 * this object and an earlier copy of it to ObjectChangesList, keyed by partId.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.device.enums.TonerColors;
import components.agent.device.enums.TonerTypes;
import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.objects.ReadWriteLockObject;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupplyPart extends ReadWriteLockObject {

	public String partId;

	public String manufacturer;

	public String model;

	public int tonerType;

	public int tonerColor;

	public int tonerIndex;

	public String tonerDescription;

	@ObjectPropertyChange
	public String supplyPartNo = "";

	@ObjectPropertyChange
	public String supplyPartDescription;

	@ObjectPropertyChange
	public int supplyPagesReach = 0;

	@ObjectPropertyChange
	public int supplyPagesCoverage = 5;

	@ObjectPropertyChange
	public boolean querySupply = true;

	@ObjectPropertyChange
	public boolean orderSupply = true;

	@ObjectPropertyChange
	public boolean allowInterpolate = true;

	@ObjectPropertyChange
	public boolean forceInterpolate = false;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp((new Date()).getTime());
	}

	/**
	 * Moves recordTimestamp later and never earlier: a stamp of 10:00 merged with 09:00 stays
	 * 10:00, and merged with 11:00 becomes 11:00. recordTimestamp must already be set, because it
	 * is dereferenced directly.
	 */
	public void updateMaxTimestamp(Timestamp timestamp) {
		if (this.recordTimestamp.before(timestamp)) {
			this.recordTimestamp = timestamp;
		}
	}

	@JsonProperty
	public String getTonerColorDesc() {
		return TonerColors.get(tonerColor).getDisplayValue();
	}

	@XmlTransient
	public String getTonerColorName() {
		return TonerColors.get(tonerColor).getName();
	}

	@JsonProperty
	public String getTonerTypeDesc() {
		return TonerTypes.get(tonerType).getDisplayValue();
	}

	@XmlTransient
	public String getTonerTypeName() {
		return TonerTypes.get(tonerType).getName();
	}

	/**
	 * The checks run cheapest first. The part needs sync when forced, when either timestamp is
	 * missing, or when it was edited after syncTimestamp. Only otherwise is the change list asked
	 * whether it holds an entry for partId under this class's simple name.
	 */
	public boolean needsSync(
		boolean force, ObjectChangesList changeList, Timestamp syncTimestamp) throws InterruptedException {
		if (force) return true;
		if (syncTimestamp == null) return true;
		if (recordTimestamp == null) return true;
		if (recordTimestamp.compareTo(syncTimestamp) > 0) return true;
		return changeList.hasChange(partId, this.getClass().getSimpleName());
	}

	/**
	 * Delegates to ObjectChangesList, passing partId as the key and userId alongside the old and
	 * current objects.
	 */
	public ObjectChangesList buildChangesList(SupplyPart origObject, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException {
		return ObjectChangesList.buildChangesList(partId, origObject, this, userId);
	}

	/**
	 * Looks up the latest recorded changes for each side's partId before delegating, so both
	 * change lists must already hold entries under "SupplyPart".
	 */
	public boolean syncPropertyChanges(
		SupplyPart origObject,
		ObjectChangesList origChangeList, ObjectChangesList changedChangeList) throws 
			IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {

		return ObjectChangesList.syncPropertyChanges(
			origObject, origChangeList.getMaxChanges(origObject.partId, "SupplyPart"),
			this, changedChangeList.getMaxChanges(this.partId, "SupplyPart"));
	}

	/**
	 * Concatenates the five values with no separator, and a null manufacturer or description
	 * appears as the text "null". For example, manufacturer "A", model "B", type 1, colour 2 and
	 * description "C" give "AB12C".
	 */
	@JsonIgnore
	public String getUniqueKey() {
		String key = new StringBuilder(String.valueOf(this.manufacturer)).
			append(this.model).append(this.tonerType).
			append(this.tonerColor).append(this.tonerDescription).toString();
		return key;
	}
}
