/*
 * Builds a result-type IQ whose child is an empty Delivered element in the constructor's
 * namespace, for example <Delivered xmlns="ns"/>.
 */
package org.jivesoftware.smack.packet;

public class Delivered extends IQ {
    String namaspace = "";

    public Delivered(String namespace) {
        setType(IQ.Type.RESULT);
        this.namaspace = namespace;
    }

    public String getNameSpace() {
        return this.namaspace;
    }

    @Override // org.jivesoftware.smack.packet.IQ
    public String getChildElementXML() {
        return (((("") + "<Delivered") + " xmlns=\"") + this.namaspace + "\"") + "/>";
    }
}
