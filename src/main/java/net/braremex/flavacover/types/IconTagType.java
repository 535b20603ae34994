/*
 * Maps each bit of a 64-bit long mask to one enum constant that carries a category code ("c0",
 * "c1" or "c2"), an optional tag string and four icon ints, all -1 in this table. fromFlags scans
 * values() and keeps every constant whose bit is set in the mask, fromFlagsToTags turns that list
 * into tag strings, and fromTag finds a constant by its tag. getWeatherIconTag builds on fromTag
 * and isContainFlag to pick one weather tag by fixed priority. The setters change fields on shared
 * enum singletons, so a change is seen by every caller and alters what the lookups match.
 */
package net.braremex.flavacover.types;

import java.util.ArrayList;

public enum IconTagType {

	// order by Category, flag
	TAG01			(0x1,				"c0", "SUNNY",	-1, -1, -1, -1),
	TAG02			(0x1 << 1,			"c0", "CLOUDY", -1, -1, -1, -1),
	TAG03			(0x1 << 2,			"c0", "RAINY",	-1, -1, -1, -1),
	TAG04			(0x1 << 3,			"c0", "SNOWY",	-1, -1, -1, -1),
	TAG05			(0x1 << 4,			"c0", "STORMY", -1, -1, -1, -1),
	/**
	 * Slots with a null tag are never found by fromTag, and fromFlagsToTags adds null for them.
	 */
	TAG06			(0x1 << 5,			"c0", null,		-1, -1, -1, -1),
	TAG07			(0x1 << 6,			"c0", null,		-1, -1, -1, -1),
	TAG08			(0x1 << 7,			"c0", null,		-1, -1, -1, -1),
	TAG09			(0x1 << 8,			"c0", null,		-1, -1, -1, -1),
	TAG10			(0x1 << 9,			"c0", null,		-1, -1, -1, -1),
	
	TAG11			(0x1 << 10,			"c1", "GOOD", -1, -1, -1, -1),
	TAG12			(0x1 << 11,			"c1", "NORMAL", -1, -1, -1, -1),
	TAG13			(0x1 << 12,			"c1", "SURPRISE", -1, -1, -1, -1),
	TAG14			(0x1 << 13,			"c1", "SAD", -1, -1, -1, -1),
	TAG15			(0x1 << 14,			"c1", "ANGRY", -1, -1, -1, -1),
	TAG16			(0x1 << 15,			"c1", null, -1, -1, -1, -1),
	TAG17			(0x1 << 16,			"c1", null, -1, -1, -1, -1),
	TAG18			(0x1 << 17,			"c1", null, -1, -1, -1, -1),
	TAG19			(0x1 << 18,			"c1", null, -1, -1, -1, -1),
	TAG20			(0x1 << 19,			"c1", null, -1, -1, -1, -1),
	TAG21			(0x1 << 20,			"c1", null, -1, -1, -1, -1),
	TAG22			(0x1 << 21,			"c1", null, -1, -1, -1, -1),
	TAG23			(0x1 << 22,			"c1", null, -1, -1, -1, -1),
	TAG24			(0x1 << 23,			"c1", null, -1, -1, -1, -1),
	TAG25			(0x1 << 24,			"c1", null, -1, -1, -1, -1),
	
