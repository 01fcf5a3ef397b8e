package com.quanovo.libv2.activity;

/**
 * The base of the first-run activity, whose footer holds the submit button.
 */
public abstract class EFBaseInitActivity extends EFBaseActivity
{
	/**
	 * Shows (mode true) or hides the footer's submit button for the given fragment.
	 */
	public abstract void setButtonFooterSubmit(Object target, boolean mode);
}
