/*
 * Turns each object in a successful reply's data array into a UserInfo describing one order. This
 * covers goods description and prices, order number, creation and expiry times, expired flag,
 * status, and the family name, birth dates and gender it carries.
 */
package com.velnotor.naming.response;

import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersResponse extends ListResponse {

	public OrdersResponse(String json) {
		this.json = json;
	}

	@Override
	public List<Model> buildList() {
		List<Model> list = new ArrayList<Model>();

		try {
			if (dataArray != null) {
				int size = dataArray.length();

				for (int i = 0; i < size; i++) {
					JSONObject object = (JSONObject) dataArray.get(i);

					UserInfo model = new UserInfo();

					// Unlike the other list parsers, a null entry adds nothing, so list positions
					// can differ from the reply's.
					if (object != null) {
						// Setter names differ from the keys: ordersId goes to rank, goodsPrice to
						// amount, original price to score and orderStatus to age.
						model.setRank(object.optInt("ordersId"));
						model.setGoodsDesc(object.optString("goodsDesc"));
						model.setAmount(object.optInt("goodsPrice"));
						model.setScore(object.optInt("goodsOriginPrice"));
						model.setCreateTime(object.optString("createTime"));
						model.setOrderNo(object.optString("orderNo"));
						// isExpire reads as false when absent; other missing keys read as 0 or
						// empty text.
						model.setExpired(object.optBoolean("isExpire"));
						model.setAge(object.optInt("orderStatus"));
						model.setFamilyName(object.optString("familyName"));
						model.setBornDate(object.optString("bornDate"));
						model.setBornDateNongli(object.optString("bornDateNongli"));
						model.setGender(object.optString("gender"));
						model.setExpireTime(object.optString("expireTime"));
						list.add(model);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
