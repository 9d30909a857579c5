/*
 * Turns each entry of a successful reply's data array into a Price holding the goods id,
 * description, content text, original price and discounted price.
 */
package com.velnotor.naming.response;

import com.velnotor.naming.model.Model;
import com.velnotor.naming.model.Price;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListResponse extends ListResponse {

	public GoodsListResponse(String json) {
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

					Price model = new Price();

					if (object != null) {
						// The discounted price goes to total.
						model.setGoodsId(object.optInt("goodsId"));
						model.setLabel(object.optString("goodsDesc"));
						model.setRemark(object.optString("goodsContent"));
						model.setOriginalPrice(object.optInt("goodsOriginPrice"));
						model.setTotal(object.optInt("goodsDiscountPrice"));
					}

					// A Price is added even for a null entry, and missing keys read as 0 or an
					// empty string. A JSONException ends the loop and returns what was built so
					// far.
					list.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
