/*
 * Enumerates attachment kinds, each with a bit flag, a sort order, a text tag, an optional
 * SearchType and several resource and sample ids. fromFlagsToTags and isContainFlag read a
 * combined long of flags, while fromTag and getAttachmentType map tags and NoteType values to a
 * constant. The getRandom methods pick one entry from a constant's id arrays. Each enum constant
 * exists once for the whole process, so the setters change state that every caller shares.
 */
package net.braremex.flavacover.types;

import java.util.ArrayList;
import java.util.Random;

public enum AttachmentType {
	/**
	 * For the first eight constants, order equals the shift of the flag bit. For example, MOVIE is
	 * 1 << 5 with order 5, so declaration order differs from order.
	 */
	PHOTO(1 << 0, 0, "PHOTO", null, new int[]{ -1 }, new int[]{ -1 }, -1, -1, -1, -1, -1, -1),
	VIDEO(1 << 1, 1, "VIDEO", null, new int[]{ -1 }, new int[]{-1}, -1, -1, -1, -1, -1, -1),
	VOICE(1 << 3, 3, "VOICE", null, new int[]{ -1 }, new int[]{ -1 }, -1, -1, -1, -1, -1, -1),
	MUSIC(1 << 2, 2, "MUSIC", SearchType.MUSIC, new int[]{ -1 }, null,  -1, -1, -1, -1, -1, -1),
	MOVIE(1 << 5, 5, "MOVIE", SearchType.MOVIE, new int[]{ -1 }, null, -1, -1, -1, -1, -1, -1),
	BOOK(1 << 4, 4, "BOOK", SearchType.BOOK, new int[]{ -1 }, null,  -1, -1, -1, -1, -1, -1),
	PLACE(1 << 6, 6, "PLACE", null, new int[]{ -1 }, null,  -1, -1, -1, -1, -1, -1),
	WEBLINK(1 << 7, 7, "WEBLINK", null, new int[]{ -1 }, null, -1, -1, -1, -1, -1, -1),
	/**
	 * EMOTICON and TAG share flag 999 and order 99. Because 999 is not a single bit, isContainFlag
	 * reports them only when flags contains every bit of 999.
	 */
	EMOTICON(999, 99, "EMOTICON", null, null, null, -1, -1, -1, 0, -1, -1),
	TAG(999, 99, "TAG", null, null, null, -1, -1, -1, 0, -1, -1);

	/**
	 * randomTitles comes before randomContents here, so in each constant the first array is the
	 * titles.
	 */
	AttachmentType(long flag, int order, String tag, SearchType searchType, int[] randomTitles, int[] randomContents, int iconResourceId, int selectedIcon, int timelineDummy, int background, int timelineIndicatorIcon, int dummy) {
		this.flag = flag;
		this.order = order;
		this.searchType = searchType;
		this.tag = tag;
		this.iconResourceId = iconResourceId;
		this.selectedIcon = selectedIcon;
		this.timelineDummy = timelineDummy;
		this.background = background;
		this.timelineIndicatorIcon = timelineIndicatorIcon;
		this.randomTitles = randomTitles;
		this.randomContents = randomContents;
		this.dummy = dummy;
	}

	/**
	 * Tags come out in declaration order, not by flag value: flags 33 (1 << 0 | 1 << 5) gives
	 * [PHOTO, MOVIE].
	 */
	public static ArrayList<String> fromFlagsToTags(long flags) {
		ArrayList<String> tags = new ArrayList<String>();
		for (AttachmentType e : AttachmentType.values()) {
			if (isContainFlag(flags, e)) {
				tags.add(e.getTag());
			}
		}
		return tags;
	}

	/**
	 * The match is exact and case-sensitive. Unknown tags give null, and a null tag throws from
	 * isMatchWithTag.
	 */
	public static AttachmentType fromTag(String TAG) {
		for (AttachmentType e : AttachmentType.values()) {
			if (e.isMatchWithTag(TAG)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Any NoteType not listed here, and null, gives null.
	 */
	public static AttachmentType getAttachmentType(NoteType marker) {
		AttachmentType type = null;
		if (marker == NoteType.BOOK) {
			type = BOOK;
		} else if (marker == NoteType.MOVIE) {
			type = MOVIE;
		} else if (marker == NoteType.MUSIC) {
			type = MUSIC;
		} else if (marker == NoteType.PHOTO) {
			type = PHOTO;
		} else if (marker == NoteType.VIDEO) {
			type = VIDEO;
		} else if (marker == NoteType.WEBLINK) {
			type = WEBLINK;
		} else if (marker == NoteType.VOICE) {
			type = VOICE;
		} else if (marker == NoteType.PLACE) {
			type = PLACE;
		}
		return type;
	}

	/**
	 * True only if every bit of the type's flag is set in flags; extra bits are ignored.
	 */
	public static boolean isContainFlag(long flags, AttachmentType type) {
		return (type.getFlag() & flags) == type.getFlag();
	}

	public int getBackground() {
		return background;
	}

	public int getDummy() {
		return dummy;
	}

	public long getFlag() {
		return flag;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	/**
	 * Returns -1 when the array is null, the sole entry when there is one, and otherwise a
	 * uniformly random entry.
	 */
	public int getRandomContents() {
		if (randomContents != null) {
			if (randomContents.length == 1) {
				return randomContents[0];
			}
			Random rand = new Random();
			int randIdx = rand.nextInt(randomContents.length);
			return randomContents[randIdx];
		}
		return -1;
	}

	public int getRandomTitle() {
		if (randomTitles != null) {
			if (randomTitles.length == 1) {
				return randomTitles[0];
			}
			Random rand = new Random();
			int randIdx = rand.nextInt(randomTitles.length);
			return randomTitles[randIdx];
		}
		return -1;
	}

	public SearchType getSearchType() {
		return searchType;
	}

	public int getSelectedIcon() {
		return selectedIcon;
	}

	public String getTag() {
		return tag;
	}

	public int getTimelineDummy() {
		return timelineDummy;
	}

	public int getTimelineIndicatorIcon() {
		return timelineIndicatorIcon;
	}

	public boolean isMatchWithTag(String TAG) {
		if (TAG.equals(this.tag)) {
			return true;
		}
		return false;
	}

	/**
	 * Mutates the shared constant, so every later caller sees the new value.
	 */
	public void setBackground(int background) {
		this.background = background;
	}

	public void setDummy(int dummy) {
		this.dummy = dummy;
	}

	public void setSelectedIcon(int selectedIcon) {
		this.selectedIcon = selectedIcon;
	}

	@Override
	public String toString() {
		return this.tag;
	}

	public int order;

	/**
	 * The constructor overwrites the -1 initialisers for every constant.
	 */
	long flag;
	SearchType searchType;
	String tag;
	int iconResourceId = -1;
	int selectedIcon = -1;
	int background = -1;
	int[] randomContents;
	int[] randomTitles;
	int timelineDummy = -1;
	int dummy = -1;
	int timelineIndicatorIcon = -1;
}
