/*
 * Serializable bean for one place subtype: an id, a label and a flag marking it as the main
 * subtype.
 */
package com.brivito.model;

import java.io.Serializable;

public class Place_subtypes implements Serializable {

  private static final long serialVersionUID = 4988170926797273979L;
  
  private boolean main_subtype;
  private String subtype_id;
  private String subtype_label;
  
 
  
  /**
   * A plain get prefix on a boolean still maps to the JSON property main_subtype; the value is
   * false when the JSON does not set it.
   */
  public boolean getMain_subtype() {
    return main_subtype;
  }
  public void setMain_subtype(boolean main_subtype) {
    this.main_subtype = main_subtype;
  }
  public String getSubtype_id() {
    return subtype_id;
  }
  public void setSubtype_id(String subtype_id) {
    this.subtype_id = subtype_id;
  }
  public String getSubtype_label() {
    return subtype_label;
  }
  public void setSubtype_label(String subtype_label) {
    this.subtype_label = subtype_label;
  }


  
}
