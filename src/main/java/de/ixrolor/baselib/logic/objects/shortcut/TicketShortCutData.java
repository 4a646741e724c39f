/*
 * Stores a ticket as a shortcut whose object is the rebuy link string. Its menu title and key are
 * derived from the stored name, description and ids.
 */
package de.ixrolor.baselib.logic.objects.shortcut;

import android.text.TextUtils;

import de.tormetra.tafdroid.Log;

public class TicketShortCutData implements IShortCutData{

    private String name;
    private String description;
    private String rebuyLink;
    private String productId;
    private String templateId;

    public TicketShortCutData() {
    }

    public TicketShortCutData(String name, String description, String rebuyLink, String productId, String templateId) {
        this.name = name;
        this.description = description;
        this.rebuyLink = rebuyLink;
        this.productId = productId;
        this.templateId = templateId;
    }

    @Override
    public String createKey() {
        // The key is logged at debug level before it is returned, and both lines use the same
        // expression.
        Log.d("TICKET", templateId != null && !TextUtils.isEmpty(templateId) ? templateId : productId + name + description);
        // A non-empty templateId is used as the key on its own. Otherwise productId, name and
        // description are concatenated with no separator, for example "P1"+"Day"+"Zone A" gives
        // "P1DayZone A".
        return templateId != null && !TextUtils.isEmpty(templateId) ? templateId : productId + name + description;
    }

    @Override
    public String createName() {
        // A null name yields only the description. Otherwise the title is two lines, the name
        // followed by the description.
        return name == null ? description : name + "\n" + description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRebuyLink() {
        return rebuyLink;
    }

    public void setRebuyLink(String rebuyLink) {
        this.rebuyLink = rebuyLink;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String createObject() {
        return rebuyLink;
    }
}
