/*
 * Holds one recorded interaction as a plain bean and scores new interactions. computeScore reads
 * nothing from the bean. It takes the contact, the interaction's date and its attributes, and adds
 * one bonus for each condition met. Values other than the checked ones (origin 1, method 0,
 * positive karma) add nothing.
 */
package app.model;

import java.util.Date;

import app.util.DateUtils;

/**
 * One History row.
 */
public class Reminder {
	private int contactId;
	private Date date;
	private int method;
	private int origin;
	private int karma;
	private int points;
	private String details;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getKarma() {
		return karma;
	}

	public void setKarma(int karma) {
		this.karma = karma;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	// Points of one interaction: 1, +1 on my initiative (origin 1), +1 in person (method 0), +1
	// for karma, +2 for a first contact, +1 when within limitDays of the contact's last date.
	public static int computeScore(Subscription contact, Date date, int method, int limitDays, int origin, boolean firstContact, int karma) {
		int score = 1;
		if (origin == 1)
			score++;
		if (method == 0)
			score++;
		if (karma > 0)
			score++;
		if (firstContact)
			score += 2;
		// A contact with no last date never gets the recency point. Days are calendar days, so Feb
		// 9 at 20:00 to Mar 10 at 09:00 in 2024 count as 30 and pass a limit of 30 but not 29. A
		// date before the last date gives a negative count, which always falls within the limit.
		if (contact.getLastDate() != null && DateUtils.daysBetween(contact.getLastDate(), date) <= limitDays)
			score++;
		return score;
	}
}
