package com.velnotor.naming.response;

import android.text.TextUtils;

import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameInfo;
import com.velnotor.naming.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a reply whose data is an array. Subclasses set json in their constructor and override
 * buildList.
 */
public class ListResponse extends BaseResponse {

	protected JSONArray dataArray;
	protected JSONObject extra;

	public List<Model> parseList() {

		if (!TextUtils.isEmpty(json)) {
			try {
				root = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
				// Unreadable text still gives an error entry, with no message.
				root = new JSONObject();
				return buildErrorList(root.optInt("status"));
			}
		} else {
			// Null or empty json yields an empty list, not an error entry.
			return new ArrayList<Model>();
		}

		if (root != null) {

			int code = root.optInt("code");

			if (ResultCode.SUCCESS.getCode() == code) {
				dataArray = root.optJSONArray("data");
				extra = root.optJSONObject("extra");
				return buildList();
			}

			// A non-success code still returns a one-item list, so a non-empty list does not by
			// itself mean success.
			return buildErrorList(code);
		}

		return new ArrayList<Model>();
	}

	/**
	 * Reports the error as a single NameInfo. The code is passed on and the message field becomes
	 * its message.
	 */
	public List<Model> buildErrorList(int code) {
		NameInfo result = new NameInfo();
		result.setCode(code);
		result.setMessage(root.optString("message"));

		List<Model> list = new ArrayList<Model>();
		list.add(result);
		return list;
	}

	public List<Model> buildList() {
		// Subclasses override this with their own parsing.
		throw new NullPointerException();
	}

}
