/*
 * Builds a NamingResult for one name from the data object of a successful object reply. It uses
 * the same field mapping as NameDetailResponse, but without a Profile wrapper and without reading
 * extra. Attributes are spread over fixed setters and also kept as a map and a list, characters
 * are collected into a map keyed by their text, and the sancai and five grid objects fill
 * nameParts and sections.
 */
package com.velnotor.naming.response;

import android.text.TextUtils;

import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.NameParts;
import com.velnotor.naming.model.NameSection;
import com.velnotor.naming.model.NameSections;
import com.velnotor.naming.model.NamingResult;
import com.velnotor.naming.model.WordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NameInfoResponse extends ObjectResponse {

	public NameInfoResponse(String json) {
		this.json = json;
	}

	@Override
	public Model buildResult() {
		NamingResult result = new NamingResult();

		// Without data, an empty NamingResult is returned and nameParts and sections are not
		// assigned at all.
		if (data != null) {
			HashMap<String, String> aliases = new HashMap<String, String>();
			List<String> candidates = new ArrayList<String>();

			// id goes to status, familyName to district and zishu to level.
			result.setStatus(data.optInt("id"));
			result.setTitle(data.optString("fullName"));
			result.setDistrict(data.optString("familyName"));
			result.setLevel(data.optInt("zishu"));

			JSONArray jsonAttrs = data.optJSONArray("attrInfos");

			if (jsonAttrs != null) {
				for (int i = 0; i < jsonAttrs.length(); i++) {
					JSONObject object = jsonAttrs.optJSONObject(i);

					if (object != null) {
						String label = object.optString("attrName");
						String name = object.optString("attrContent");

						// aliases keeps the last content per attribute name, while candidates
						// keeps every pair in reply order as name-content text. For example, X and
						// Y give X-Y.
						aliases.put(label, name);
						candidates.add(label + "-" + name);

						// Twelve fixed attribute names each select one setter, whose name does not
						// follow the attribute. An empty or unlisted name is kept only in aliases
						// and candidates.
						if (!TextUtils.isEmpty(label)) {
							if ("总论".equals(label)) {
								result.setWebsite(name);
							} else if ("性格".equals(label)) {
								result.setEmail(name);
							} else if ("意志".equals(label)) {
								result.setFamily(name);
							} else if ("事业".equals(label)) {
								result.setNote(name);
							} else if ("家庭".equals(label)) {
								result.setCity(name);
							} else if ("婚姻".equals(label)) {
								result.setPhone(name);
							} else if ("子女".equals(label)) {
								result.setRegion(name);
							} else if ("社交".equals(label)) {
								result.setMobile(name);
							} else if ("精神".equals(label)) {
								result.setSurnameHint(name);
							} else if ("财运".equals(label)) {
								result.setStreet(name);
							} else if ("健康".equals(label)) {
								result.setPostcode(name);
							} else if ("老运".equals(label)) {
								result.setFax(name);
							}
						}
					}
				}
			}

			result.setAliases(aliases);
			result.addCandidates(candidates);

			JSONArray jsonWords = data.optJSONArray("wordInfos");

			HashMap<String, WordInfo> wordMap = new HashMap<String, WordInfo>();

			if (jsonWords != null) {
				for (int i = 0; i < jsonWords.length(); i++) {
					JSONObject object = jsonWords.optJSONObject(i);

					if (object != null) {
						// Entries are keyed by wordJianti, so a repeated character keeps only its
						// last entry. Setters are crossed: pinyin goes to character, wuxing to
						// tone, wordFanti to radical, explainSimple to pinyin and jiegou to
						// meaning.
						String key = object.optString("wordJianti");

						WordInfo model = new WordInfo();
						model.setWeight(object.optInt("id"));
						model.setExample(key);
						model.setCharacter(object.optString("pinyin"));
						model.setTone(object.optString("wuxing"));
						model.setRadical(object.optString("wordFanti"));
						model.setStrokes(object.optInt("bihuaJianti"));
						model.setScore(object.optInt("bihuaXingmingxue"));
						model.setPinyin(object.optString("explainSimple"));
						model.setMeaning(object.optString("jiegou"));

						wordMap.put(key, model);
					}
				}
			}

			result.setWordMap(wordMap);

			NameParts nameParts = new NameParts();

			JSONObject sancai = data.optJSONObject("sanCaiInfo");

			// A missing sanCaiInfo object leaves all three nameParts fields unset.
			if (sancai != null) {
				nameParts.middle = sancai.optString("jieYu");
				nameParts.first = sancai.optString("jiXiong");
				nameParts.last = sancai.optString("wuXing");
			}

			result.nameParts = nameParts;

			NameSections nameSections = new NameSections();

			JSONObject wuges = data.optJSONObject("wuGeInfoMap");

			// Each of WAI, TIAN, DI, REN and ZONG becomes its own NameSection with jieYu, jiXiong
			// and a score kept as text. A missing key leaves that section unassigned, and a
			// missing wuGeInfoMap still assigns an empty NameSections.
			if (wuges != null) {
				JSONObject wai = wuges.optJSONObject("WAI");

				if (wai != null) {
					NameSection nameSection = new NameSection();

					nameSection.jieYu = wai.optString("jieYu");
					nameSection.jiXiong = wai.optString("jiXiong");
					nameSection.score = wai.optString("score");
					nameSections.waiGe = nameSection;
				}

				JSONObject tian = wuges.optJSONObject("TIAN");

				if (tian != null) {
					NameSection nameSection = new NameSection();

					nameSection.jieYu = tian.optString("jieYu");
					nameSection.jiXiong = tian.optString("jiXiong");
					nameSection.score = tian.optString("score");
					nameSections.tianGe = nameSection;
				}

				JSONObject di = wuges.optJSONObject("DI");

				if (di != null) {
					NameSection nameSection = new NameSection();

					nameSection.jieYu = di.optString("jieYu");
					nameSection.jiXiong = di.optString("jiXiong");
					nameSection.score = di.optString("score");
					nameSections.diGe = nameSection;
				}

				JSONObject ren = wuges.optJSONObject("REN");

				if (ren != null) {
					NameSection nameSection = new NameSection();

					nameSection.jieYu = ren.optString("jieYu");
					nameSection.jiXiong = ren.optString("jiXiong");
					nameSection.score = ren.optString("score");
					nameSections.renGe = nameSection;
				}

				JSONObject zong = wuges.optJSONObject("ZONG");

				if (zong != null) {
					NameSection nameSection = new NameSection();

					nameSection.jieYu = zong.optString("jieYu");
					nameSection.jiXiong = zong.optString("jiXiong");
					nameSection.score = zong.optString("score");
					nameSections.zongGe = nameSection;
				}
			}

			result.sections = nameSections;
		}

		// Parsing never throws here, because every read uses opt methods, which give defaults for
		// missing or mistyped keys.
		return result;
	}

}
