package com.beltatra.studio.project.photo;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.BitFlags;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.window.LoadingWindow;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.Lookbook;
import com.beltatra.studio.project.design.RecommendationLoader;

import java.io.IOException;

/**
 * Calculates the data required for the application to work with the selected photo: the
 * masked foreground, the recommended lookbooks and backgrounds, and the photo category.
 * Callbacks are used to notify the outcome of this call.
 */
public class ForegroundMasker {

	private Photo result;
	private Photo original;
	private final MaskingCallback callback;
	private int categoryId;
	private float scale;
	private String errorMessage;
	/**
	 * Bits of the steps that have finished; see onStep.
	 */
	private BitFlags finishedSteps;
	private boolean cancelled;

	private ObjectList<Lookbook> lookbooks;
	private ObjectList<BackgroundItem> backgrounds;


	public ForegroundMasker(Photo photo, MaskingCallback callback) {
		original = photo;
		this.callback = callback;
		// Scale for a masked result. It drops to 0.5 when no mask comes back.
		scale = 0.75f;
	}

	private ObjectList<BackgroundItem> loadDefaultBackgrounds() {
		return BeltatraApp.get().mDesignLibrary.pickRandomBackgrounds(20);
	}

	/**
	 * This method gets called when an asynchronous adapter finishes whatever it was doing
	 * behind the scenes. Bits: 1 error, 2 recommend, 4 generate, 8 describe. Processing has
	 * concluded once the recommend, generate and describe bits are all set.
	 * @param task Identification bits of the adapter that finished its task.
	 */
	private void onStep(long task) {
		// 14 is 2|4|8. Each task reports once, so the result goes out when the last of the three
		// arrives, in any order. An error adds bit 1 together with a task bit, for example 5 =
		// 1|4. A job that start's catch already ended ignores the requests that report later.
		if (finishedSteps.has(14L)) return;
		finishedSteps.add(task);

		if (finishedSteps.has(14L)) {
			LoadingWindow.hide();

			if (!cancelled) {
				Log2.logInfo("Foreground masker finished");

				// Bit 1 is only set by the generate path or by start's catch. Failures in describe
				// or recommend never fail the whole job.
				if (finishedSteps.has(1L))
					callback.onError(errorMessage);
				else
					callback.onSuccess(result, scale, lookbooks, backgrounds, categoryId);
			}
		}
	}

	/**
	 * Initiates the description adapter on the selected foreground photo to retrieve its
	 * category.
	 *
	 * @param photo Image to describe.
	 * @param silent Flag passed on to the request.
	 * @throws IOException
	 */
	private void runDescribe(Photo photo, boolean silent) throws IOException {
		ImageDescriber describer = new ImageDescriber();
		describer.describe(photo, silent, new ImageDescriber.DescribeCallback() {
			@Override
			public void onError(String err) {
				// Describe failures do not set the error bit. The category just falls back to -1.
				categoryId = -1;
				onStep(8L);
			}

			@Override
			public void onCategory(int id) {
				categoryId = id;
				onStep(8L);
			}
		});
	}

	/**
	 * Initiates the generation adapter on the selected foreground photo. When a mask is
	 * returned it is subtracted from the photo and the result is trimmed; otherwise the photo
	 * is used as it is.
	 *
	 * @param photo Image to mask.
	 * @param silent Flag passed on to the request.
	 * @throws IOException
	 */
	private void runGenerate(Photo photo, boolean silent) throws IOException {
		MaskGenerator generator = new MaskGenerator();
		generator.generate(photo, silent, new MaskGenerator.MaskCallback() {
			@Override
			public void onError(String err) {
				errorMessage = err;
				// 5 sets the error bit and the generate bit together, so generate still counts as
				// done.
				onStep(5L);
			}

			@Override
			public void onMaskReady(Photo source, Photo mask) {
				try {
					if (mask != null) {
						result = Photo.subtract(source, mask);
						result = result.trim();
					}
					else {
						result = source;
						// Without a mask the whole photo is used, with the lower scale.
						scale = 0.5f;
					}

					onStep(4L);

				} catch (Exception e) {
					Log2.logException(e);
					errorMessage = StringUtil.getResourceString(R.string.err_process_image);
					onStep(5L);
				}
			}
		});
	}

	/**
	 * Loads the recommended lookbooks and backgrounds for the photo. Falls back to the default
	 * backgrounds when none are returned.
	 *
	 * @param photo Image to recommend backgrounds for.
	 * @param silent Flag passed on to the request.
	 * @throws IOException
	 */
	private void runRecommend(Photo photo, boolean silent) throws IOException {
		RecommendationLoader loader = new RecommendationLoader();
		loader.load(photo, silent, new RecommendationLoader.Callback() {
			@Override
			public void onError(String errorMessage) {
				// Recommend failures fall back to the default backgrounds and an empty lookbook
				// list, without an error.
				backgrounds = loadDefaultBackgrounds();
				lookbooks = new ObjectList<>();
				onStep(2L);
			}

			@Override
			public void onLoaded(ObjectList<Lookbook> c, ObjectList<BackgroundItem> b) {
				lookbooks = c;
				backgrounds = b;

				if (backgrounds.isEmpty())
					backgrounds = loadDefaultBackgrounds();

				onStep(2L);
			}
		});
	}


	/**
	 * Launches the processing procedure.
	 *
	 * @param silent Flag passed on to the requests.
	 */
	public void start(boolean silent) {
		try {
			// Reset on each start so bits from an earlier run do not count.
			finishedSteps = new BitFlags(0L);
			cancelled = false;
			LoadingWindow.showWithLayout(R.layout.loading_white_window);
			LoadingWindow.setLoadingTitle(StringUtil.getResourceString(R.string.loading_mask_title));
			LoadingWindow.setLoadingText(StringUtil.getResourceString(R.string.loading_mask_text));
			// Only the mask request gets the full photo. Recommend and describe get a copy resized
			// to 750x750.
			Photo smallForeground = original.resize(750, 750, true);
			Log2.logInfo("Foreground masker has started");

			runGenerate(original, silent);
			runRecommend(smallForeground, silent);
			runDescribe(smallForeground, silent);

		} catch (Exception e) {
			Log2.logErrorWithCause("Foreground could not be masked.", e);
			errorMessage = StringUtil.getResourceString(R.string.frg_chooser_retrieveerr);
			// 15 sets every bit, so onStep ends the job at once with the error, and any request
			// already begun is ignored when it reports.
			onStep(15L);
		}
	}


	/**
	 * Every object that needs to receive the results of the Masker must implement this
	 * method and will be invoked appropriately when the job is finished.
	 */
	public interface MaskingCallback {
		void onError(String errorMessage);
		void onSuccess(Photo mask, float scale,
		               ObjectList<Lookbook> lookbooks,
		               ObjectList<BackgroundItem> backgrounds,
		               int categoryId);
	}

}
