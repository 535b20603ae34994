/*
 * Builds and runs a photo slideshow. Notes are read from a content provider into FlavaNote objects
 * by reflection, and a random set of distinct image paths is drawn from their photo attachments.
 * SlideshowTask then loads one bitmap per step for the Ken Burns animation. Playback is a chain:
 * each animation callback starts the next SlideshowTask, which advances slideIndex. The flags
 * isPause, isLoading, isPlaying and isStopped are shared with SlideshowTask and the animation
 * listener, and isLoading stops these paths from starting a second task while one is loading. init
 * must run before restart, and setBody must supply a view before anything plays.
 */
package net.braremex.flavacover;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

import net.braremex.flavacover.animation.KenBurnsEffect;
import net.braremex.flavacover.animation.KenBurnsEffect.KenBurnsEffectAnimationListener;
import net.braremex.flavacover.animation.KenBurnsEffect.KenBurnsEffectGarbage;
import net.braremex.flavacover.types.Attachment;
import net.braremex.flavacover.types.DBMeta;
import net.braremex.flavacover.types.FlavaNote;
import net.braremex.flavacover.types.NoteType;
import net.braremex.flavacover.types.SlideItem;
import net.braremex.flavacover.util.BitmapManager;
import net.braremex.flavacover.util.Logger;

public class Serendipity {

    // 상수값==============================================================
    final int minSlides = 3;

    // 애니매이션 관련============================================================
    KenBurnsEffect kenBurns;

    // Ken Burns Effect의 가비지 콜렉터 역할.
    KenBurnsEffectGarbage lastAnimation = null;

    // Slide Index 변수들 =========================================================
    // slides에서의 인덱스
    // slides 의 size 가 목표치보다 적을때는 placeholderIds의 인덱스로 쓰인다.
    int slideIndex = 0;

    int lastIndex = -1;

    // SlideItem에 관한 리스트====================================================
    // Slides는 Animation이 걸릴 photo만 갖고 있다.
    ArrayList<SlideItem> slides = new ArrayList<SlideItem>();

    // noteMeta list
    private Vector<FlavaNote> notes = new Vector<FlavaNote>();

    //로그
    StringBuffer log = new StringBuffer();

    // context
    Context context = null;
    FCoverApplication app = null;

    int sequence = 0;

    /**
     * Set only after a reload that yields at least minSlides photos; isValidCache measures from
     * it, and 0 means no such reload has happened yet.
     */
    long lastRefreshTime = 0;

    /**
     * Starts paused; restart clears it and launches the first task, and pause, a null body or
     * onStopped set it again.
     */
    boolean isPause = true;
    /**
     * True from the moment a SlideshowTask is launched until applyBitmap finishes, so neither the
     * listener nor restart starts a second one.
     */
    boolean isLoading = false;
    boolean isStopped = false;

    /**
     * Six bundled images, picked by slideIndex while there are fewer than minSlides photos; the
     * last one also stands in for a photo that fails to decode.
     */
    final int[] placeholderIds = {
            R.drawable.default_slide_images_00,
            R.drawable.default_slide_images_01,
            R.drawable.default_slide_images_02,
            R.drawable.default_slide_images_03,
            R.drawable.default_slide_images_04,
            R.drawable.default_slide_images_05
    };
    FrameLayout body;

    boolean isPlaying = false;

    /**
     * Set by refresh or by a failed decode; the next SlideshowTask clears it and reloads the
     * notes.
     */
    boolean isForceRefresh = false;

