/*
 * Loads one slide bitmap per run. prepareBitmap runs on the background thread: it decides whether
 * to reload or reshuffle the shared Serendipity's slides, then decodes the photo or placeholder at
 * slideIndex. applyBitmap runs on the UI thread: it starts the Ken Burns animation and advances
 * slideIndex. Both read and write Serendipity's fields directly, and isLoading is cleared when the
 * run ends.
 */
package net.braremex.flavacover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import net.braremex.flavacover.animation.KenBurnsEffect.KenBurnsEffectGarbage;
import net.braremex.flavacover.util.BitmapManager;
import net.braremex.flavacover.util.Logger;

class SlideshowTask extends AsyncTask<Void, Void, Bitmap> {

    final Serendipity serendipity;

    SlideshowTask(Serendipity serendipity){ this.serendipity = serendipity; }

    protected Bitmap prepareBitmap(Void... params) {
        Logger.p("Serendipity = StartTask");
        boolean doFetch = false;

        // Last valid index: with 2 slides (below minSlides) it is 5, the last placeholder; with 10
        // slides it is 9. Past it, the index wraps to 0.
        int max = (serendipity.slides.size() < serendipity.minSlides ? serendipity.placeholderIds.length : serendipity.slides.size()) - 1;
        if (serendipity.slideIndex > max) {
            serendipity.slideIndex = 0;
        }

        // A wrap to 0 starts a new cycle: too few photos triggers a reload, a fresh cache only
        // reshuffles the existing notes, and an expired cache triggers a reload.
        if (serendipity.slideIndex == 0) {
            if (serendipity.slides.size() < serendipity.minSlides) {
                doFetch = true;
            } else if (serendipity.isValidCache()) {
                serendipity.refreshSlides(serendipity.app, false);
            } else {
                doFetch = true;
            }
        }
        if (serendipity.lastAnimation == null) {
            doFetch = true;
        }

        if (serendipity.isForceRefresh) {
            Logger.p("isForceRefresh=true");
            serendipity.isForceRefresh = false;
            doFetch = true;
        }

        if (doFetch) {
            serendipity.refreshSlides(serendipity.app, true);
            // Only a reload with enough photos stamps the time, so placeholder mode reloads at
            // every cycle.
            if (serendipity.slides.size() >= serendipity.minSlides) {
                serendipity.lastRefreshTime = System.currentTimeMillis();
            }
        }

        if (serendipity.isStopped) {
            return null;
        }

        System.gc();

        Bitmap bitmap = null;
        if (serendipity.slides.size() < serendipity.minSlides) {
            bitmap = BitmapFactory.decodeResource(serendipity.context.getResources(),
                    serendipity.placeholderIds[serendipity.slideIndex], BitmapManager.defaultBitmapOption());
        } else {
            bitmap = serendipity.loadBitmap(serendipity.slides.get(serendipity.slideIndex).path);
            // A failed decode shows the last placeholder and requests a reload on the next run.
            if (bitmap == null) {
                serendipity.isForceRefresh = true;
                bitmap = BitmapFactory.decodeResource(serendipity.context.getResources(),
                        serendipity.placeholderIds[serendipity.placeholderIds.length - 1], BitmapManager.defaultBitmapOption());
            }
        }

        return bitmap;
    }

    protected void applyBitmap(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (serendipity.body == null) {
            serendipity.isPause = true;
            serendipity.isPlaying = false;
        }

        // The bitmap is dropped when the show was stopped or paused during loading; isLoading is
        // still cleared so restart can begin again.
        if (serendipity.isStopped || serendipity.isPause) {
            serendipity.isLoading = false;
            return;
        }
        serendipity.isPlaying = true;

        serendipity.lastAnimation = serendipity.kenBurns.animate(serendipity.body,
                serendipity.lastAnimation == null ? new KenBurnsEffectGarbage() : serendipity.lastAnimation,
                bitmap);

        serendipity.slideIndex++;
        serendipity.isLoading = false;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return prepareBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        applyBitmap(bitmap);
    }
}
