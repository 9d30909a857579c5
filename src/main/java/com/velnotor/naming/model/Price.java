package com.velnotor.naming.model;

import java.text.DecimalFormat;

public class Price extends Model {

	private String label;
	private Integer total;
	private Integer amount;
	private Integer discount;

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

	public void setAmount(Integer inInt) {
		this.amount = inInt;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setDiscount(Integer inInt) {
		this.discount = inInt;
	}
	/**
	 * Values are in hundredths: a discount of 1250 formats as "￥12.50". A null discount throws
	 * NullPointerException on unboxing.
	 */
	public String getFormattedDiscount() {
		DecimalFormat df = new DecimalFormat( "#0.00" );
		return "￥" + df.format(discount / 100.0);
	}
	public String getFormattedTotal() {
		DecimalFormat df = new DecimalFormat( "#0.00" );
		return "￥" + df.format(total / 100.0);
	}

	/**
	 * The remark is accepted but not stored.
	 */
	public void setRemark(String inString) {}

}
