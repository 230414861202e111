/*
 * Plain holder for one exhibit inside a group: its name, number, group type and folder path, each
 * a string that stays null until set and is read back without checks.
 */
package com.smart.entity;

/**
 * 分组中的展品：名称、编号、分组类型和目录
 */
public class Chindren {
	private String name;
	private String autonum;
	private String type;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAutonum() {
		return autonum;
	}

	public void setAutonum(String autonum) {
		this.autonum = autonum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
