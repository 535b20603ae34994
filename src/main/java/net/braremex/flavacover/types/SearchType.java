/*
 * Three search kinds with values 0–2; findByValue maps a value back and returns null for any other
 * number.
 */
package net.braremex.flavacover.types;

public enum SearchType {
	
	MUSIC(0), BOOK(1), MOVIE(2);
	
	private final int value;
	private SearchType(int value) {
		this.value = value;
	}
	
	public static SearchType findByValue(int value) {
		switch (value) {
		case 0:
			return MUSIC;
		case 1:
			return BOOK;
		case 2:
			return MOVIE;
		}
		return null;
	}
	
	public int getValue() { return value; }
}
