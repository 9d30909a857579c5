/*
 * Reads a successful reply whose data carries userId, token, name and headImg, and stores each in
 * the UserSession singleton. It returns a Placeholder carrying the user id as its note.
 */
package com.velnotor.naming.response;

import com.velnotor.naming.api.UserSession;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.Placeholder;

public class UserResponse extends ObjectResponse {

	public UserResponse(String json) {
		this.json = json;
	}

	@Override
	public Model buildResult() {
		Placeholder model = new Placeholder();

		// Without data, the session is left unchanged; a present data object with missing keys
		// stores empty strings.
		if (data != null) {
			String userId = data.optString("userId");
			model.setNote(userId);
			UserSession.getInstance().setUserId(userId);

			String accessToken = data.optString("token");
			UserSession.getInstance().setAccessToken(accessToken);

			String nickname = data.optString("name");
			UserSession.getInstance().setNickName(nickname);

			String headerImage = data.optString("headImg");
			UserSession.getInstance().setHeaderImageUrl(headerImage);
		}

		return model;
	}

}
