/*
 * Holds optional feed-item properties for a message extension and writes them as XML. Each setter
 * stores its value in a field for the matching getter and also puts it into a map keyed by tag
 * name. toXML reads only that map, through getNames and getValue, so a property appears in the
 * output only after its setter has been called. The namespace is set once per instance by the
 * constructor.
 */
package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class ChannelExtension implements PacketExtension {
    /**
     * This is public and not final. The constructor copies it into _ElementName, so a change
     * affects only instances created afterwards.
     */
    public static String elementName = "x";
    /**
     * Callers may pass this to the constructor; the class itself never reads it.
     */
    public static String namespaceFEED = "urn:xmpp:messageextension/feed";
    String fileName = null;
    String fileUrl = null;
    String fileSize = null;
    String Title = null;
    String Description = null;
    String Link = null;
    String Date = null;
    String Type = null;
    String Idserv = null;
    String Idservlang = null;
    String Snapshot = null;
    /**
     * This is copied from elementName at construction. getElementName returns it, and toXML uses
     * it to name the outer element.
     */
    private String _ElementName = elementName;
    private String _Namespace = null;
    /**
     * Maps tag name to value and is filled only by the setters. Calling a setter again replaces
     * the earlier entry, so each tag appears at most once in the XML.
     */
    private Map<String, String> extensionsTable = null;
    /**
     * These are the map keys and child element names. Each setter reads its static value when it
     * runs.
     */
    public static String file_name_Tag = "file_name";
    public static String file_url_Tag = "file_url";
    public static String file_size_Tag = "file_size";
    public static String title_Tag = "title";
    public static String description_Tag = "description";
    public static String link_Tag = "link";
    public static String date_Tag = "date";
    public static String type_Tag = "type";
    public static String idserv_Tag = "idserv";
    public static String idservlang_Tag = "idservlang";
    public static String snapshot_Tag = "snapshot";

    public ChannelExtension(String namespace) {
        this._Namespace = namespace;
        // The field initializer leaves the map null, so this branch always runs and every instance
        // starts with an empty map.
        if (this.extensionsTable == null) {
            this.extensionsTable = new HashMap<>();
        }
    }

    public String getSnapshot() {
        return this.Snapshot;
    }

    /**
     * All setters follow the same order: set the field for the getter, then set the map entry that
     * toXML serializes.
     */
    public void setSnapshot(String snapshot) {
        this.Snapshot = snapshot;
        this.extensionsTable.put(snapshot_Tag, snapshot);
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        this.extensionsTable.put(file_name_Tag, fileName);
    }

    public String getFileUrl() {
        return this.fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
        this.extensionsTable.put(file_url_Tag, fileUrl);
    }

    public String getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
        this.extensionsTable.put(file_size_Tag, fileSize);
    }

    public String getTitle() {
        return this.Title;
    }

    public void setTitle(String title) {
        this.Title = title;
        this.extensionsTable.put(title_Tag, title);
    }

    public String getDescription() {
        return this.Description;
    }

    public void setDescription(String description) {
        this.Description = description;
        this.extensionsTable.put(description_Tag, description);
    }

    public String getLink() {
        return this.Link;
    }

    public void setLink(String link) {
        this.Link = link;
        this.extensionsTable.put(link_Tag, link);
    }

    public String getDate() {
        return this.Date;
    }

    public void setDate(String date) {
        this.Date = date;
        this.extensionsTable.put(date_Tag, date);
    }

    public String getType() {
        return this.Type;
    }

    public void setType(String type) {
        this.Type = type;
        this.extensionsTable.put(type_Tag, type);
    }

    public String getIdserv() {
        return this.Idserv;
    }

    public void setIdserv(String idserv) {
        this.Idserv = idserv;
        this.extensionsTable.put(idserv_Tag, idserv);
    }

    public String getIdservlang() {
        return this.Idservlang;
    }

    public void setIdservlang(String idservlang) {
        this.Idservlang = idservlang;
        this.extensionsTable.put(idservlang_Tag, idservlang);
    }

    @Override // org.jivesoftware.smack.packet.PacketExtension
    public String getElementName() {
        return this._ElementName;
    }

    @Override // org.jivesoftware.smack.packet.PacketExtension
    public String getNamespace() {
        return this._Namespace;
    }

    @Override // org.jivesoftware.smack.packet.PacketExtension
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        // Element names, tag names and the namespace are written as they are; only the values are
        // escaped. For example, title "a&b" gives <x
        // xmlns="urn:xmpp:messageextension/feed"><title>a&amp;b</title></x>.
        sb.append("<").append(this._ElementName).append(" xmlns=\"").append(this._Namespace).append("\">");
        // Keys come from a copied HashMap, so child elements follow hash order, not the order in
        // which setters were called.
        for (String name : getNames()) {
            String value = getValue(name);
            sb.append("<").append(name).append(">");
            sb.append(StringUtils.escapeForXML(value));
            sb.append("</").append(name).append(">");
        }
        sb.append("</").append(this._ElementName).append(">");
        return sb.toString();
    }

    public synchronized Collection<String> getNames() {
        // Copies the map under this object's lock and wraps the copy's key set as unmodifiable.
        // Later setter calls do not change a set that has already been returned.
        return this.extensionsTable == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashMap<>(this.extensionsTable).keySet());
    }

    public synchronized String getValue(String name) {
        // Returns the stored value for a tag, or null for a tag that was never set.
        return this.extensionsTable == null ? null : this.extensionsTable.get(name);
    }
}
