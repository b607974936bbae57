/*
 * Mutable holder with public fields for a label, a type, a value and an icon id.
 */
package com.brivito.model;

import java.io.Serializable;

public class ZSimpleBean implements Serializable{

	public int drawableIcon;
	public String label;
	public String type;
	public String value;
	public ZSimpleBean(){
		
	}
	
	/**
	 * Arguments come in the order label, type, value, icon; toString returns only the label.
	 */
	public ZSimpleBean(String lab, String type,String val, int drawable){
		this.label = lab;
		this.type = type;
		this.value= val;
		this.drawableIcon = drawable;
	}

	@Override
	public String toString() {
		return this.label;
	}

	
}
