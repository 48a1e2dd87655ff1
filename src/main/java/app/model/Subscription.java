/*
 * Mirrors one tracked contact as a bean that the database layer fills and that
 * MainActivity.addContacts builds from the address book. Two identifiers tie it to the phone's
 * contact, the numeric internalId and the lookupKey, and isLinked and hasPhoto read them with
 * different strictness. Date fields are nullable, and code such as Reminder.computeScore treats a
 * null lastDate as no interaction yet.
 */
package app.model;

import java.util.Date;

/**
 * A tracked contact, one row of the Contact table.
 */
public class Subscription {
	private int id;
	/**
	 * Phone contact id; the default 0 and any negative value count as unset in isLinked and
	 * hasPhoto.
	 */
	private long internalId;
	private String lookupKey;
	private String name;
	/**
	 * New contacts start at priority 1 unless set otherwise; MainActivity reads the stored
	 * priority to pick a row's urgency colour.
	 */
	private int priority = 1;
	/**
	 * Null when no interaction is known; addContacts fills it from the phone's last-contacted
	 * date.
	 */
	private Date lastDate;
	private int lastHow;
	private String lastDetails;
	private Date lastReminder;
	/**
	 * Set when a contact is added, from ContactHelper.nextOccurrence of the address-book birthday.
	 */
	private Date nextBirthday;
	private Date lastBirthdayReminder;
	private Date followUp;
	private String followNotes;
	private int followFreq;
	private int followInt;
	private String company;
	private String notes;
	private Date firstMeet;
	private int source;
	private String externalId;
	private String photoUrl;
	private String profileUrl;
	private boolean disabled;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getInternalId() {
		return internalId;
	}

	public void setInternalId(long internalId) {
		this.internalId = internalId;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public void setLookupKey(String lookupKey) {
		this.lookupKey = lookupKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Date getLastDate() {
		return lastDate;
	}

	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}

	public int getLastHow() {
		return lastHow;
	}

	public void setLastHow(int lastHow) {
		this.lastHow = lastHow;
	}

	public String getLastDetails() {
		return lastDetails;
	}

	public void setLastDetails(String lastDetails) {
		this.lastDetails = lastDetails;
	}

	public Date getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(Date lastReminder) {
		this.lastReminder = lastReminder;
	}

	public Date getNextBirthday() {
		return nextBirthday;
	}

	public void setNextBirthday(Date nextBirthday) {
		this.nextBirthday = nextBirthday;
	}

	public Date getLastBirthdayReminder() {
		return lastBirthdayReminder;
	}

	public void setLastBirthdayReminder(Date lastBirthdayReminder) {
		this.lastBirthdayReminder = lastBirthdayReminder;
	}

	public Date getFollowUp() {
		return followUp;
	}

	public void setFollowUp(Date followUp) {
		this.followUp = followUp;
	}

	public String getFollowNotes() {
		return followNotes;
	}

	public void setFollowNotes(String followNotes) {
		this.followNotes = followNotes;
	}

	public int getFollowFreq() {
		return followFreq;
	}

	public void setFollowFreq(int followFreq) {
		this.followFreq = followFreq;
	}

	public int getFollowInt() {
		return followInt;
	}

	public void setFollowInt(int followInt) {
		this.followInt = followInt;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Date getFirstMeet() {
		return firstMeet;
	}

	public void setFirstMeet(Date firstMeet) {
		this.firstMeet = firstMeet;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	// Linked to a phone contact: both the contact id and the lookup key are stored.
	public boolean isLinked() {
		return internalId > 0 && lookupKey != null;
	}

	public boolean hasPhoto() {
		// Looser than isLinked, because either identifier is enough: a lookup key with internalId
		// 0 gives true here and false in isLinked.
		return internalId > 0 || lookupKey != null;
	}
}
