package com.beltatra.studio.project.design;

import com.beltatra.presto.util.ObjectList;

/**
 * Container for a related set of base designs.
 */
public interface Lookbook {

    public String getName();


    public int getPriority();


    public String getCoverUrl();


    public String getId();


    /**
     * DesignLibrary searches, picks from and looks up ids within this list.
     */
    public ObjectList<BackgroundItem> getBackgrounds();
}
