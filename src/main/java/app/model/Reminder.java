package app.model;

import java.util.Date;

import app.util.DateUtils;

/**
 * One History row: repeat is the contact id, priority the method, state the origin, status the
 * karma, mode the points and title the details.
 */
public class Reminder {
	private int repeat;
	private Date dueDate;
	private int priority;
	private int state;
	private int status;
	private int mode;
	private String title;

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
		if (contact.getLastDate() != null && DateUtils.daysBetween(contact.getLastDate(), date) <= limitDays)
			score++;
		return score;
	}
}
