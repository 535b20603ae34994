package net.braremex.flavacover.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.braremex.flavacover.CacheManager;
import net.braremex.flavacover.FCoverPreference;
import net.braremex.flavacover.R;
import net.braremex.flavacover.types.IconTagType;

/**
 * Top of the cover: the slideshow body, the time and date, and the weather box.
 */
public class LockScreenTopContainer extends FrameLayout {

	// indexed by the weather tag's position: SUNNY, CLOUDY, RAINY, SNOWY, STORMY
	private static final int[] WEATHER_ICONS = {
		R.drawable.weather_type0_seq, R.drawable.weather_type1_seq, R.drawable.weather_type2_seq,
		R.drawable.weather_type3_seq, R.drawable.weather_type4_seq
	};
	/**
	 * Same order as WEATHER_ICONS. Both arrays are indexed by the tag's ordinal and hold five
	 * entries, so an ordinal of 5 or more would throw.
	 */
	private static final int[] WEATHER_COLORS = {
		R.color.weather_type0_bg, R.color.weather_type1_bg, R.color.weather_type2_bg,
		R.color.weather_type3_bg, R.color.weather_type4_bg
	};

	private DateTimeView dateTimeView;
	private FrameLayout serendipityBody;
	private ImageView weatherIcon;
	private TextView weatherText;

	public LockScreenTopContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_lockscreen_top_container, this);
		dateTimeView = (DateTimeView) findViewById(R.id.lockscreen_top_datetime_box);
		serendipityBody = (FrameLayout) findViewById(R.id.serendipity_body);
		weatherIcon = (ImageView) findViewById(R.id.weather_condition_icon);
		weatherText = (TextView) findViewById(R.id.weather_info_text);
	}

	public DateTimeView getDateTimeView() {
		return dateTimeView;
	}

	public FrameLayout getSerendipityBody() {
		return serendipityBody;
	}

	/**
	 * Shows the cached weather: its animated icon and colour, the temperature in the chosen unit
	 * and the place; the error text when there is none.
	 */
	public void updateWeather() {
		CacheManager cache = CacheManager.getInstance(getContext());
		IconTagType tag = IconTagType.getWeatherIconTag(cache.getWeatherTag());
		String temp = cache.getWeatherTemp();

		// The background colour goes on the icon's parent, the weather box.
		View box = (View) weatherIcon.getParent();
		if (tag == null || temp == null) {
			weatherIcon.setImageResource(R.drawable.weather_error_seq);
			box.setBackgroundResource(R.color.weather_error_bg);
			weatherText.setText(R.string.weather_info_error);
		} else {
			int type = tag.ordinal();
			weatherIcon.setImageResource(WEATHER_ICONS[type]);
			box.setBackgroundResource(WEATHER_COLORS[type]);

			// the cache holds Fahrenheit
			int fahrenheit = Integer.parseInt(temp);
			String degree = FCoverPreference.getInstance(getContext()).isUseCelcius()
					? Math.round((fahrenheit - 32) * 5 / 9f) + "\u00B0" + "C"
					: fahrenheit + "\u00B0" + "F";
			String locality = cache.getLocationLocality();
			// Without a cached locality, only the temperature is shown.
			weatherText.setText(locality == null ? degree : degree + " " + locality);
		}
		((AnimationDrawable) weatherIcon.getDrawable()).start();
	}
}
