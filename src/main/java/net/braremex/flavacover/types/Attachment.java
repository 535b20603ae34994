/*
 * Serializable record for one item attached to a note. It holds a type plus optional text fields
 * for title, thumbnail, file, preview, coordinates, link and author. Constructors build an empty
 * record, a location record, a media record, or a copy of another record.
 */
package net.braremex.flavacover.types;

import java.io.Serializable;

public class Attachment implements Serializable {

	/**
	 * Kept fixed so that serialized Attachments stay readable by this class.
	 */
	private static final long serialVersionUID = 69140056768144573L;

	public AttachmentType type;

	public String title;
	public String thumb;
	public String thumb_size;
	public String info;
	public String file;
	public String preview;
	public String latitude;
	public String longitude;
	public String url;
	public String urltype;
	public String author;

	public Attachment() { }

	/**
	 * Each non-null string is duplicated with new String, while type and urltype are assigned
	 * directly. A null copyFrom throws NullPointerException.
	 */
	public Attachment(Attachment copyFrom) {
		this.type =        copyFrom.type;
		this.title =       copyFrom.title == null ? null : new String(copyFrom.title);
		this.thumb =       copyFrom.thumb == null ? null : new String(copyFrom.thumb);
		this.thumb_size =  copyFrom.thumb_size == null ? null : new String(copyFrom.thumb_size);
		this.info =        copyFrom.info == null ? null : new String(copyFrom.info);
		this.file =        copyFrom.file == null ? null : new String(copyFrom.file);
		this.preview =     copyFrom.preview == null ? null : new String(copyFrom.preview);
		this.latitude =    copyFrom.latitude == null ? null : new String(copyFrom.latitude);
		this.longitude =   copyFrom.longitude == null ? null : new String(copyFrom.longitude);
		this.url =         copyFrom.url == null ? null : new String(copyFrom.url);
		this.urltype =     copyFrom.urltype;
		this.author =      copyFrom.author == null ? null : new String(copyFrom.author);
	}

	/**
	 * Only type and the coordinate text are set; every other field stays null.
	 */
	public Attachment(AttachmentType type, String latitude, String longitude) {
		this.type = type;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Leaves thumb_size, file, the coordinates, url and urltype null.
	 */
	public Attachment(AttachmentType type, String title, String thumb, String author, String preview, String info) {
		this.type = type;
		this.title = title;
		this.thumb = thumb;
		this.author = author;
		this.preview = preview;
		this.info = info;
	}

	@Override
	public String toString() {
		return "Attachment [type=" + type + ", title=" + title + ", thumb="
				+ thumb + ", thumb_size=" + thumb_size + ", info=" + info
				+ ", file=" + file + ", preview=" + preview + ", latitude="
				+ latitude + ", longitude=" + longitude + ", url=" + url
				+ ", author=" + author + ", urltype=" + urltype + "]";
	}
}
