/*
 * Serializable bean for a nearby point: a name, a lines string, a numeric id and distance, and the
 * wgslon and wgslat coordinates.
 */
package com.brivito.model;

import java.io.Serializable;

public class Points implements Serializable {

  private static final long serialVersionUID = 1402991036454605861L;

  /**
   * The numeric fields are typed Number, so the concrete class depends on the input; read them
   * with intValue() or doubleValue() and not with a cast.
   */
  private Number dist;

  private Number id;

  private String lines;
  
  private String name;
  
  private Number wgslon;
  
  private Number wgslat;

  public Number getDist() {
    return dist;
  }

  public void setDist(Number dist) {
    this.dist = dist;
  }

  public Number getId() {
    return id;
  }

  public void setId(Number id) {
    this.id = id;
  }

  public String getLines() {
    return lines;
  }

  public void setLines(String lines) {
    this.lines = lines;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Number getWgslat() {
    return wgslat;
  }

  public void setWgslat(Number wgslat) {
    this.wgslat = wgslat;
  }

  public Number getWgslon() {
    return wgslon;
  }

  public void setWgslon(Number wgslon) {
    this.wgslon = wgslon;
  }

}
