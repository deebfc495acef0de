package com.drariza.finance;

import android.content.DialogInterface;
import android.widget.EditText;

import com.drariza.base.BaseDataListActivity;
import com.drariza.cnetshopcashier.GlobalVar;
import com.drariza.cnetshopcashier.R;
import com.drariza.server.WebPostAndroidWorker;
import com.drariza.structs.SettleAccountItem;

import java.util.List;

/**
 * 结算账户: the shop's settle accounts (GlobalVar._settleaccountslist), added, renamed and deleted
 * on the server's account page as the type screens do for their types; the shared list changes
 * only after the server's reply.
 */
public class SettleAccountsForm extends BaseDataListActivity<SettleAccountItem> {

	public SettleAccountsForm() {
		super("结算账户", "账户", WebPostAndroidWorker.weburl_account_page, "正在保存数据...");
	}

	@Override
	protected List<SettleAccountItem> items() {
		return GlobalVar._settleaccountslist;
	}

	@Override
	protected String rowText(SettleAccountItem account) {
		return account.name;
	}

	@Override
	protected void delete(SettleAccountItem account) {
		new SaveAccountTask("delete-settleaccount", account, null).execute();
	}

	/** Asks a new account's name (account null) or a new name for account. */
	@Override
	protected void input(final SettleAccountItem account) {
		final EditText et = new EditText(this);
		if (account != null)
			et.setText(account.name);
		inputDialog("请输入账户名称", et, R.drawable.android_edit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SettleAccountItem changed = new SettleAccountItem();
				changed.name = GlobalVar.clearSpecialSymbols(et.getText().toString().trim());
				if (!changed.name.isEmpty())
					new SaveAccountTask(account == null ? "insert-settleaccount" : "update-settleaccount",
							account, changed).execute();
			}
		});
	}

	/** insert- answers the new id, update- and delete- answer success. */
	private class SaveAccountTask extends SaveTask {
		public SaveAccountTask(String code, SettleAccountItem account, SettleAccountItem changed) {
			super(code, account, changed, (account != null ? "&id=" + account.id : "")
					+ (changed != null ? "&name=" + GlobalVar.encodeUtf8(changed.name) : ""));
		}

		@Override
		protected boolean isNewNumber(String result) {
			return result.matches("[0-9]+");
		}

		@Override
		protected void setNumber(SettleAccountItem changed, String id) {
			changed.id = id;
		}

		@Override
		protected void changed(SettleAccountItem account, SettleAccountItem changed) {
			account.name = changed.name;
		}
	}
}
