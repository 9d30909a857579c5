/*
 * Price record with a label, a goods id and total and original amounts in hundredths, with getters
 * that format those amounts as yuan strings.
 */
package com.velnotor.naming.model;

import java.text.DecimalFormat;

public class Price extends Model {

	private String label;
	/**
	 * Boxed so that each value stays null until set.
	 */
	private Integer total;
	private Integer goodsId;
	private Integer originalPrice;

	public Price() {}

	public void setLabel(String inString) {
		this.label = inString;
	}

	public String getLabel() {
		return label;
	}

	public void setTotal(Integer inInt) {
		this.total = inInt;
	}

	public void setGoodsId(Integer inInt) {
		this.goodsId = inInt;
	}

	public Integer getGoodsId() {
		return goodsId;
	}

	public void setOriginalPrice(Integer inInt) {
		this.originalPrice = inInt;
	}
	/**
	 * Values are in hundredths: an original price of 1250 formats as "￥12.50". A null one throws
	 * NullPointerException on unboxing.
	 */
	public String getFormattedOriginalPrice() {
		DecimalFormat df = new DecimalFormat( "#0.00" );
		return "￥" + df.format(originalPrice / 100.0);
	}
	/**
	 * Uses the same format as the original price, e.g. 99 becomes "￥0.99". A null total throws
	 * NullPointerException on unboxing.
	 */
	public String getFormattedTotal() {
		DecimalFormat df = new DecimalFormat( "#0.00" );
		return "￥" + df.format(total / 100.0);
	}

	/**
	 * The remark is accepted and discarded.
	 */
	public void setRemark(String inString) {}

}
