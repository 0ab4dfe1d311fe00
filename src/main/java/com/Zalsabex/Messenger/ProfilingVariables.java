package com.Zalsabex.Messenger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.Zalsabex.beans.ProfilingVariablesObject;
import com.Zalsabex.utilities.Methods;

/**
 * The sex, status and education entries of the GLOBAL_PROFILING preference, each in a map keyed
 * by the entry's id. Read once, when built.
 */
public class ProfilingVariables {

	private final String JSON_EDUCATION_ID = "IdEducation";
	private final String JSON_EDUCATION_NAME_AR = "EducationAr";
	private final String JSON_EDUCATION_NAME_EN = "EducationEn";
	private final String JSON_STATUS_ID = "IdStatus";
	private final String JSON_STATUS_NAME_AR = "StatusAr";
	private final String JSON_STATUS_NAME_EN = "StatusEn";
	private final String JSON_SEX_ID = "IdSex";
	private final String JSON_SEX_NAME_AR = "SexAr";
	private final String JSON_SEX_NAME_EN = "SexEn";
	private final String JSON_DATA_TITLE_ARRAY = "data";
	private final String JSON_VARIABLE_ID = "VariableId";
	private final String JSON_VARIABLE_NAME = "VariableName";

	private final String VARIABLE_NAME_SEX = "Sex";
	private final String VARIABLE_NAME_STATUS = "Status";
	private final String VARIABLE_NAME_EDUCATION = "Education";

	private HashMap<String, ProfilingVariablesObject> sexHashMap = new HashMap<String, ProfilingVariablesObject>();
	private HashMap<String, ProfilingVariablesObject> statusHashMap = new HashMap<String, ProfilingVariablesObject>();
	private HashMap<String, ProfilingVariablesObject> educationHashMap = new HashMap<String, ProfilingVariablesObject>();

	/**
	 * Reads the stored list once more if it is still "[null]", as UserProfileActivity does, then
	 * parses it.
	 * Throws when the stored text is not the expected JSON array.
	 */
	public ProfilingVariables(Context context) throws JSONException {
		String jsonString = Methods.getPref(context, Config.GLOBAL_PROFILING);
		if (jsonString.equals("[null]")) {
			jsonString = Methods.getPref(context, Config.GLOBAL_PROFILING);
		}
		JSONArray jsonarray = new JSONArray(jsonString);
		for (int i = 0; i < jsonarray.length(); i++) {
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			String variableName = jsonobject.getString(JSON_VARIABLE_NAME);
			if (variableName.equals(VARIABLE_NAME_SEX))
				fill(jsonobject, sexHashMap, JSON_SEX_ID, JSON_SEX_NAME_AR, JSON_SEX_NAME_EN);
			else if (variableName.equals(VARIABLE_NAME_STATUS))
				fill(jsonobject, statusHashMap, JSON_STATUS_ID, JSON_STATUS_NAME_AR, JSON_STATUS_NAME_EN);
			else if (variableName.equals(VARIABLE_NAME_EDUCATION))
				fill(jsonobject, educationHashMap, JSON_EDUCATION_ID, JSON_EDUCATION_NAME_AR, JSON_EDUCATION_NAME_EN);
		}
	}

	private void fill(JSONObject variable, HashMap<String, ProfilingVariablesObject> map, String idKey, String nameArKey, String nameEnKey) throws JSONException {
		JSONArray data = variable.getJSONArray(JSON_DATA_TITLE_ARRAY);
		String variableId = variable.getString(JSON_VARIABLE_ID);
		for (int j = 0; j < data.length(); j++) {
			JSONObject entry = data.getJSONObject(j);
			map.put(entry.getString(idKey), new ProfilingVariablesObject(entry.getString(idKey), entry.getString(nameArKey), entry.getString(nameEnKey), variableId));
		}
	}

	public HashMap<String, ProfilingVariablesObject> getGenders() {
		return sexHashMap;
	}

	public HashMap<String, ProfilingVariablesObject> getStatus() {
		return statusHashMap;
	}

	public HashMap<String, ProfilingVariablesObject> getEducations() {
		return educationHashMap;
	}
}