    /**
     * Fills slides with up to SERENDIPITY_SLIDE_MAX_COUNT distinct random image paths. With
     * isReload the notes are queried again; otherwise the cached notes are reshuffled into a fresh
     * slide list. slideIndex is reset so the show restarts from the first slide.
     */
    void refreshSlides(FCoverApplication app, boolean isReload) {
        Logger.e("serendipity refresh: isReload=" + isReload);

        slideIndex = 0;

        if (isReload) {
            clearSlides(app);
            notes = queryNotes(app);
        } else {
            slides.clear();
        }

        // With no notes, slides stays empty and SlideshowTask falls back to placeholders.
        if (notes.size() == 0) return;

        long startTime = System.currentTimeMillis();
        // Seeded with the start time, so each call draws a different order.
        Random rand = new Random(startTime);

        while (slides.size() < AppEnv.SERENDIPITY_SLIDE_MAX_COUNT && !isStopped && notes.size() != 0) {

            int idx = rand.nextInt(notes.size());
            FlavaNote note = notes.get(idx);
            if (note.photo.file != null) {
                // photo.file may hold several file names joined by the divider, and one is chosen
                // at random; for example, two names give imageIdx 0 or 1, and the path becomes
                // IMAGE_PATH, a slash, then that name.
                String[] image_file_paths = note.photo.file.split(AppEnv.DIVIDER_FOR_SPLIT);
                int imageIdx = rand.nextInt(image_file_paths.length);
                String imagePath = AppEnv.IMAGE_PATH + "/" + image_file_paths[imageIdx];
                // A path that was already picked is dropped, so slides holds no duplicates.
                if (!hasSlidePath(imagePath)) {
                    SlideItem item = new SlideItem();
                    item.idx = note.idx;
                    item.path = imagePath;

                    slides.add(item);
                }
            }

            // 시간 체크.. 5초가 넘음 그냥 멈춤.
            if (System.currentTimeMillis() - startTime > 5000L) {
                break;
            }

        }
    }

