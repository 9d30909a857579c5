/*
 * Turns a successful list reply into one Category per entry of the data array, after
 * ListResponse.parseList has filled dataArray and extra. Before the list is built, the extra
 * object's bazi, wuxing, sign and zodiac texts and its freeNames array are written into static
 * AppConfig fields, so other code reads them from there and not from the returned list.
 */
package com.velnotor.naming.response;

import android.text.TextUtils;

import com.velnotor.naming.model.Category;
import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.WordInfo;
import com.velnotor.naming.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeNamesResponse extends ListResponse {

	public FreeNamesResponse(String json) {
		this.json = json;
	}

	@Override
	public List<Model> buildList() {
		List<Model> list = new ArrayList<Model>();

		try {
			if (extra != null) {
				AppConfig.bazi = extra.optString("bazi");
				AppConfig.wuxing = extra.optString("wuxing");
				// A reply without the zodiac or sign object leaves its text empty.
				JSONObject xingzuo = extra.optJSONObject("xingzuo");
				AppConfig.xingzuo = xingzuo != null ? xingzuo.optString("explain") : "";
				JSONObject shengxiao = extra.optJSONObject("shengxiao");
				AppConfig.shengxiao = shengxiao != null ? shengxiao.optString("explain") : "";

				JSONObject jsonFree = new JSONObject();
				jsonFree.put("code", 0);
				jsonFree.put("message", "ok");
				jsonFree.put("data", extra.optJSONArray("freeNames"));
				// The freeNames array is rewrapped in a reply shape, with code 0, message ok and
				// the array under data, and stored as text.
				AppConfig.orderResponse = jsonFree.toString();
			}

			if (dataArray != null) {
				int size = dataArray.length();

				for (int i = 0; i < size; i++) {
					JSONObject object = (JSONObject) dataArray.get(i);

					// A Category is added for every array position, even when the entry is null,
					// so list indexes match the reply's.
					Category model = new Category();

					if (object != null) {
						String name = object.optString("fullName");

						model.setId(object.optInt("id"));
						model.setFullName(name);

						if (!TextUtils.isEmpty(name)) {
							int nameLength = name.length();

							// Only two- or three-character names are split. For example, ABC gives
							// group A, summary B and tag C, while AB gives group A and tag B;
							// other lengths leave these fields unset.
							if (nameLength == 3) {
								model.setGroup(name.substring(0, 1));
								model.setSummary(name.substring(1, 2));
								model.setTag(name.substring(2, 3));
							} else if (nameLength == 2) {
								model.setGroup(name.substring(0, 1));
								model.setTag(name.substring(1, 2));
							}

							JSONObject jsonWords = object
									.optJSONObject("wordInfos");

							HashMap<String, WordInfo> wordMap = new HashMap<String, WordInfo>();

							if (jsonWords != null) {
								// Each character of the name is looked up as a key in wordInfos.
								// Characters without an entry are left out of the map, and a
								// repeated character keeps a single entry.
								for (int j = 0; j < nameLength; j++) {
									String character = name.substring(j,
											j + 1);
									JSONObject json = jsonWords
											.optJSONObject(character);

									if (json != null) {
										WordInfo wordInfo = new WordInfo();
										wordInfo.setExample(character);
										wordInfo.setCharacter(json
												.optString("pinyin"));
										wordInfo.setTone(json
												.optString("wuxing"));
										wordInfo.setWeight(json.optInt("id"));
										wordMap.put(character, wordInfo);
									}
								}
							}

							model.setWordMap(wordMap);
						}
					}

					list.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
