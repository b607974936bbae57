/*
 * Serializable bean for a search's metadata: paging values, the keyword, the current subtype
 * label, a location and result counts. Jackson ignores its filter and sort lists, so those hold
 * only what code sets.
 */
package com.brivito.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Both listed properties are skipped when reading and when writing, so getFilters and
 * getCurrent_sort return null unless set in code.
 */
@JsonIgnoreProperties({"filters", "current_sort" })
public class Search  implements Serializable{

	private static final long serialVersionUID = -3078191935130537677L;
	// Typed Number with no default, unlike total_results below: a missing current_results reads as
	// null, while a missing total reads as 0.
	private Number current_results;
  private String current_subtype_label;
	// Limit and offset are kept as strings and must be parsed before any paging arithmetic, such
	// as offset plus limit for the next page.
	private String current_limit;
	private String current_offset;
	private String keyword;
	private List<Current_sort> current_sort;
	private Location location;
	private List<Filters> filters;
	// Defaults to 0 so callers get a number even when the response omits it; calling
	// setTotal_results(null) can still make it null.
	private Integer total_results = 0;

	public String getCurrent_limit() {
		return current_limit;
	}

	public void setCurrent_limit(String current_limit) {
		this.current_limit = current_limit;
	}

	public String getCurrent_offset() {
		return current_offset;
	}

	public void setCurrent_offset(String current_offset) {
		this.current_offset = current_offset;
	}

	public Number getCurrent_results() {
		return current_results;
	}

	public void setCurrent_results(Number current_results) {
		this.current_results = current_results;
	}

	public List<Current_sort> getCurrent_sort() {
		return current_sort;
	}

	public void setCurrent_sort(List<Current_sort> current_sort) {
		this.current_sort = current_sort;
	}

	public List<Filters> getFilters() {
		return filters;
	}

	public void setFilters(List<Filters> filters) {
		this.filters = filters;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Integer getTotal_results() {
		return total_results;
	}

	public void setTotal_results(Integer total_results) {
		this.total_results = total_results;
	}

  public String getCurrent_subtype_label() {
    return current_subtype_label;
  }

  public void setCurrent_subtype_label(String current_subtype_label) {
    this.current_subtype_label = current_subtype_label;
  }

  public String getKeyword() {
    return keyword;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

}
