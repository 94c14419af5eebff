/*
 * Value object for list rows, with separate constructors for alert, titled, amount-only and typed
 * transaction rows. Fields that a constructor does not set stay null or zero, and the getters
 * return them unchanged.
 */
package by.solledex.core.datastore;

import by.solledex.core.other.Log;
import by.solledex.core.other.Util;

import java.util.ArrayList;

public class DataListObject{

	private ArrayList<Long> transactionIds;
	private String drawableUrl;
	private String title;
	private String description;
	private double transactionAmount;
	private long transactionDate;
	private double lastMonth, thisMonth;

	/**
	 * transactionIds must be non-null and non-empty, because the log line reads its first element.
	 */
	public DataListObject(String alertMessage, String drawableUrl, double lastMonth, double thisMonth, ArrayList<Long> transactionIds){
		this.title = alertMessage;
		this.drawableUrl = drawableUrl;
		this.lastMonth = lastMonth;
		this.thisMonth = thisMonth;
		this.transactionIds = transactionIds;
		Log.d("DLO", Util.whichMethodCalledHere());
		Log.d("DLO", "Init. URL: " + drawableUrl + " last mo: " + lastMonth + " this mo: " + thisMonth + " 1st id: " + String.valueOf(transactionIds.get(0)) + " ids len: " + transactionIds.size() + " messge: " + alertMessage);
	}

	public DataListObject(String title, String description, String drawableUrl){
		// Uses Double.MAX_VALUE as the amount and 0 as the date for rows without a transaction.
		this(title, description, drawableUrl, Double.MAX_VALUE, 0L);
	}

	public DataListObject(String description, double transactionAmount) {
		// Title and drawable URL become empty strings and the date becomes 0.
		this(description, "", "", transactionAmount, 0L);
	}

	/**
	 * transactionIds and the month totals stay unset here, so getTransactionId returns null for
	 * these rows.
	 */
	public DataListObject(String title, String description, String drawableUrl, double transactionAmount, long transactionDate){
		this.drawableUrl = drawableUrl;
		this.title = title;
		this.description = description;
		this.transactionAmount = transactionAmount;
		this.transactionDate = transactionDate;
		Log.d("DLO", "Init. URL: " + drawableUrl + " title: " + title + " desc: " + description + " tx amt: " + transactionAmount + " tx date: " + transactionDate);
	}

	/**
	 * Wraps the single id in a one-element list and keeps the type in description, which
	 * getSummary reads back.
	 */
	public DataListObject(String alertMessage, long transactionDate, long transactionId, String type){
		this.title = alertMessage;
		this.transactionDate = transactionDate;
		this.transactionIds = new ArrayList<>(1);
		transactionIds.add(transactionId);
		this.description = type;
	}

	public String getDrawableUrl() {
		return drawableUrl;
	}

	public double getLastMonth() {
		return lastMonth;
	}

	public double getThisMonth() {
		return thisMonth;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show in this object.
	 */
	public ArrayList<Long> getTransactionId() {
		return transactionIds;
	}

	public String getAlertString(){
		return getTitle();
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return description;
	}

	public double getTransactionAmount() {
		return transactionAmount;
	}

	public long getTransactionDate() {
		return transactionDate;
	}

	/**
	 * Always 0; no field backs it.
	 */
	public long getSpendMonitorId() {
		return 0;
	}

	@Override
	public String toString(){
		return title + " " + description + " " + drawableUrl + " " + transactionAmount + " " + transactionDate;
	}

}
