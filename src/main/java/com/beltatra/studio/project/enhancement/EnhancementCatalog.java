package com.beltatra.studio.project.enhancement;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.project.design.BackgroundItem;

/**
 * Catalog of items the user can choose from when enhancing his photo.
 */
public class EnhancementCatalog {

	private final PropertyBag itemsByCode;
	private final ObjectList<EnhancementData> items;


	/**
	 * Reads the Enhancements.json asset once. List order sets the positions used by getItem, and
	 * the code map serves getItemByCode.
	 */
	public EnhancementCatalog() {
		PropertyBag data = FileUtil.readAssetProperties("Enhancements.json");
		ObjectList<PropertyBag> list = data.getList("enhancements");

		items = new ObjectList<>(list.size());
		itemsByCode = new PropertyBag();

		for (PropertyBag bag : list) {
			EnhancementData item = new EnhancementData(bag);
			items.add(item);
			itemsByCode.putObject(item.code, item);
		}
	}

	/**
	 * Gets the background item used for enhancements.
	 * @return The "EcommerceWhite" background item.
	 */
	public BackgroundItem getDefaultLibrary() {
		// Looked up in the design library on every call. Nothing is cached here.
		BackgroundItem bgi = BeltatraApp.get().mDesignLibrary.findBackgroundById("EcommerceWhite");

		return bgi;
	}

	/**
	 * Gets enhancement data from its position in the list.
	 * @param position Zero-based index of the enhancement to get.
	 * @return Data describing an enhancement option.
	 */
	public EnhancementData getItem(int position) {
		// Position must lie in 0..count()-1.
		return items.get(position);
	}

	/**
	 * Gets enhancement description data from its key identifier.
	 * @param code Enhancement key identifying the item to retrieve.
	 * @return Data describing an enhancement option.
	 */
	public EnhancementData getItemByCode(String code) {
		// Only EnhancementData is stored in this bag, so the cast holds for any code found.
		return (EnhancementData)itemsByCode.getObject(code);
	}

	/**
	 * Gets the number of options in this collection.
	 * @return Possible enhancements to choose from.
	 */
	public int count() {
		return items.size();
	}

}
