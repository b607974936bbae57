package com.brivito.model;

import com.brivito.util.Closed_PeriodDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

/**
 * Jackson builds this type through Closed_PeriodDeserializer, which keeps days as its JSON text.
 * With no no-arg constructor, the three-argument one is the only way to create it.
 */
@JsonDeserialize(using = Closed_PeriodDeserializer.class)
public class Closed_period implements Serializable {

	private static final long serialVersionUID = 7854773648670257156L;
	private String comment;
	private String days;
	private String label;

	public Closed_period(String comment, String days, String label) {
		super();
		this.comment = comment;
		this.days = days;
		this.label = label;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return "Closed_period [comment=" + comment + ", days=" + days + ", label=" + label + "]";
	}
}
