/*
 * Holds the names used for the app database: file name, version, sort clauses, table names, and
 * one enum per table listing its column names. Each enum's getSchemaWithTableAlias prefixes a
 * column with its table name and a dot.
 */
package net.braremex.flavacover.types;

public class DBMeta {
	public static final String DEFAULT_SORT_ORDER = "created_date DESC";									// 시간순 정렬 쿼리
	public static final String REVERSE_SORT_ORDER = "created_date ASC";                                     // 시간순 역순 정렬
	public static final String ASC = "ASC";                                                                 // Ascending과 Descending 구분
	public static final String DESC = "DESC";

	public static final String DATABASE_FILE = "flava.db";
	public static final int DATABASE_VERSION = 1;

	public static final String TABLE_NOTE = "notes";
	public static final String TABLE_LOCATION_META = "location_meta";
	public static final String TABLE_SYNC_META = "sync_meta";
	public static final String TABLE_SYNC_STATE = "sync_state";

	public static enum NoteMetaSchema {
		IDX("idx"),
		PID("pid"),
		CREATED_DATE("created_date"),
		/**
		 * The enum name differs from its column: UPDATED_DATE is stored as modified_date.
		 */
		UPDATED_DATE("modified_date"),
		CONTENTS("contents"),
		TEXT_TAGS("text_tags"),
		LOCATION_META("location_meta"),
		PHOTO_THUMB("photo_thumb"),
		ATTACHED_CONTENTS_FLAGS("attached_contents_flags"),
		FLAGS("flags"),
		ICON_TAGS("icon_tags"),
		TITLE("title");

		public String schema;

		NoteMetaSchema(String schema) {
			this.schema = schema;
		}

		/**
		 * Example: TITLE gives "notes.title".
		 */
		public String getSchemaWithTableAlias() {
			return TABLE_NOTE + "." + this.schema;
		}
	}

	/**
	 * Columns hold sine and cosine values of user and place coordinates, plus two radian columns.
	 */
	public static enum LocationMetaSchema {
		IDX("idx"),
		USER_LATITUDE_COS("user_latitude_cos"),
		USER_LATITUDE_SIN("user_latitude_sin"),
		USER_LONGITUDE_COS("user_longitude_cos"),
		USER_LONGITUDE_SIN("user_longitude_sin"),
		PLACE_LATITUDE_COS("place_latitude_cos"),
		PLACE_LATITUDE_SIN("place_latitude_sin"),
		PLACE_LONGITUDE_COS("place_longitude_cos"),
		PLACE_LONGITUDE_SIN("place_longitude_sin"),
		USER_RADIAN("user_radian"),
		PLACE_RADIAN("place_radian");

		public String schema;

		LocationMetaSchema(String schema) {
			this.schema = schema;
		}

		public String getSchemaWithTableAlias() {
			return TABLE_LOCATION_META + "." + this.schema;
		}
	}

	public static enum SyncMetaSchema {
		IDX("idx"),
	    /**
	     * The constant is spelled CLINET_IDX while its column is client_idx; code must use the
	     * constant as spelled.
	     */
	    CLINET_IDX("client_idx"),
		SERVER_PID("server_pid"),
		STATUS("status"),
		MODIFIED_DATE("modified_date");

		public String schema;
		SyncMetaSchema(String schema) {
			this.schema = schema;
		}

		public String getSchemaWithTableAlias() {
			return TABLE_SYNC_META + "." + this.schema;
		}
	}

	/**
	 * Example: LAST_SYNC_TIME.getSchemaWithTableAlias() gives "sync_state.last_sync_time".
	 */
	public static enum SyncStateSchema {
		USER_ID("userid"),
		LAST_UPDATE_CNT("last_update_cnt"),
		LAST_SYNC_TIME("last_sync_time");

		public String schema;
		SyncStateSchema(String schema) {
			this.schema = schema;
		}

		public String getSchemaWithTableAlias() {
			return TABLE_SYNC_STATE + "." + this.schema;
		}
	}
}
