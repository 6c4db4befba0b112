/*
 * Turns a ProjectData into the numbered line items of an order. buildItems lists a chosen
 * background, then the enhancements, then the custom request and its reference photos.
 * buildBackgroundItems puts the custom request or background first and the enhancements last. Each
 * builder numbers items from 1 in the order they are added, and the code helpers pick business or
 * consumer product codes from the app flavor. Only code is written to JSON; every other field is
 * excluded by JsonIgnore.
 */
package com.beltatra.studio.project.pricing;

import com.beltatra.BeltatraApp;
import com.beltatra.request.Request;
import com.beltatra.presto.json.Json.JsonIgnore;
import com.beltatra.presto.json.Json.JsonName;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.StringUtil;
import com.beltatra.studio.biz.R;
import com.beltatra.studio.project.ProjectData;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.enhancement.EnhancementCatalog;

public class OrderItem {

    /**
     * The only field serialized, under the key code.
     */
    @JsonName(name = "code")
    public final String code;

    @JsonIgnore
    public final String name;

    @JsonIgnore
    public final String label;

    @JsonIgnore
    public final int index;

    @JsonIgnore
    public final String parentCode;

    @JsonIgnore
    public final String parentName;

    @JsonIgnore
    public final String photoPath;

    /**
     * Callers pass the background's parent id as parentId and the background's own id as
     * parentName.
     */
    private OrderItem(int itemIndex, String itemCode, String itemName, String itemLabel, String parentId, String parentName, int quantity, String photoUrl) {
        index = itemIndex;
        code = itemCode;
        name = itemName;
        label = itemLabel;
        parentCode = parentId;
        this.parentName = parentName;
        photoPath = photoUrl;
    }

    public static ObjectList<OrderItem> buildItems(ProjectData data) {
        ObjectList<OrderItem> itemList = new ObjectList<OrderItem>();
        // Numbering starts at 1 and passes through the helpers by return value. For example, a
        // non-local background, two enhancement codes, a consumer app and a custom request with
        // one attachment give indices 1, 2, 3, 4 and 5.
        int i = 1;
        // A background that is the same object as getEnhancements().getEnhancements() is not
        // itemized, which matches ChargeType.resolve.
        if (data.getBackground() != null && data.getBackground() != data.getEnhancements().getEnhancements()) {
            BackgroundItem background = data.getBackground();
            // A local background item has no parent or id, only the background code.
            if (background.isLocal()) {
                itemList.add(new OrderItem(i, backgroundCode(), null, "", null, null, 1, null));
            } else {
                itemList.add(new OrderItem(i, backgroundCode(), null, "", background.getParent().getId(), background.getId(), 1, null));
            }
            i++;
        }
        // Holds the next free index, so the custom request items continue the sequence.
        i = addEnhancementItems(data, itemList, i);
        Request request = data.getCustomRequest();
        if (request.hasMsg()) {
            itemList.addAll(buildRefItems(request, i));
        }
        return itemList;
    }

    /**
     * Adds one item per selected enhancement code, named from the catalog, plus a single BC0 item
     * in the business app. It returns the next unused index and adds nothing when there is no
     * selection.
     */
    private static int addEnhancementItems(ProjectData data, ObjectList<OrderItem> itemList, int i) {
        if (data.getEnhancements().hasSelection()) {
            EnhancementCatalog collection = BeltatraApp.get().mEnhancementCollection;
            for (String enhancementCode : data.getEnhancements().getCodes()) {
                itemList.add(new OrderItem(i, enhancementCode, collection.getItemByCode(enhancementCode).name, "", null, null, 1, null));
                ++i;
            }
            if (BeltatraApp.get().isBusinessApp()) {
                itemList.add(new OrderItem(i, "BC0", null, "", null, null, 1, null));
                i++;
            }
        }
        return i;
    }

