package com.zalvelor.zalvelor.Utils;

/**
 * Exactly one of the three flags is true at a time, with cash as the default. The state is static
 * and shared across the process.
 */
public class PaymentTypeListener
{
	static Boolean cash = Boolean.valueOf(true);
	static Boolean card = Boolean.valueOf(false);
	static Boolean paytm = Boolean.valueOf(false);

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
		cash = Boolean.valueOf(true);
		card = Boolean.valueOf(false);
		paytm = Boolean.valueOf(false);
	}

	public static void setCard()
	{
		card = Boolean.valueOf(true);
		cash = Boolean.valueOf(false);
		paytm = Boolean.valueOf(false);
	}

	public static void setPaytm()
	{
		paytm = Boolean.valueOf(true);
		card = Boolean.valueOf(false);
		cash = Boolean.valueOf(false);
	}
}
