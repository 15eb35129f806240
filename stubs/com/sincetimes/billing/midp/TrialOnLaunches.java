/*
 * Stand-in for the billing SDK's launch check, which no registry serves. It never bills and never
 * counts launches: it answers unpaid, so the MIDlet ends at launch as its code says. Only a test's
 * own call to setPaid can make it answer paid.
 */
package com.sincetimes.billing.midp;

import javax.microedition.midlet.MIDlet;

public class TrialOnLaunches
{
	private static boolean paid = false;

	/** For tests only: the answer that checkOnLaunchesBilling gives from now on. */
	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	public static boolean checkOnLaunchesBilling(MIDlet midlet)
	{
		return paid;
	}
}
