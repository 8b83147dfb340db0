/*
 * Holds one user's login record: credentials, permission flags, license and support state, and the
 * groups and agents the user is assigned to. Assignments are kept as JSON-like strings such as
 * ["a","b"]; every add or remove call parses the string with getGroupIds or getAgentIds, rebuilds
 * it from an empty string, then strips the leading comma and re-wraps it in brackets. The
 * in-clause methods render the same ids as ('a','b'). Sync support compares recordTimestamp with a
 * sync time and consults an ObjectChangesList keyed by userId and the class's simple name.
 */
package components.common.backend.login;

import com.fasterxml.jackson.annotation.JsonIgnore;

import components.base.mapper.TimestampAdapter;
import components.base.utils.BeanUtils;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.objects.ReadWriteLockObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * UserLogin Bean
 * 
 */
@XmlRootElement
@StoreMapper.Entity
public class UserLogin extends ReadWriteLockObject {
  /**
   * Key used for change lookups in needsSync, buildChangesList and syncPropertyChanges.
   */
  public String userId;
  public String contactId;
  @ObjectPropertyChange
  public String userLogin;
  @ObjectPropertyChange
  public String userPassword;
  @ObjectPropertyChange
  public boolean manageAgents = true;
  @ObjectPropertyChange
  public boolean manageUsers = true;
  @ObjectPropertyChange
  public boolean manageDevices = true;
  @ObjectPropertyChange
  public boolean manageConfig = true;
  @ObjectPropertyChange
  public boolean manageNotifications = true;
  @ObjectPropertyChange
  public boolean manageSupplies = true;
  @ObjectPropertyChange
  public boolean monitorDevices = true;
  @ObjectPropertyChange
  public boolean viewStatistics = true;
  @ObjectPropertyChange
  public boolean useServiceModule = true;
  @ObjectPropertyChange
  public boolean autoManager = false;
  @ObjectPropertyChange
  public boolean autoMonitor = false;
  @ObjectPropertyChange
  public boolean hideElements = false;
  @ObjectPropertyChange
  public boolean useSoapService = true;
  @ObjectPropertyChange
  public boolean writeAccess = true;
  /**
   * "[]" means no groups; ids must not contain commas, brackets or quotes, because getGroupIds
   * strips those characters when it parses.
   */
  @ObjectPropertyChange
  public String assignedGroups = "[]";
  /**
   * Same format and parsing rules as assignedGroups, handled by the agent methods.
   */
  public String assignedAgents = "[]";
  public boolean serverMode = false;
  public boolean isFlat = false;
  public boolean isLicenseInvalid = false;
  public boolean externalInterfaceEnabled = false;
  public boolean isSupportInvalid = false;
  public boolean isSupportOut = false;
  public boolean isLicenseOut = false;
  public boolean canChangeNetwork = false;
  public String supportUntil = "";
  public String licenseUntil = "";
  /**
   * Stores a LoginTypes ordinal, so the default is 0; LoginTypes.get turns it back into the enum.
   */
  public int loginType = LoginTypes.password.ordinal();
  public String passwordTarget;
  /**
   * Kept out of XML binding, as is the try counter below.
   */
  @XmlTransient
  public String twoPassPwd = "";
  @XmlTransient
  public int twoPassPwdTryCount = 0;
  /**
   * Null until updateTimestamp runs or a value is copied in; needsSync treats null as needing a
   * sync.
   */
  @XmlJavaTypeAdapter(TimestampAdapter.class)
  public java.sql.Timestamp recordTimestamp;

  public void updateContactId(String contactId) {
    this.contactId = contactId;
  }

  public void updateUserId(String userId) {
    this.userId = userId;
  }

  @Override
  public String getLogId() {
    // For userId "u1" this gives ": u1"; an unset userId gives ": null".
    return new StringBuilder(": ").append(userId).toString();
  }

  public void updateTimestamp() {
    recordTimestamp = new java.sql.Timestamp(new Date().getTime());
  }

  /**
   * Only moves the timestamp forward; recordTimestamp and the argument must both be non-null here,
   * unlike in needsSync.
   */
  public void updateMaxTimestamp(java.sql.Timestamp timestamp) {
    if (recordTimestamp.before(timestamp)) {
      recordTimestamp = timestamp;
    }
  }

