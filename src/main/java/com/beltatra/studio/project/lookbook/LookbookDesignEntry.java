/*
 * Holds one design from a lookbook's JSON data as a remote BackgroundItem, with every value
 * derived once in the constructor from the hashtag, keywords and demand. The image URLs are the
 * hashtag under the lookbook's folder with a size suffix. getImageUrl picks among the sized copies
 * for loads, while previews and the large image use the full original. toJson and findDesign form
 * a pair that stores a design as its hashtag and looks it up again in the app's design library. It
 * has no URI or local path, so the chooser treats it as a catalog design rather than a photo.
 */
package com.beltatra.studio.project.lookbook;

import android.net.Uri;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.image.PhotoCallback;
import com.beltatra.presto.image.PhotoLoader;
import com.beltatra.presto.image.ViewPhotoCallback;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.presto.view.UIImageView;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.DesignLibrary;
import com.beltatra.studio.project.design.Lookbook;

public class LookbookDesignEntry implements BackgroundItem
{
	private final LookbookEntry lookbook;
	private final String hashtag;
	private final String title;
	private final String searchText;
	private final int demand;
	private final String originalUrl;
	private final String url1024;
	private final String url512;
	private final String url300;
	private final String description;

	LookbookDesignEntry(PropertyBag json, String baseUrl, LookbookEntry book)
	{
		// Both helpers share this buffer and each clears it first. buildSearchText reads title, so
		// title must be assigned before it runs.
		StringBuffer sb = new StringBuffer();
		lookbook = book;
		hashtag = json.getString("hashtag");
		// Example: the hashtag "RedBrickWall" splits into Red, Brick and Wall and gives the title
		// "Red Brick Wall".
		title = splitCamelCase(sb, hashtag);
		// Example: with that title and the keywords "brick, wall", the search text is "Red Brick
		// Wall brick wall". Null keywords leave just the title.
		searchText = buildSearchText(sb, json.getString("keywords"));
		demand = json.getInt("demand");

		// baseUrl already ends in a slash, since LookbookEntry builds it as base/code/, so hashtag
		// H gives H.jpg, H_1024.jpg, H_512.jpg and H_300.jpg in that folder.
		originalUrl = baseUrl + hashtag + ".jpg";
		url1024 = baseUrl + hashtag + "_1024.jpg";
		url512 = baseUrl + hashtag + "_512.jpg";
		url300 = baseUrl + hashtag + "_300.jpg";

		// The description fills {name} with the parent's name.
		StringUtil.TextTemplate text = StringUtil.createTemplate(R.string.bkg_fromlookbook);
		text.withKeys("{name}");
		text.replaceKeys(lookbook.name);
		this.description = text.getResult();
	}

	/**
	 * Resolves the "designId" written by toJson. The cast throws ClassCastException if
	 * that id belongs to some other BackgroundItem kind.
	 */
	public static LookbookDesignEntry findDesign(PropertyBag constraints)
	{
		String designId = constraints.getString("designId");
		DesignLibrary designLib = BeltatraApp.get().mDesignLibrary;
		return (LookbookDesignEntry) designLib.findBackgroundById(designId);
	}

	/**
	 * Splits before each capital letter with a zero-width lookahead, so no characters are lost,
	 * then joins the pieces with spaces. The trim drops the trailing space.
	 */
	private static String splitCamelCase(StringBuffer sb, String s)
	{
		sb.setLength(0);
		String regexPattern = "(?=[A-Z])";
		String[] tokens = s.split(regexPattern);
		for (String t : tokens) {
			sb.append(t).append(" ");
		}
		return sb.toString().trim();
	}

	private String buildSearchText(StringBuffer sb, String keywords)
	{
		sb.setLength(0);
		sb.append(title);
		if (keywords != null) {
			sb.append(" ").append(keywords.replaceAll(",", ""));
		}
		return sb.toString();
	}

	@Override
	public String getName()
	{
		return title;
	}

	@Override
	public Uri getUri()
	{
		return null;
	}

	@Override
	public PropertyBag toJson()
	{
		// Only the type and the hashtag are stored, and findDesign reads designId back to find the
		// same design in the library.
		PropertyBag constraints = new PropertyBag();
		constraints.putString("type", "lookbook");
		constraints.putString("designId", hashtag);
		return constraints;
	}

	public String getImageUrl(int idealSize)
	{
		// Example: 200 or 300 gives the 300 copy, 400 gives the 512 copy, and 600, 1024 or
		// anything larger gives the 1024 copy.
		if (idealSize <= 300) {
			return url300;
		}
		if (idealSize <= 512) {
			return url512;
		}
		return url1024;
	}

	@Override
	public void loadImage(int idealSize, PhotoCallback callback)
	{
		String imageUrl = getImageUrl(idealSize);
		PhotoLoader.getInstance().loadUrl(imageUrl, idealSize, callback);
	}

	@Override
	public void loadImageInto(UIImageView imageView, int idealSize, ViewPhotoCallback callback)
	{
		String imageUrl = getImageUrl(idealSize);
		PhotoLoader.getInstance().loadUrlInto(imageUrl, idealSize, callback, imageView);
	}

	@Override
	public void loadPreviewInto(UIImageView imageView, int idealSize, ViewPhotoCallback callback)
	{
		// Previews always load the full original image whatever idealSize is, and idealSize is
		// only passed on to the loader.
		PhotoLoader.getInstance().loadUrlInto(originalUrl, idealSize, callback, imageView);
	}

	@Override
	public int getDemand()
	{
		return demand;
	}

	@Override
	public String getLargeImageUrl()
	{
		return getOriginalUrl();
	}

	@Override
	public String getId()
	{
		return hashtag;
	}

	@Override
	public BackgroundItem getProject()
	{
		return this;
	}

	@Override
	public boolean isLocal()
	{
		return false;
	}

	@Override
	public Boolean isEnabled()
	{
		return false;
	}

	@Override
	public Lookbook getParent()
	{
		return lookbook;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	@Override
	public String getSearchText()
	{
		return searchText;
	}

	public String getOriginalUrl()
	{
		return originalUrl;
	}

	public String getLocalPath()
	{
		return null;
	}

	@Override
	public int getType()
	{
		return 0;
	}

	@Override
	public String getThumbnailUrl()
	{
		return url300;
	}

	@Override
	public String getRequestComment()
	{
		return null;
	}
}
