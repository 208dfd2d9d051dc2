/*
 * Maps each payment method to a string code and a drawable icon, and several constants share one
 * icon. PayDialog resolves its incoming code through PayLauncher.findPayType.
 */
package com.ixneren.reader.ui.pay;

import com.TXTmfxs.singlebook.R;

public enum PayType {
	COPPER_PAY("-1",R.drawable.icon_dia_pay_copper)
	,MOBILE_PAY("1",R.drawable.icon_pay_type_mobile)
	,UNICOM_PAY("2",R.drawable.icon_pay_type_liantong)
	,CHINA_TELE("3",R.drawable.icon_pay_type_dianxin)
	,ALIPAY("4",R.drawable.icon_pay_type_alipay)
	,CARD_PAY("5",R.drawable.icon_pay_type_wx)
	,RECHARGE_PAY("6",R.drawable.icon_pay_type_wx)
	,WX_PAY("7",R.drawable.icon_pay_type_wx)
	,HUAW_PAY("8",R.drawable.icon_pay_type_wx);

	/**
	 * Codes run from "-1" to "8", one per constant.
	 */
	private String payType;
	private int resId;

	private PayType(String payType,int resId){
		this.payType = payType;
		this.resId = resId;
	}

	public String getPayType(){
		return payType;
	}

	public int getResId(){
		return resId;
	}
}
