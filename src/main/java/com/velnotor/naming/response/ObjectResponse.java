/*
 * Parses a reply holding one object and picks what to build. Empty or unparsable text gives a bare
 * Model, and a nonzero status gives a NameInfo with the error text. Status 0 with a non-success
 * code gives a NameInfo with the message text, and success stores data and extra before calling
 * the subclass's buildResult.
 */
package com.velnotor.naming.response;

import android.text.TextUtils;

import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameInfo;
import com.velnotor.naming.result.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectResponse extends BaseResponse {

	protected JSONObject data;
	protected JSONObject extra;

	public Model parseResponse() {

		if (!TextUtils.isEmpty(json)) {
			try {
				root = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
				return new Model();
			}
		} else {
			return new Model();
		}

		if (root != null) {

			// A reply without status reads as 0 and so goes on to the code check.
			int status = root.optInt("status");

			if (0 == status) {
				int code = root.optInt("code");

				if (ResultCode.SUCCESS.getCode() == code) {
					data = root.optJSONObject("data");
					extra = root.optJSONObject("extra");
					return buildResult();
				}

				return buildMessageError(code);
			}

			return buildError(status);
		}

		return new Model();
	}

	public Model buildError(int status) {
		NameInfo result = new NameInfo();
		result.setCode(status);
		result.setMessage(root.optString("error"));
		return result;
	}

	public Model buildMessageError(int code) {
		NameInfo result = new NameInfo();
		result.setCode(code);
		result.setMessage(root.optString("message"));
		return result;
	}

	public Model buildResult() {
		// Subclasses override this with their own parsing.
		throw new NullPointerException();
	}

}