  /**
   * Checks run cheapest first: force, a missing sync time or a missing record time all mean sync.
   * A record newer than syncTimestamp also means sync. Only when the timestamps cannot decide is
   * the change list asked about this userId under "UserLogin".
   */
  public boolean needsSync(boolean force, ObjectChangesList changeList, java.sql.Timestamp syncTimestamp)
          throws InterruptedException {
    if (force)
      return true;
    if (syncTimestamp == null)
      return true;
    if (recordTimestamp == null)
      return true;
    if (recordTimestamp.compareTo(syncTimestamp) > 0)
      return true;
    return changeList.hasChange(userId, this.getClass().getSimpleName());
  }

  /**
   * Leaves assignedGroups untouched when id is already present; id must be non-null, since it is
   * the receiver of equals.
   */
  public void addGroup(String id) {
    List<String> assigned = getGroupIds();
    boolean contains = false;

    for (String assignedId : assigned) {
      if (!StringUtils.isNullOrEmpty0(assignedId)) {
        if (id.equals(assignedId)) {
          contains = true;
          break;
        }
      }
    }
    if (!contains) {
      // Cleared so addAssigendId appends into a fresh string. For ["a"] and id "b": "" becomes
      // ,"a" then ,"a","b", and stripping the comma and wrapping gives ["a","b"].
      assignedGroups = "";
      for (String c : assigned) {
        if (StringUtils.isNullOrEmpty(c))
          continue;
        addAssigendId(c);
      }
      addAssigendId(id);
      if (assignedGroups.startsWith(",")) {
        assignedGroups = assignedGroups.substring(1);
      }
      assignedGroups = new StringBuilder("[").append(assignedGroups).append("]").toString();
    }
  }

  @JsonIgnore
  public String getGroupInClause() {
    String result = "";

    for (String c : getGroupIds()) {
      if (StringUtils.isNullOrEmpty(c))
        continue;
      result = new StringBuilder(String.valueOf(result)).append(",'").append(c).append("'").toString();
    }
    if (result.startsWith(",")) {
      result = result.substring(1);
    }

    result = new StringBuilder("(").append(result).append(")").toString();
    if (result.equals("()")) {
      return "";
    }

    return result;
  }

  /**
   * Always rebuilds the string, even when id is absent, and drops every entry equal to id.
   */
  public void removeGroup(String id) {
    List<String> assigned = getGroupIds();
    assignedGroups = "";

    for (String groupId : assigned) {
      if (StringUtils.isNullOrEmpty(groupId))
        continue;
      if (id.equals(groupId))
        continue;
      addAssigendId(groupId);
    }
    if (assignedGroups.startsWith(",")) {
      assignedGroups = assignedGroups.substring(1);
    }
    assignedGroups = new StringBuilder("[").append(assignedGroups).append("]").toString();
  }

  /**
   * Every call adds a leading comma; callers strip the first one and add the brackets.
   */
  private void addAssigendId(String id) {
    assignedGroups = new StringBuilder(String.valueOf(assignedGroups)).append(",\"").append(id).append("\"")
            .toString();
  }

  @JsonIgnore
  public List<String> getGroupIds() {
    List<String> list = new ArrayList<String>();

    String[] ids = assignedGroups.replace("[", "").replace("]", "").split(",");
    for (String groupId : ids) {
      if (StringUtils.isNullOrEmpty0(groupId)) {
        continue;
      }
      list.add(groupId.replace("\"", ""));
    }
    return list;
  }

  @JsonIgnore
  public boolean hasGroups() {
    // False for "[]" or for brackets holding only whitespace.
    String cont = assignedGroups.replace("[", "").replace("]", "").trim();
    return !StringUtils.isNullOrEmpty(cont);
  }

  @JsonIgnore
  public boolean hasGroup(String id) {
    // Matches the quoted form, so "a" is not found in ["ab"].
    return assignedGroups.contains(new StringBuilder("\"").append(id).append("\"").toString());
  }

  /**
   * Same algorithm as addGroup, applied to assignedAgents.
   */
  public void addAgent(String id) {
    List<String> assigned = getAgentIds();
    boolean contains = false;

    for (String assignedId : assigned) {
      if (!StringUtils.isNullOrEmpty0(assignedId)) {
        if (id.equals(assignedId)) {
          contains = true;
          break;
        }
      }
    }
    if (!contains) {
      assignedAgents = "";
      for (String c : assigned) {
        if (StringUtils.isNullOrEmpty(c))
          continue;
        addAgentId(c);
      }
      addAgentId(id);
      if (assignedAgents.startsWith(",")) {
        assignedAgents = assignedAgents.substring(1);
      }
      assignedAgents = new StringBuilder("[").append(assignedAgents).append("]").toString();
    }
  }

