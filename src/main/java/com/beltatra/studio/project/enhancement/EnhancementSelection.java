package com.beltatra.studio.project.enhancement;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.project.design.BackgroundItem;

import java.util.Set;

/**
 * Wrapper that represents an enhancement selection the user has made.
 */
public class EnhancementSelection extends PropertyBag {

	public EnhancementSelection() {
	}

	/**
	 * Builds from the bag, then adds the enhancement codes that stand for the older boolean flags.
	 * The older keys are not removed here.
	 */
	public EnhancementSelection(PropertyBag bag) {
		super(bag);

		// The old "color", "skin" and "background" keys map to their enhancement codes
		if (bag.getBoolean("color"))
			putBoolean("MP1", true);
		if (bag.getBoolean("skin"))
			putBoolean("MP12", true);
		if (bag.getBoolean("background"))
			putBoolean("MP13", true);
	}

	public EnhancementSelection(EnhancementSelection other) {
		super(other);
	}

	/**
	 * Gets the background used for enhancements when any of the BC5, BC6 or BC7 options
	 * is selected.
	 * @return BackgroundItem instance, or null if none of those options is selected.
	 */
	public BackgroundItem getEnhancements() {
		// Any one of the three codes is enough to return the shared default background.
		if (getBoolean("BC5") || getBoolean("BC6") || getBoolean("BC7"))
			return BeltatraApp.get().mEnhancementCollection.getDefaultLibrary();

		return null;
	}

	/**
	 * Tells if an enhancement option has been selected by the user.
	 * @param code Enhancement identification key.
	 * @return True if user has selected the option, False otherwise.
	 */
	boolean isEnabled(String code) {
		return getBoolean(code);
	}

	/**
	 * Selects or deselects an enhancement option.
	 * @param code Enhancement identification key.
	 * @param toggle True to enable, False to disable.
	 */
	public void setEnabled(String code, boolean toggle) {
		// Deselecting removes the key instead of storing false. This way hasSelection and getCodes
		// only see enabled codes.
		if (toggle)
			putBoolean(code, true);
		else
			remove(code);
	}

	/**
	 * Tells if there is at least one enhancement option selected by the user.
	 * @return True if one or more options have been selected, False if none.
	 */
	public boolean hasSelection() {
		return !isEmpty();
	}

	/**
	 * Gets a set with all the keys that have been set up to now.
	 * @return Key set.
	 */
	public Set<String> getCodes() {
		return values.keySet();
	}

	/**
	 * Clears the BC5, BC6 and BC7 options.
	 */
	public void clearAll() {
		// Only these three codes are cleared. Any other selected code stays.
		remove("BC5");
		remove("BC6");
		remove("BC7");
	}
}
