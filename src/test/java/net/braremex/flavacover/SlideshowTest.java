/*
 * Drives the cover's slideshow under Robolectric with native graphics, so decoded images keep
 * their real pixels and each slide can be told apart by one pixel's colour. Each test writes
 * images into Flava's image folder and opens the cover, then calls nextSlide, which runs the held
 * AsyncTasks to load the next slide. Sets of colours are compared, so the order in which photos
 * come up does not matter.
 */
package net.braremex.flavacover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.braremex.flavacover.activity.CoverScreenActivity;
import net.braremex.flavacover.types.FlavaNote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest extends Host {
	private ActivityController<CoverScreenActivity> cover;

	@Before
	public void flava() {
		registerFlavaProvider();
	}

	private void open() {
		cover = Robolectric.buildActivity(CoverScreenActivity.class).setup();
	}

	/** Lets the next slide load and have its time; the colour it shows, the only slide left in the body. */
	private int nextSlide() {
		runTasks();
		FrameLayout body = cover.get().findViewById(R.id.serendipity_body);
		assertEquals(1, body.getChildCount());
		// Pixel (1,1) stands for the whole slide, since writeImage fills each image with one
		// colour and placeholders are read at the same pixel.
		return ((BitmapDrawable) ((ImageView) body.getChildAt(0)).getDrawable()).getBitmap().getPixel(1, 1);
	}

	/**
	 * A set drops repeats, so count slides giving count different colours proves that each photo
	 * was shown once in that round.
	 */
	private Set<Integer> nextSlides(int count) {
		Set<Integer> colors = new HashSet<Integer>();
		for (int i = 0; i < count; i++) {
			colors.add(nextSlide());
		}
		return colors;
	}

	/**
	 * Assumes the placeholder drawables have consecutive resource ids, so index 2 reads the
	 * resource two ids past default_slide_images_00.
	 */
	private static int placeholder(int index) {
		return BitmapFactory.decodeResource(app().getResources(), R.drawable.default_slide_images_00 + index).getPixel(1, 1);
	}

	private static Set<Integer> colors(Integer... colors) {
		return new HashSet<Integer>(Arrays.asList(colors));
	}

	@Test
	public void placeholdersTakeTurnsUntilPausedAndGoOnWhenRestarted() {
		open();
		assertEquals(placeholder(0), nextSlide());
		assertEquals(placeholder(1), nextSlide());
		// While paused, the slide stays on placeholder 1 however many tasks run; resuming moves on
		// to 2, not back to 0.
		cover.pause();
		assertEquals(placeholder(1), nextSlide());
		assertEquals(placeholder(1), nextSlide());
		cover.resume();
		assertEquals(placeholder(2), nextSlide());
	}

	@Test
	public void photosShowOnceEachRoundAndNewLocationQueriesAgain() throws Exception {
		writeImage(AppEnv.IMAGE_PATH + "/a.png", 0xFFFF0000);
		writeImage(AppEnv.IMAGE_PATH + "/b.png", 0xFF00FF00);
		writeImage(AppEnv.IMAGE_PATH + "/c.png", 0xFF0000FF);
		open();
		assertEquals(colors(0xFFFF0000, 0xFF00FF00, 0xFF0000FF), nextSlides(3));

		writeImage(AppEnv.IMAGE_PATH + "/d.png", 0xFFFFFF00);
		// The broadcast makes the cover query the folder again, and idle(0) delivers it before the
		// next round, which must then hold d as well.
		app().sendBroadcast(new Intent(AppEnv.ACTION_LOCATION_UPDATED));
		idle(0);
		assertEquals(colors(0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00), nextSlides(4));
	}

	@Test
	public void unreadablePhotoShowsLastPlaceholderAndQueriesAgain() throws Exception {
		writeImage(AppEnv.IMAGE_PATH + "/a.png", 0xFFFF0000);
		writeImage(AppEnv.IMAGE_PATH + "/b.png", 0xFF00FF00);
		FileWriter broken = new FileWriter(AppEnv.IMAGE_PATH + "/c.png");
		broken.write("not an image");
		broken.close();
		open();
		int slide = nextSlide();
		// Photo order is not fixed, so up to three slides are taken until the unreadable file's
		// turn shows placeholder 5.
		for (int i = 1; i < 3 && slide != placeholder(5); i++) {
			slide = nextSlide();
		}
		assertEquals(placeholder(5), slide);

		// the next slide comes from a new query, which finds the files as they are now
		new File(AppEnv.IMAGE_PATH + "/c.png").delete();
		writeImage(AppEnv.IMAGE_PATH + "/d.png", 0xFFFFFF00);
		assertEquals(colors(0xFFFF0000, 0xFF00FF00, 0xFFFFFF00), nextSlides(3));
	}

	@Test
	public void logReadsAndNoteWithoutAttachmentsCopies() throws Exception {
		open();
		nextSlide();
		assertEquals("", ((Serendipity) field(cover.get(), "serendipity")).getLog());
		assertNull(new FlavaNote(new FlavaNote()).photo);
	}
}
