/*
 * Serializable holder for one language-subscription record made of eight strings, with plain
 * getters and setters and no validation or parsing.
 */
package com.Zalsabex.channels;

import java.io.Serializable;

public class BeanLanguageSubscription implements Serializable {

	/**
	 * The fields are package-private, so code in com.Zalsabex.channels can read or write them
	 * directly without the accessors.
	 */
	String SIMID;
	String USERBILLED;
	String ISACTIVE;
	String IDSERVLANG;
	String IDLANG;
	String LANGEN;
	String LANGAR;
	String LANGUAGEMSG;

	/**
	 * The arguments are assigned positionally in the order the fields are declared. Since all
	 * eight are Strings, swapping two arguments compiles without error and silently stores the
	 * wrong values.
	 */
	public BeanLanguageSubscription(String sIMID, String uSERBILLED, String iSACTIVE, String iDSERVLANG, String iDLANG, String lANGEN, String lANGAR, String lANGUAGEMSG) {
		super();
		SIMID = sIMID;
		USERBILLED = uSERBILLED;
		ISACTIVE = iSACTIVE;
		IDSERVLANG = iDSERVLANG;
		IDLANG = iDLANG;
		LANGEN = lANGEN;
		LANGAR = lANGAR;
		LANGUAGEMSG = lANGUAGEMSG;
	}

	public String getSIMID() {
		return SIMID;
	}

	public void setSIMID(String sIMID) {
		SIMID = sIMID;
	}

	public String getUSERBILLED() {
		return USERBILLED;
	}

	public void setUSERBILLED(String uSERBILLED) {
		USERBILLED = uSERBILLED;
	}

	public String getISACTIVE() {
		return ISACTIVE;
	}

	public void setISACTIVE(String iSACTIVE) {
		ISACTIVE = iSACTIVE;
	}

	public String getIDSERVLANG() {
		return IDSERVLANG;
	}

	public void setIDSERVLANG(String iDSERVLANG) {
		IDSERVLANG = iDSERVLANG;
	}

	public String getIDLANG() {
		return IDLANG;
	}

	public void setIDLANG(String iDLANG) {
		IDLANG = iDLANG;
	}

	public String getLANGEN() {
		return LANGEN;
	}

	public void setLANGEN(String lANGEN) {
		LANGEN = lANGEN;
	}

	public String getLANGAR() {
		return LANGAR;
	}

	public void setLANGAR(String lANGAR) {
		LANGAR = lANGAR;
	}

	public String getLANGUAGEMSG() {
		return LANGUAGEMSG;
	}

	public void setLANGUAGEMSG(String lANGUAGEMSG) {
		LANGUAGEMSG = lANGUAGEMSG;
	}

}
