/*
 * Serializable note record with dates, title and body text, cover type, flags, coordinates, tags,
 * and one optional Attachment slot per attachment kind. The copy constructor duplicates strings
 * and attachments, and getThumbnail reads the thumb of the slot that matches an AttachmentType.
 */
package net.braremex.flavacover.types;

import java.io.Serializable;

import net.braremex.flavacover.AppEnv;

public class FlavaNote implements Serializable {
	/**
	 * Kept fixed so that serialized notes stay readable by this class.
	 */
	private static final long serialVersionUID = -4791336541725374185L;

	private static final int DEFAULT_ANIMATION_TYPE = 0;

	// 노트 공통
	public int idx = -1;
	public String pid;

	public long created_date;
	public long modified_date;
	public String title; // 타이틀
	public String contents; // 본문
	public String contents_ext;
	/**
	 * New notes start as TEXT, and a copy takes the source's value.
	 */
	public NoteType cover_type = NoteType.TEXT;
	public long flags;
	public double user_latitude = AppEnv.DEFAULT_LOCATION_POINT;
	public double user_longitude = AppEnv.DEFAULT_LOCATION_POINT;
	public String text_tags;
	public long icon_tags; // 아이콘 태그
	public long attached_contents_flags;
	public Attachment photo;
	public Attachment video;
	public Attachment book;
	public Attachment movie;
	public Attachment music;
	public Attachment voice;
	public Attachment place;
	public Attachment weblink;

	/**
	 * Null gives a note with default values. A missing attachment stays null in the copy.
	 */
	public FlavaNote(FlavaNote copyFrom) {
		if (copyFrom == null) {
			return;
		}

		this.idx =  copyFrom.idx;
		this.cover_type =  copyFrom.cover_type;
		// pid is shared by reference, unlike the other strings, which are duplicated.
		this.pid =  copyFrom.pid == null ? null : copyFrom.pid;
		this.created_date = copyFrom.created_date;									// Date Added Date
		this.modified_date =  copyFrom.modified_date;							// Date Modified
		this.title = copyFrom.title == null ? null : new String(copyFrom.title);	// Title
		this.contents = copyFrom.contents == null ? null : new String(copyFrom.contents);
		this.contents_ext = copyFrom.contents_ext == null ? null : new String(copyFrom.contents_ext);
		this.user_latitude = copyFrom.user_latitude;
		this.user_longitude = copyFrom.user_longitude;
		this.flags = copyFrom.flags;
		this.icon_tags = copyFrom.icon_tags;
		this.text_tags = copyFrom.text_tags == null ? null : new String(copyFrom.text_tags);
		this.attached_contents_flags = copyFrom.attached_contents_flags;

		// Attachments are copied with Attachment's copy constructor, so editing a copy's
		// attachment fields leaves the source untouched.
		this.photo = copyFrom.photo == null ? null : new Attachment(copyFrom.photo);
		this.video = copyFrom.video == null ? null : new Attachment(copyFrom.video);
		this.book = copyFrom.book == null ? null : new Attachment(copyFrom.book);
		this.movie = copyFrom.movie == null ? null : new Attachment(copyFrom.movie);
		this.music = copyFrom.music == null ? null : new Attachment(copyFrom.music);
		this.voice = copyFrom.voice == null ? null : new Attachment(copyFrom.voice);
		this.place = copyFrom.place == null ? null : new Attachment(copyFrom.place);
		this.weblink = copyFrom.weblink == null ? null : new Attachment(copyFrom.weblink);
	}

	/**
	 * Not copied by the copy constructor. Field initialisers run before the constructor body, so a
	 * copy always starts at DEFAULT_ANIMATION_TYPE.
	 */
	private int animationType = DEFAULT_ANIMATION_TYPE;

	public FlavaNote() { }

	public int getAnimationType() {
		return animationType;
	}

	/**
	 * Requires the slot for the given type to be non-null, otherwise it throws
	 * NullPointerException. PHOTO, PLACE, EMOTICON and TAG always return null.
	 */
	public String getThumbnail(AttachmentType type) {
		String thumbnail = null;
		if (type == AttachmentType.BOOK) {
			thumbnail = this.book.thumb;
		} else if (type == AttachmentType.MOVIE) {
			thumbnail = this.movie.thumb;
		} else if (type == AttachmentType.MUSIC) {
			thumbnail = this.music.thumb;
		} else if (type == AttachmentType.VOICE) {
			thumbnail = this.voice.thumb;
		} else if (type == AttachmentType.WEBLINK) {
			thumbnail = this.weblink.thumb;
		} else if (type == AttachmentType.VIDEO) {
			thumbnail = this.video.thumb;
		}
		return thumbnail;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}
}
