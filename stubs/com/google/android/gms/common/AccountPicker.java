/*
 * STAND-IN for Google Play services' account picker: the intent it makes names the picker's
 * action; the host (the device, or Robolectric in the start and the tests) answers it with
 * AccountManager.KEY_ACCOUNT_NAME.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class AccountPicker {
	public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

	/**
	 * Only account types and the selected account reach the intent; the other arguments are
	 * ignored, unlike Play services.
	 */
	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
		Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, allowableAccountTypes);
		if (selectedAccount != null)
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, selectedAccount.name);
		return intent;
	}
}