    /**
     * The custom request comes first at index i with its message as the label. Each attachment
     * follows at i+1, i+2 and so on, labelled with ref_photo_name with {index} set to its own item
     * index.
     */
    private static ObjectList<OrderItem> buildRefItems(Request customRequest, int i) {
        ObjectList<OrderItem> itemList = new ObjectList<OrderItem>();
        itemList.add(new OrderItem(i, customRequestCode(), null, customRequest.getMsg(), null, null, 1, null));
        ObjectList<String> attachmentList = customRequest.getAttachments();
        int size = attachmentList.size();
        i++;
        for (int j = 0; j < size; j++) {
            String photoPath = attachmentList.get(j);
            StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.ref_photo_name);
            template.withKeys("{index}");
            template.replaceKeys(Integer.toString(i));
            String refPhotoName = template.getResult();
            itemList.add(new OrderItem(i, refPhotoCode(), null, refPhotoName, null, null, 1, photoPath));
            i++;
        }
        return itemList;
    }

    /**
     * Example: no message, a local background and no enhancements give item 1 with backgroundCode
     * and item 2 with refPhotoCode holding the background's URI.
     */
    public static ObjectList<OrderItem> buildBackgroundItems(ProjectData data) {
        ObjectList<OrderItem> itemList = new ObjectList<OrderItem>();
        Request request = data.getCustomRequest();
        int i = 1;
        // With a message, the first item carries it. A local background becomes a reference photo,
        // a catalog background keeps its ids, and with no chosen background a plain custom request
        // item is used.
        if (request.hasMsg()) {
            String refImageText = request.getMsg();
            BackgroundItem background = data.getBackground();
            BackgroundItem defaultBackground = data.getEnhancements().getEnhancements();
            if (background != null && background != defaultBackground) {
                if (background.isLocal()) {
                    StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.ref_background_name);
                    template.withKeys("{msg}", "{index}");
                    template.replaceKeys(refImageText, Integer.toString(i));
                    String refBackgroundName = template.getResult();
                    itemList.add(new OrderItem(i, refPhotoCode(), null, refBackgroundName, null, null, 1, background.getUri().toString()));
                } else {
                    itemList.add(new OrderItem(i, backgroundCode(), null, refImageText, background.getParent().getId(), background.getId(), 1, null));
                }
            } else {
                itemList.add(new OrderItem(i, customRequestCode(), null, refImageText, null, null, 1, null));
            }
            i++;
            for (String photoPath : request.getAttachments()) {
                StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.ref_photo_name);
                template.withKeys("{index}");
                template.replaceKeys(Integer.toString(i));
                String refPhotoName = template.getResult();
                itemList.add(new OrderItem(i, refPhotoCode(), null, refPhotoName, null, null, 1, photoPath));
                i++;
            }
        } else if (data.getBackground() != null) {
            BackgroundItem background = data.getBackground();
            if (background != data.getEnhancements().getEnhancements()) {
                if (background.isLocal()) {
                    itemList.add(new OrderItem(i, backgroundCode(), null, "", null, null, 1, null));
                } else {
                    itemList.add(new OrderItem(i, backgroundCode(), null, "", background.getParent().getId(), background.getId(), 1, null));
                }
                i++;
                if (background.isLocal()) {
                    StringUtil.TextTemplate template = StringUtil.createTemplate(R.string.ref_background_name);
                    template.withKeys("{index}");
                    template.replaceKeys(Integer.toString(i));
                    String refBackgroundName = template.getResult();
                    itemList.add(new OrderItem(i, refPhotoCode(), null, refBackgroundName, null, null, 1, background.getUri().toString()));
                    i++;
                }
            }
        }
        // The return value is not needed because the enhancements are the last items.
        addEnhancementItems(data, itemList, i);
        return itemList;
    }

    public static String refPhotoCode() {
        return BeltatraApp.get().isBusinessApp() ? "BC9" : "MP5";
    }

    public static String backgroundCode() {
        return BeltatraApp.get().isBusinessApp() ? "BC8" : "MP14";
    }

    public static String customRequestCode() {
        return BeltatraApp.get().isBusinessApp() ? "BC10" : "MP7";
    }

}
