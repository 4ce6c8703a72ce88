/*
 * Pairs a date label and its Date with a long value and an int color, in public mutable fields.
 */
package com.dalsafen.social_fever.model;

import java.util.Date;

public class GraphData {

	public String date;
	public int color;
	public long value;
	public Date lDate;

	public GraphData(String date, long value, int color, Date realDate) {
		this.date = date;
		this.color = color;
		this.value = value;
		this.lDate = realDate;
	}
}
