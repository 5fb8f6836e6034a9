/*
 * Holds a number and three strings, informant, Languages and timbre, with a getter and setter for
 * each.
 */
package com.belrivia.bean;

public class Semantics {
	
	private int number;
	private String informant;
	private String Languages;
	private String timbre;

	/**
	 * Only number goes through its setter; the strings are assigned directly, and no argument is
	 * checked.
	 */
	public Semantics(int number,String informant, String Languages, String timbre){
		setNumber(number);
		this.informant = informant;
		this.Languages = Languages;
		this.timbre = timbre;
		
	}

	public String getInformant() {
		return informant;
	}

	public void setInformant(String informant) {
		this.informant = informant;
	}

	public String getLanguages() {
		return Languages;
	}

	public void setLanguages(String languages) {
		// The parameter is lowercase, so the bare name here is the field.
		Languages = languages;
	}

	public String getTimbre() {
		return timbre;
	}

	public void setTimbre(String timbre) {
		this.timbre = timbre;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
