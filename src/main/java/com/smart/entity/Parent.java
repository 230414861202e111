/*
 * Plain holder for an exhibit group's name and type; both stay null until their setters are
 * called.
 */
package com.smart.entity;

/**
 * 展品分组：名称和分组类型
 */
public class Parent {
	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
