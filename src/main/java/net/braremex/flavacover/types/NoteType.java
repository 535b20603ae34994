/*
 * Lists note kinds, each with an int code and an icon id (all -1), and maps both an int code and
 * an AttachmentType to a kind. Both mappings fall back to TEXT when nothing matches.
 */
package net.braremex.flavacover.types;

public enum NoteType {
    /**
     * Codes do not follow declaration order: VOICE is 4 and MUSIC is 3, and MOVIE is 6 and BOOK is
     * 5. So ordinal() differs from getFlag() for these.
     */
    TEXT("TEXT", 0, -1),
    PHOTO("PHOTO", 1, -1),
    VIDEO("VIDEO", 2, -1),
    VOICE("VOICE", 4, -1),
    MUSIC("MUSIC", 3, -1),
    MOVIE("MOVIE", 6, -1),
    BOOK("BOOK", 5, -1),
    PLACE("PLACE", 7, -1),
    WEBLINK("WEBLINK", 8, -1);

    int flag;
    int icon;
    String name;

    private NoteType(String str, int flag, int icon) {
        this.name = str;
        this.flag = flag;
        this.icon = icon;
    }

    /**
     * Covers codes 0–8, so getCoverType(t.getFlag()) returns t for every constant. Any other code,
     * such as 9 or -1, returns TEXT.
     */
    public static NoteType getCoverType(int flag) {
        switch (flag) {
            case 0:
                return TEXT;
            case 1:
                return PHOTO;
            case 2:
                return VIDEO;
            case 3:
                return MUSIC;
            case 4:
                return VOICE;
            case 5:
                return BOOK;
            case 6:
                return MOVIE;
            case 7:
                return PLACE;
            case 8:
                return WEBLINK;
            default:
                return TEXT;
        }
    }

    /**
     * Compares with ==, so a null or unlisted AttachmentType returns TEXT without throwing.
     */
    public static NoteType getCoverType(AttachmentType type) {
        return type == AttachmentType.PHOTO ? PHOTO :
                type == AttachmentType.VIDEO ? VIDEO :
                        type == AttachmentType.MUSIC ? MUSIC :
                                type == AttachmentType.VOICE ? VOICE :
                                        type == AttachmentType.BOOK ? BOOK :
                                                type == AttachmentType.MOVIE ? MOVIE :
                                                        type == AttachmentType.PLACE ? PLACE :
                                                                type == AttachmentType.WEBLINK ?
                                                                        WEBLINK : TEXT;
    }

    public int getFlag() {
        return this.flag;
    }

    public int getIcon() {
        return this.icon;
    }

    public String getName() {
        return this.name;
    }
}
