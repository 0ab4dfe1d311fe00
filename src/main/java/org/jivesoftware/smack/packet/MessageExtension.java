/*
 * Carries optional file, location, device and user properties of a message as a packet extension
 * and serializes them to XML. Each setter keeps its value in a private field for the matching
 * getter and puts the same value into a map keyed by tag name. toXML builds its output only from
 * that map, via getNames and getValue, so properties that were never set are absent. The namespace
 * passed to the constructor becomes the xmlns attribute; callers can pass one of the four
 * namespace constants.
 */
package org.jivesoftware.smack.packet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class MessageExtension implements PacketExtension {
    /**
     * This is the key for the duration entry. It is declared apart from the other keys but
     * setFile_duration uses it the same way.
     */
    public static String file_duration_Name = "file_duration";
    public static String packetName = "x";
    /**
     * These namespaces are offered to callers for the constructor; the class itself never reads
     * them.
     */
    public static String namespaceFIle = "urn:xmpp:messageextension/file";
    public static String namespaceTEXT = "urn:xmpp:messageextension/text";
    public static String namespacePING = "urn:xmpp:messageextension/ping";
    public static String namespaceLOCATION = "urn:xmpp:messageextension/location";
    private String device_name = null;
    private String user_name = null;
    private String file_type = null;
    private String file_name = null;
    private String file_size = null;
    private String file_link = null;
    private String file_thumb = null;
    private String file_duration = null;
    private String longitude = null;
    private String latitude = null;
    private String location_name = null;
    private String location_address = null;
    /**
     * This is copied from packetName when the instance is created, so a later change to the public
     * static packetName affects only new instances.
     */
    private String _ElementName = packetName;
    private String _Namespace = null;
    /**
     * Maps tag name to value. put replaces an existing entry, so setting the same property twice
     * yields one element carrying the last value.
     */
    private Map<String, String> extensionsTable = null;
    /**
     * These are the keys and child element names; each one is read when its setter runs.
     */
    public static String device_name_Name = "device_name";
    public static String user_name_Name = "user_name";
    public static String file_type_Name = "file_type";
    public static String file_name_Name = "file_name";
    public static String file_size_Name = "file_size";
    public static String file_link_Name = "file_link";
    public static String file_thumb_Name = "file_thumb";
    public static String longitude_Name = "longitude";
    public static String latitude_Name = "latitude";
    public static String location_name_Name = "location_name";
    /**
     * setLocation_Address uses this key. Its value differs from location_name_Name, so a location
     * name and a location address become two separate elements.
     */
    public static String location_name_Address = "location_address";

    public MessageExtension(String namespace) {
        this._Namespace = namespace;
        // This is always true, because the field initializer is null; the map exists before any
        // setter can run.
        if (this.extensionsTable == null) {
            this.extensionsTable = new HashMap<>();
        }
    }

    public String getFile_duration() {
        return this.file_duration;
    }

    /**
     * Every setter follows this order: the field first for the getter, then the map entry that is
     * the only source for toXML.
     */
    public void setFile_duration(String fileDuration) {
        this.file_duration = fileDuration;
        this.extensionsTable.put(file_duration_Name, fileDuration);
    }

    public String getLocation_name() {
        return this.location_name;
    }

    public void setLocation_name(String locationName) {
        this.location_name = locationName;
        this.extensionsTable.put(location_name_Name, locationName);
    }

    public String getLocation_Address() {
        return this.location_address;
    }

    public void setLocation_Address(String locationAddress) {
        this.location_address = locationAddress;
        this.extensionsTable.put(location_name_Address, locationAddress);
    }

    public String getDevice_name() {
        return this.device_name;
    }

    public void setDevice_name(String deviceName) {
        this.device_name = deviceName;
        this.extensionsTable.put(device_name_Name, deviceName);
    }

    public String getUser_name() {
        return this.user_name;
    }

    public void setUser_name(String userName) {
        this.user_name = userName;
        this.extensionsTable.put(user_name_Name, userName);
    }

    public String getFile_type() {
        return this.file_type;
    }

    public void setFile_type(String fileType) {
        this.file_type = fileType;
        this.extensionsTable.put(file_type_Name, fileType);
    }

    public String getFile_name() {
        return this.file_name;
    }

    public void setFile_name(String fileName) {
        this.file_name = fileName;
        this.extensionsTable.put(file_name_Name, fileName);
    }

    public String getFile_size() {
        return this.file_size;
    }

    public void setFile_size(String fileSize) {
        this.file_size = fileSize;
        this.extensionsTable.put(file_size_Name, fileSize);
    }

    public String getFile_link() {
        return this.file_link;
    }

    public void setFile_link(String fileLink) {
        this.file_link = fileLink;
        this.extensionsTable.put(file_link_Name, fileLink);
    }

    public String getFile_thumb() {
        return this.file_thumb;
    }

    public void setFile_thumb(String fileThumb) {
        this.file_thumb = fileThumb;
        this.extensionsTable.put(file_thumb_Name, fileThumb);
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
        this.extensionsTable.put(longitude_Name, longitude);
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
        this.extensionsTable.put(latitude_Name, latitude);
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
        // escaped. For example, file_name "a<b.jpg" becomes <file_name>a&lt;b.jpg</file_name>.
        sb.append("<").append(this._ElementName).append(" xmlns=\"").append(this._Namespace).append("\">");
        // Names come from a copied HashMap, so child order follows hashing, not the order of
        // setter calls. For example, after only setLatitude("1.5") the output is <x
        // xmlns="..."><latitude>1.5</latitude></x> with the constructor's namespace.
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
        // Copies the map under this object's lock and wraps its keys as unmodifiable, so the
        // returned set does not change when setters run later.
        return this.extensionsTable == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashMap<>(this.extensionsTable).keySet());
    }

    public synchronized String getValue(String name) {
        // Returns the value stored for a tag, or null when that tag was never set.
        return this.extensionsTable == null ? null : this.extensionsTable.get(name);
    }
}
