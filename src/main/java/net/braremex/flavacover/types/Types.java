/*
 * Groups several enums: launch actions, a two-value contents mode, event identifiers with one
 * parameter key, and gender. Only Gender stores data, an int code from 0 to 2 read by getType; the
 * others carry just their name and ordinal.
 */
package net.braremex.flavacover.types;

public class Types {
	
	public enum LaunchAction {
		
		LAUNCH_ACTION_FLAVA,
		LAUNCH_ACTION_PLACE,
		LAUNCH_ACTION_UNLOCK,
		LAUNCH_ACTION_VOICE,
		LAUNCH_ACTION_PHOTO,
		LAUNCH_ACTION_VIDEO,
		LAUNCH_ACTION_CALL,
		LAUNCH_ACTION_TEXT,
		LAUNCH_ACTION_NONE,
	}
	
	public enum ContentsMode {
		
		CONTENTS_MODE_DATETIME,
		CONTENTS_MODE_WEATHER
	}
	
	public enum FlurryEventID {
		
		Cover_Start,
		Show_Setting,
		Unlock,
		Dial,
		Launch_Flava_Text,
		Launch_Flava,
		Launch_Flava_Place,
		Launch_Flava_Video,
		Launch_Flava_Photo,
		Launch_Flava_Voice,
		Show_Weather,
		Touch_Serendipity,
		Install_Flava,
		Update_Flava,
		Visit_Website,
	}
	
	public enum FlurryParamKey {
		
		USE_DIRECT_CALL,
	}
	
	public enum Gender {
		
		NONE(0),
		MALE(1),
		FEMALE(2);
		
		/**
		 * Each constant fixes its code: NONE is 0, MALE 1 and FEMALE 2. No lookup maps a code back
		 * to a constant.
		 */
		private int type;
		
		Gender(int type) {
			this.type = type;
		}
		
		public int getType() { return type; }
	}
}
