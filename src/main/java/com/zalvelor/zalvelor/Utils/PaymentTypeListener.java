/*
 * Holds the chosen payment mode as process-wide static flags. Each setter sets one flag true and
 * clears the others, so exactly one is true. Cash is the default.
 */
package com.zalvelor.zalvelor.Utils;

public class PaymentTypeListener
{
	static Boolean cash = true;
	static Boolean card = false;
	static Boolean paytm = false;

	public static Boolean isCash()
	{
		return cash;
	}

	public static Boolean isCard()
	{
		return card;
	}

	public static Boolean isPaytm()
	{
		return paytm;
	}

	public static void setCash()
	{
		cash = true;
		card = false;
		paytm = false;
	}

	public static void setCard()
	{
		card = true;
		cash = false;
		paytm = false;
	}

	public static void setPaytm()
	{
		paytm = true;
		card = false;
		cash = false;
	}
}