  /**
   * In server mode this returns "", the same as when no agents are assigned; otherwise the format
   * matches getGroupInClause.
   */
  @JsonIgnore
  public String getAgentInClause() {
    if (serverMode) {
      return "";
    }

    String result = "";

    for (String c : getAgentIds()) {
      if (StringUtils.isNullOrEmpty(c))
        continue;
      result = new StringBuilder(String.valueOf(result)).append(",'").append(c).append("'").toString();
    }
    if (result.startsWith(",")) {
      result = result.substring(1);
    }

    result = new StringBuilder("(").append(result).append(")").toString();
    if (result.equals("()")) {
      return "";
    }

    return result;
  }

  /**
   * Same rebuild as removeGroup, applied to assignedAgents.
   */
  public void removeAgent(String id) {
    List<String> assigned = getAgentIds();
    assignedAgents = "";

    for (String agentId : assigned) {
      if (StringUtils.isNullOrEmpty(agentId))
        continue;
      if (id.equals(agentId))
        continue;
      addAgentId(agentId);
    }
    if (assignedAgents.startsWith(",")) {
      assignedAgents = assignedAgents.substring(1);
    }
    assignedAgents = new StringBuilder("[").append(assignedAgents).append("]").toString();
  }

  private void addAgentId(String id) {
    assignedAgents = new StringBuilder(String.valueOf(assignedAgents)).append(",\"").append(id).append("\"")
            .toString();
  }

  @JsonIgnore
  public List<String> getAgentIds() {
    List<String> list = new ArrayList<String>();

    String[] ids = assignedAgents.replace("[", "").replace("]", "").split(",");
    for (String groupId : ids) {
      if (StringUtils.isNullOrEmpty0(groupId)) {
        continue;
      }
      list.add(groupId.replace("\"", ""));
    }
    return list;
  }

  @JsonIgnore
  public boolean hasAgents() {
    String cont = assignedAgents.replace("[", "").replace("]", "").trim();
    return !StringUtils.isNullOrEmpty(cont);
  }

  @JsonIgnore
  public boolean hasAgent(String id) {
    return assignedAgents.contains(new StringBuilder("\"").append(id).append("\"").toString());
  }

  /**
   * Compares origObject with this under this.userId; the userId parameter is passed along as a
   * separate argument.
   */
  public ObjectChangesList buildChangesList(UserLogin origObject, String userId) throws NoSuchFieldException,
          SecurityException, IllegalAccessException {
    return ObjectChangesList.buildChangesList(this.userId, origObject, this, userId);
  }

  /**
   * Compares only group assignments. If orig holds a,b and this holds b,c, the result is an "add"
   * for c and a "delete" for a, each stamped with the userId parameter.
   */
  public ObjectChangesList buildAddDeleteList(UserLogin origObject, String userId) throws NoSuchFieldException,
          SecurityException, IllegalAccessException {
    ObjectChangesList changes = new ObjectChangesList();

    for (String groupId : getGroupIds()) {
      if (!origObject.hasGroup(groupId)) {
        ObjectChange objectChange = new ObjectChange(userId, groupId, "assignedGroups", "add", null);
        changes.add(objectChange);
      }
    }

    for (String groupId : origObject.getGroupIds()) {
      if (!hasGroup(groupId)) {
        ObjectChange objectChange = new ObjectChange(userId, groupId, "assignedGroups", "delete", null);
        changes.add(objectChange);
      }
    }
    return changes;
  }

  /**
   * Each side's latest changes are looked up under its own userId and the "UserLogin" class name
   * before both are handed to ObjectChangesList.
   */
  public boolean syncPropertyChanges(UserLogin origObject, ObjectChangesList origChangeList,
          ObjectChangesList changedChangeList) throws IllegalArgumentException, IllegalAccessException,
          NoSuchFieldException, InterruptedException {
    return ObjectChangesList.syncPropertyChanges(origObject,
            origChangeList.getMaxChanges(origObject.userId, UserLogin.class.getSimpleName()), this,
            changedChangeList.getMaxChanges(this.userId, UserLogin.class.getSimpleName()));

  }

  @Override
  public UserLogin clone() {
    UserLogin login = new UserLogin();
    try {
      BeanUtils.copyObject(this, login);
    } catch (IllegalAccessException | NoSuchFieldException e) {
    }
    return login;
  }
}
