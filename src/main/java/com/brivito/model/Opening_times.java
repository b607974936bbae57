/*
 * Holds one opening slot as three strings: days, a begin hour and an end hour. Jackson reads it
 * through Opening_timeDeserializer instead of its default bean mapping. With no no-arg
 * constructor, every instance comes from the three-argument constructor.
 */
package com.brivito.model;

import com.brivito.util.Opening_timeDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

/**
 * Routes Jackson deserialization of this type to the custom deserializer, so JSON field names here
 * need not match the field names.
 */
@JsonDeserialize(using = Opening_timeDeserializer.class)
public class Opening_times implements Serializable {

  private static final long serialVersionUID = -4150143457328802692L;
  private String days;
  private String hour_begin;
  private String hour_end;
  
  /**
   * The only constructor; Java adds no default one when a constructor is declared, so callers must
   * pass all three values, and any of them may be null.
   */
  public Opening_times(String days, String hour_begin, String hour_end) {
    super();
    this.days = days;
    this.hour_begin = hour_begin;
    this.hour_end = hour_end;
  }

  public String getDays() {
    return days;
  }

  public void setDays(String days) {
    this.days = days;
  }

  public String getHour_begin() {
    return hour_begin;
  }

  public void setHour_begin(String hour_begin) {
    this.hour_begin = hour_begin;
  }

  public String getHour_end() {
    return hour_end;
  }

  public void setHour_end(String hour_end) {
    this.hour_end = hour_end;
  }

  @Override
  public String toString() {
    return "Opening_times [days=" + days + ", hour_begin=" + hour_begin + ", hour_end=" + hour_end + "]";
  }
}
