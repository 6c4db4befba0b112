/*
 * Builds one editor record from an API PropertyBag. It maps the raw status string to an
 * EditorStatus.
 */
package com.beltatra.editors;

import com.beltatra.presto.util.PropertyBag;

public class Editor {

    public String    email;    //email
    public String    name;     //editor name
    public int       rating;   //editor rating
    public String    photoId;  //photo id
    public EditorStatus status;

    public Editor(PropertyBag data){
        this.email = data.getString("email");
        this.name = data.getString("name");
        this.rating = data.getInt("rating");
        this.photoId = data.getString("photoId");

        // "active" maps to ONLINE, "idle" maps to IDLE, and any other string stays OFFLINE.
        EditorStatus editorStatus = EditorStatus.OFFLINE;
        String _status = data.getString("status");
        if(_status.equals("active")){
            editorStatus = EditorStatus.ONLINE;
        } else if(_status.equals("idle")){
            editorStatus = EditorStatus.IDLE;
        }
        this.status = editorStatus;
    }
}
