package com.brivito.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Element type of Search.current_sort. Search tells Jackson to ignore that list, so nothing fills
 * it and nothing reads it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Current_sort implements Serializable {

	private static final long serialVersionUID = 2010606238641229747L;

}
