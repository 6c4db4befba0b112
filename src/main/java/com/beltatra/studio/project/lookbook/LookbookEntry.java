/*
 * Builds one lookbook from its JSON entry: the code, name and demand, a cover URL, and a
 * LookbookDesignEntry for each item in lookbookDesigns, all under the folder baseUrl/code/.
 */
package com.beltatra.studio.project.lookbook;

import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.Lookbook;

public class LookbookEntry implements Lookbook
{
	public final String code;
	public final String name;

	private final int demand;
	private final ObjectList<BackgroundItem> designs;
	private final String coverUrl;

	public LookbookEntry(PropertyBag json, String baseUrl)
	{
		code = json.getString("code");
		name = json.getString("name");
		demand = json.getInt("demand");

		ObjectList<PropertyBag> designBags = json.getList("lookbookDesigns");
		designs = new ObjectList<>(designBags.size());

		// Example: base B and code C give the folder B/C/, the cover B/C/cover.jpg and design
		// files such as B/C/H_300.jpg.
		String bookUrl = baseUrl + "/" + code + "/";
		coverUrl = bookUrl + "cover.jpg";
		for (PropertyBag designBag : designBags) {
			// Passing this during construction works only because each design reads just the
			// name field, and that field is assigned above. Keep that assignment before this
			// loop.
			designs.add(new LookbookDesignEntry(designBag, bookUrl, this));
		}
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public int getPriority()
	{
		// The priority is the lookbook's demand value.
		return demand;
	}

	@Override
	public String getCoverUrl()
	{
		return coverUrl;
	}

	@Override
	public String getId()
	{
		return code;
	}

	@Override
	public ObjectList<BackgroundItem> getBackgrounds()
	{
		// Returns the stored list itself, so any change a caller makes to it changes this
		// lookbook's designs.
		return designs;
	}
}
