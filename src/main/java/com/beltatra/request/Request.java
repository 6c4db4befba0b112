/*
 * Holds a custom request's message and list of attachment URI strings, with JsonName mappings for
 * the "msg" and "attachments" keys. Copies serve as editable drafts, and equals decides whether a
 * draft has changed.
 */
package com.beltatra.request;

import com.beltatra.presto.json.Json.JsonName;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;

public class Request {
	@JsonName(name = "msg")
	private String msg;
	
	@JsonName(name = "attachments")
	private ObjectList<String> attachments;

	public Request() {
		msg = "";
		attachments = new ObjectList<String>();
	}
	
    public Request(Request request) {
        msg = request.msg;
        attachments = new ObjectList<String>(request.attachments);
    }
    
    public Request(PropertyBag properties) {
    	msg = properties.getString("msg");
    	attachments = properties.getList("attachments");
    }
	
	public void clear() {
		msg = "";
		attachments.clear();
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public ObjectList<String> getAttachments() {
		return attachments;
	}
	
	public String getMsg() {
		return msg;		
	}
	
	public boolean hasMsg() {
		return !msg.isEmpty();
	}
	
	/**
	 * Two requests are equal when their messages match, they hold the same number of attachments,
	 * and each of the other's attachments is found here, so attachment order does not matter.
	 */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Request)) {
			return false;
		}
		
		Request request = (Request) object;
		if (attachments.size() != request.attachments.size() || !msg.equals(request.msg)) {
			return false;
		}
		
		for (String att : request.attachments) {
			if (!attachments.contains(att)) {
				return false;
			}
		}
		
		return true;
	}
}
