/*
 * Param whose place id is set at construction; its accessors act like the inherited ones.
 */
package com.brivito.traking.model;

public class ParamPlaceId extends Param
{
  public ParamPlaceId(Integer p_id)
  {
    place_id = p_id;
  }

	public Integer getPlace_id()
  {
	  return place_id;
  }

	public void setPlace_id(Integer place_id)
  {
	  this.place_id = place_id;
  }
	
	

}
