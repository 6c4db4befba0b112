/*
 * Holds the two editor lists from an editors API response, "choice" and "recent". Each list is
 * converted from PropertyBags into Editor objects in the same order.
 */
package com.beltatra.editors;

import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;

public class EditorChoices {
    public ObjectList choices; //choices returned by API
    public ObjectList recent; //recent editors

    /**
     * The JSON keys are "choice" (singular) and "recent". They fill the choices and recent fields.
     */
    EditorChoices(PropertyBag jsonResponse) {
        ObjectList<PropertyBag> choicesJson = jsonResponse.getList("choice");
        ObjectList<PropertyBag> recentJson = jsonResponse.getList("recent");

        this.choices = parseEditors(choicesJson);
        this.recent = parseEditors(recentJson);
    }

    /**
     * An empty input gives an empty list, not null, so later size() calls work.
     */
    private ObjectList<Editor> parseEditors(ObjectList<PropertyBag> json) {
        ObjectList<Editor> editors = new ObjectList<>();
        if (json.size() > 0) {
            for (int i = 0; i < json.size(); i++) {
                Editor editor = new Editor(json.get(i));
                editors.add(editor);
            }
        }
        return editors;
    }
}