    /**
     * Copies the current cursor row into note by matching each public field name to a column name.
     * Fields of type double, int or long, and NoteType (converted from an int), are set directly.
     * String fields read the column of the same name. Attachment fields get a new Attachment whose
     * public fields come from columns named field_subfield; for example, field photo and subfield
     * file read column photo_file. With isInit the CONTENTS column is skipped.
     */
    public static void parseCusorToFlavaNote(FlavaNote note, Cursor cursor, boolean isInit) {
        Class<?> cls = note.getClass();
        Field[] declaredFields = cls.getFields();

        for (Field each : declaredFields) {
            try {
                if (each.getType().toString().contains("double")) { // double 값
                    cls.getField(each.getName()).setDouble(note,
                            cursor.getDouble(cursor.getColumnIndex(each.getName())));
                } else if (each.getType().toString().contains("int")) { // int값
                    cls.getField(each.getName()).setInt(note,
                            cursor.getInt(cursor.getColumnIndex(each.getName())));
                } else if (each.getType().toString().contains("long")) { // long값
                    cls.getField(each.getName()).setLong(note,
                            cursor.getLong(cursor.getColumnIndex(each.getName())));
                } else if (each.getType().toString().contains("NoteType")) { // NoteType

                    cls.getField(each.getName()).set(note,
                            NoteType.getCoverType(cursor.getInt(cursor.getColumnIndex(each.getName()))));
                } else if (each.getType().newInstance() instanceof String) { // String 값
                    if (isInit && each.getName().equals(DBMeta.NoteMetaSchema.CONTENTS.schema)) continue;
                    cls.getField(each.getName()).set(note,
                            cursor.getString(cursor.getColumnIndex(each.getName())));
                } else if (each.getType().newInstance() instanceof Attachment) { // Attachment 객체

                    Attachment object = ((Attachment) each.getType().newInstance());
                    Class<? extends Attachment> attCls = object.getClass();

                    Field[] attDeclaredFields = attCls.getFields();
                    for (Field att : attDeclaredFields) { // Attachment 객체 하부 변수들
                        String selection = each.getName() + "_" + att.getName();
                        int columnIdx = cursor.getColumnIndex(selection);
                        // A missing column or a null value leaves that Attachment field at its
                        // default.
                        if (columnIdx != -1 && cursor.getString(columnIdx) != null) // 값이 있으면 set
                            attCls.getField(att.getName()).set(object, cursor.getString(columnIdx));
                    }
                    cls.getField(each.getName()).set(note, object);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * SlideshowTask treats a null result as a failed decode.
     */
    Bitmap loadBitmap(String path) {
        return BitmapManager.decodeFromFile(path, AppEnv.SERENDIPITY_PHOTO_QUALITY);
    }

    void readNotes(Cursor cursor, Vector<FlavaNote> noteList) {
        readNotesSkipContents(cursor, noteList, false);
    }

    /**
     * Reads every row, starting from the first, into noteList in cursor order, then closes the
     * cursor, so callers must not reuse it. isInit is passed through to skip the contents column.
     */
    void readNotesSkipContents(Cursor cursor, Vector<FlavaNote> noteList, boolean isInit) {
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            FlavaNote note = new FlavaNote();
            parseCusorToFlavaNote(note, cursor, isInit);
            cursor.moveToNext();
            noteList.add(note);
        }
        cursor.close();
    }

    void clearSlides(FCoverApplication app) {
        slides.clear();
        notes.clear();
    }

    /**
     * Asks the slideshow content provider for notes. When the location cache is valid, latitude,
     * longitude and fix time are sent as selection arguments; otherwise none are sent. A null
     * cursor yields an empty list.
     */
    Vector<FlavaNote> queryNotes(FCoverApplication app) {

        Logger.p("Serendipity - getNotes: isValidLocationCache=" + CacheManager.getInstance(context).isValidLocationCache());

        Vector<FlavaNote> retVal = new Vector<FlavaNote>();
        String[] selectionArgs = null;

        if (CacheManager.getInstance(context).isValidLocationCache()) {
            Location location = CacheManager.getInstance(context).getLocationCache();
            selectionArgs = new String[3];
            selectionArgs[0] = Double.toString(location.getLatitude());
            selectionArgs[1] = Double.toString(location.getLongitude());
            selectionArgs[2] = Long.toString(location.getTime());

            Logger.p("Serendipity - getNotes: " + selectionArgs[0] + ", " + selectionArgs[1]);
        }

        Cursor cursor = context.getContentResolver().query(AppEnv.SERENDIPITY_DATA_CONTENT_URI,
                null, null, selectionArgs, null);

        if (cursor != null) {
            readNotes(cursor, retVal);
        }

        return retVal;

    }

    boolean hasSlidePath(String imagePath) {
        for (SlideItem slide : slides) {
            if (slide.path.equals(imagePath)) return true;
        }
        return false;
    }

    public String getLog() {
        return log.toString();
    }

    public void init(FCoverApplication app, Context context) {
        this.context = context;
        this.app = app;

        kenBurns = new KenBurnsEffect();
        // This listener keeps the show running: each animation callback either ends the chain or
        // starts the next SlideshowTask.
        kenBurns.setKenBurnsEffectAnimationListener(new KenBurnsEffectAnimationListener() {
            @Override
            public void onAnimationing() {
                Logger.p("KenBurnsEffect - onAnimationing");
                isPlaying = false;
                if (isStopped || isPause) {
                    Logger.p("kenBurnsEffect Stopped!! isStopped=" + isStopped + ", isPause=" + isPause);
                } else {
                    // With no view there is nothing to animate into, so the show pauses until
                    // restart.
                    if (body == null) {
                        isPause = true;
                    } else {
                        if (!isLoading) {
                            isLoading = true;
                            new SlideshowTask(Serendipity.this).execute();
                        }
                    }
                }

            }

            @Override
            public void onStopped() {
                Logger.p("KenBurnsEffect - onStopped");
                isPause = true;
                isPlaying = false;
            }

        });

    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * True when the last stamped reload was within SERENDIPITY_REFRESH_TERM; a difference of
     * exactly zero counts as not valid.
     */
    public boolean isValidCache() {
        long diff = System.currentTimeMillis() - lastRefreshTime;
        if (diff < AppEnv.SERENDIPITY_REFRESH_TERM && diff != 0) { // 10분
            return true;
        } else {
            return false;
        }
    }

    public void pause() {
        isPause = true;
    }

    /**
     * Takes effect at the next SlideshowTask, which reloads the notes before choosing a bitmap.
     */
    public void refresh() {
        isForceRefresh = true;
    }

    /**
     * Resumes playback. If the show is stopped, loading or animating, clearing isPause is the only
     * change, and a loading or animating show goes on through the listener; otherwise a paused
     * show gets a new task directly.
     */
    public void restart() {
        if (body == null) {
            return;
        }
        if (isStopped || isLoading || isPlaying) {
            isPause = false;
            return;
        }

        if (isPause) {
            isPause = false;
            isLoading = true;
            new SlideshowTask(this).execute();
        }
    }

    /**
     * A null body pauses the show and marks it not playing; a non-null body does not start
     * playback by itself.
     */
    public void setBody(FrameLayout body) {
        this.body = body;

        if (body == null) {
            isPause = true;
            isPlaying = false;
        }
    }

    /**
     * Ends the selection loop in refreshSlides and makes SlideshowTask and the listener stop
     * chaining.
     */
    public void stop() {
        isStopped = true;
    }

}