	TAG26			(0x1 << 25,			"c2", "HEART", -1, -1, -1, -1),
	TAG27			(0x1 << 26,			"c2", "STAR", -1, -1, -1, -1),
	TAG28			(0x1 << 27,			"c2", "SPOON", -1, -1, -1, -1),
	TAG29			(0x1 << 28,			"c2", "TEA", -1, -1, -1, -1),
	TAG30			(0x1 << 29,			"c2", "INFO", -1, -1, -1, -1),
	TAG31			(0x1 << 30,			"c2", "BABY", -1, -1, -1, -1),
	/**
	 * From bit 31 up the literal must be long: int 0x1 << 31 is Integer.MIN_VALUE, which widens to
	 * a long with bits 31 through 63 all set.
	 */
	TAG32			(0x1L << 31,		"c2", "PLAY", -1, -1, -1, -1),
	TAG33			(0x1L << 32,		"c2", "AIRPLANE", -1, -1, -1, -1),
	TAG34			(0x1L << 33,		"c2", "HANGER", -1, -1, -1, -1),
	TAG35			(0x1L << 34,		"c2", "HOSPITAL", -1, -1, -1, -1),
	TAG36			(0x1L << 35,		"c2", "CART", -1, -1, -1, -1),
	TAG37			(0x1L << 36,		"c2", "PET", -1, -1, -1, -1),
	TAG38			(0x1L << 37,		"c2", "WORK", -1, -1, -1, -1),
	TAG39			(0x1L << 38,		"c2", "HEALTH", -1, -1, -1, -1),
	TAG40			(0x1L << 39,		"c2", "COOK", -1, -1, -1, -1),
	TAG41			(0x1L << 40,		"c2", "FASHION", -1, -1, -1, -1),
	TAG42			(0x1L << 41,		"c2", "HOME", -1, -1, -1, -1),
	TAG43			(0x1L << 42,		"c2", "CAR", -1, -1, -1, -1),
	TAG44			(0x1L << 43,		"c2", null, -1, -1, -1, -1),
	TAG45			(0x1L << 44,		"c2", null, -1, -1, -1, -1),
	TAG46			(0x1L << 45,		"c2", null, -1, -1, -1, -1),
	TAG47			(0x1L << 46,		"c2", null, -1, -1, -1, -1),
	TAG48			(0x1L << 47,		"c2", null, -1, -1, -1, -1),
	TAG49			(0x1L << 48,		"c2", null, -1, -1, -1, -1),
	TAG50			(0x1L << 49,		"c2", null, -1, -1, -1, -1),
	TAG51			(0x1L << 50,		"c2", null, -1, -1, -1, -1),
	TAG52			(0x1L << 51,		"c2", null, -1, -1, -1, -1),
	TAG53			(0x1L << 52,		"c2", null, -1, -1, -1, -1),
	TAG54			(0x1L << 53,		"c2", null, -1, -1, -1, -1),
	TAG55			(0x1L << 54,		"c2", null, -1, -1, -1, -1),
	TAG56			(0x1L << 55,		"c2", null, -1, -1, -1, -1),
	TAG57			(0x1L << 56,		"c2", null, -1, -1, -1, -1),
	TAG58			(0x1L << 57,		"c2", null, -1, -1, -1, -1),
	TAG59			(0x1L << 58,		"c2", null, -1, -1, -1, -1),
	TAG60			(0x1L << 59,		"c2", null, -1, -1, -1, -1),
	TAG61			(0x1L << 60,		"c2", null, -1, -1, -1, -1),
	TAG62			(0x1L << 61,		"c2", null, -1, -1, -1, -1),
	TAG63			(0x1L << 62,		"c2", null, -1, -1, -1, -1),
	TAG64			(0x1L << 63,		"c2", null, -1, -1, -1, -1);

	// category index start index [c0]~~~[]~~~[]
	public static final int C0_INDEX = 0;
	/**
	 * Ordinal of the first constant in each category: TAG11 is ordinal 10 and TAG26 is ordinal 25.
	 */
	public static final int C1_INDEX = 10;
	public static final int C2_INDEX = 25;
	
	/**
	 * Fields are mutable and package-visible, so code in this package and the setters below can
	 * rewrite a constant for the whole program.
	 */
	long flag;
	String category;
	String tag;
	
	int icon;
	int darkIcon;
	int selectedIcon;
	int timelineIndicatorIcon;
	
	private IconTagType(long flag, String category, String tag, int icon, int darkIcon,
			int selectIcon, int timelineIndicatorIcon) {
		this.flag = flag;
		this.category = category;
		this.tag = tag;
		this.icon = icon;
		this.darkIcon = darkIcon;
		this.selectedIcon = selectIcon;
		this.timelineIndicatorIcon = timelineIndicatorIcon;
	}
	
	public long getFlag() {
		return flag;
	}

	public String getCategory() {
		return category;
	}

	public String getTag() {
		return tag;
	}

	public int getIcon() {
		return icon;
	}

	public int getDarkIcon() {
		return darkIcon;
	}

	public int getSelectedIcon() {
		return selectedIcon;
	}
	
	public int getTimelineIndicatorIcon() {
		return this.timelineIndicatorIcon;
	}

	/**
	 * Changing the flag changes which masks fromFlags and isContainFlag match for this constant.
	 */
	public void setType(long flag) {
		this.flag = flag;
	}

