/*
 * Plain mutable holder mapping one row of the local city and category table to six fields, each
 * read and written through a getter and setter with no validation, so callers own the meaning of
 * type and status.
 */
package com.gartelor.model;

/**
 * A row of the local city and category table: type 1 categories, type 2 regions.
 */
public class CatidInfo {

	private int id;
	private String name;
	private int pid;
	private int type;
	private int status;
	private String letter;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}
