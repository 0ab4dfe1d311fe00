package com.Zalsabex.beans;

/**
 * One entry of a profiling variable (phone model, sex, status or education) from the
 * GLOBAL_PROFILING list: its id, Arabic and English names, and the id of the variable it belongs
 * to. Phone models have a single name, kept as the Arabic one with "" for English.
 */
public class ProfilingVariablesObject {

	private String id;
	private String nameAr;
	private String nameEn;
	private String variableId;

	public ProfilingVariablesObject(String id, String nameAr, String nameEn, String variableId) {
		this.id = id;
		this.nameAr = nameAr;
		this.nameEn = nameEn;
		this.variableId = variableId;
	}

	public String getNameAr() {
		return nameAr;
	}

	public String getNameEn() {
		return nameEn;
	}
}