	public void setCategory(String categori) {
		this.category = categori;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setDarkIcon(int darkIcon) {
		this.darkIcon = darkIcon;
	}

	public void setSelectedIcon(int selectIcon) {
		this.selectedIcon = selectIcon;
	}

	/**
	 * Keeps each constant whose own flag bits are all present in the mask, in declaration order,
	 * which is bit order. Example: flags 0x5 sets bits 0 and 2 and yields [TAG01, TAG03]. A mask
	 * of 0 gives an empty list.
	 */
	public static ArrayList<IconTagType> fromFlags(long flags) {
		ArrayList<IconTagType> result = new ArrayList<IconTagType>();
		for(IconTagType type : IconTagType.values()) {
			if((type.getFlag()&flags) == type.getFlag())
				result.add(type);
		}
		return result;
	}

	/**
	 * The list can hold nulls. Example: 1L << 5 matches only TAG06, giving [null].
	 */
	public static ArrayList<String> fromFlagsToTags(long flags) {
		ArrayList<String> result = new ArrayList<String>();
		for(IconTagType type : IconTagType.fromFlags(flags)) {
			result.add(type.getTag());
		}
		return result;
	}

	/**
	 * Linear scan that skips null tags; a null or unknown argument finds nothing and returns null.
	 */
	public static IconTagType fromTag(String tag) {
		for(IconTagType type : IconTagType.values()) {
			if(type.getTag() != null && type.getTag().equals(tag)) {
				return type;
			}
		}
		return null;
	}
	
	/**
	 * Checks bits in the priority SUNNY, CLOUDY, RAINY, SNOWY, STORMY and returns the first one
	 * present. Example: 0x6 has bits 1 (CLOUDY) and 2 (RAINY), so CLOUDY wins. It returns null
	 * when none of bits 0–4 is set.
	 */
	public static IconTagType getWeatherIconTag(long flags) {
		return
				isContainFlag(flags, IconTagType.fromTag("SUNNY")) ? IconTagType.fromTag("SUNNY") : 
				isContainFlag(flags, IconTagType.fromTag("CLOUDY")) ? IconTagType.fromTag("CLOUDY") : 
				isContainFlag(flags, IconTagType.fromTag("RAINY")) ? IconTagType.fromTag("RAINY") :
				isContainFlag(flags, IconTagType.fromTag("SNOWY")) ? IconTagType.fromTag("SNOWY") :
				isContainFlag(flags, IconTagType.fromTag("STORMY")) ? IconTagType.fromTag("STORMY") : null;
	}
	
	/**
	 * True when every bit of the target's flag is set in original; a null target throws
	 * NullPointerException on getFlag.
	 */
	public static boolean isContainFlag(long original, IconTagType targetFlags) {
		return ((targetFlags.getFlag()&original) == targetFlags.getFlag()) ? true : false;
	}
	
	/**
	 * String constants that equal the category codes and the non-null tags in the table above, so
	 * fromTag(IconTag.SUNNY) returns TAG01.
	 */
	public class IconTag {
		public static final String CATEGORY_WEATHER = "c0";
		public static final String SUNNY = "SUNNY";
		public static final String CLOUDY = "CLOUDY";
		public static final String RAINY = "RAINY";
		public static final String SNOWY = "SNOWY";
		public static final String STORMY = "STORMY";
		
		public static final String CATEGORY_EMOTION = "c1";
		public static final String GOOD = "GOOD";
		public static final String NORMAL = "NORMAL";
		public static final String SURPRISE = "SURPRISE";
		public static final String SAD = "SAD";
		public static final String ANGRY = "ANGRY";
		
		public static final String CATEGORY_ICON = "c2";
		public static final String HEART = "HEART";
		public static final String STAR = "STAR";
		public static final String SPOON = "SPOON";
		public static final String TEA = "TEA";
		public static final String INFO = "INFO";
		public static final String BABY = "BABY";
		public static final String PLAY = "PLAY";
		public static final String AIRPLANE = "AIRPLANE";
		public static final String HANGER = "HANGER";
		public static final String HOSPITAL = "HOSPITAL";
		public static final String CART = "CART";
		public static final String PET = "PET";
		public static final String WORK = "WORK";
		public static final String HEALTH = "HEALTH";
		public static final String COOK = "COOK";
		public static final String FASHION = "FASHION";
		public static final String HOME = "HOME";
		public static final String CAR = "CAR";
	}

}
