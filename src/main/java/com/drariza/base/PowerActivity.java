/*
 * Lets the user edit one employee's permissions as a grid of checkboxes and hands the edited set
 * back to the calling activity. onCreate binds the boxes, reads the serialized permission string
 * from the "power" extra, parses it with Power.putPower and ticks the matching boxes. The save
 * menu item copies every box into a new Power, serializes it with toString and returns it under
 * the same "power" key with result code 4099. A select-all box sets every permission box at once,
 * and the cost-buy-price box is enabled only while the goods box is checked.
 */
package com.drariza.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.drariza.cnetshopcashier.R;
import com.drariza.utils.Power;

public class PowerActivity extends Activity {
	/**
	 * Not part of Power: this box only drives the others through selectAllCheckbox and is never
	 * read when saving.
	 */
	private CheckBox cb_chooseall;
	/**
	 * Each box from here on mirrors one boolean of Power. Adding a permission needs a field, a
	 * findViewById in initCheckboxs, and a line each in slotokay, setCheckboxState and
	 * selectAllCheckbox, or it is lost on one of those paths.
	 */
	private CheckBox cb_goods, cb_costbuy, cb_supplier, cb_unit, cb_worker, cb_vip;
	private CheckBox cb_buybill, cb_buybillmanage, cb_buyback, cb_buybackmanage;
	private CheckBox cb_pandian, cb_pandianmanage;
	private CheckBox cb_querystock;
	private CheckBox cb_payment, cb_paymentmanage;
	private CheckBox cb_settleaccount;
	private CheckBox cb_buyreport, cb_profit, cb_moneywater;
	private CheckBox cb_pos_salereport, cb_pos_jinyingzhuangkuang, cb_pos_yejireport,
			cb_pos_shouyingreport;
	private CheckBox cb_dayshouzhi;
	private CheckBox cb_systembaseinfoset;
	private CheckBox cb_pos_paytype, cb_pos_work;

	/**
	 * Serialized permission set: it starts as the incoming "power" extra and is replaced by the
	 * string built in slotokay just before that string is returned.
	 */
	private String _power = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.powermanage);
		setTitle("员工权限分配");
		// The mask limits the change to the home-as-up bit and the XOR flips it, so a bar that
		// starts without the up arrow gets one; pressing the arrow reaches android.R.id.home in
		// onOptionsItemSelected.
		ActionBar ab = getActionBar();
		ab.setDisplayOptions(ab.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP);// 设置actionbar可返回
		// Must run before setCheckboxState, which dereferences every checkbox field bound here.
		initCheckboxs();
		Intent intent = getIntent();
		_power = intent.getStringExtra("power");
		String title = intent.getStringExtra("name");
		// A non-empty name is shown in brackets after the title; an empty one keeps the plain
		// title.
		if (title.length() > 0) {
			setTitle("员工权限分配 [" + title + "]");
		}
		setCheckboxState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up finishes without calling setResult, so the caller receives a cancelled result and the
		// edits are dropped.
		case android.R.id.home:
			finish();
			break;
		case R.id.save_item:
			slotokay();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the result from the current box states only; the string received in _power plays no
	 * part in it.
	 */
	private void slotokay() {
		Power p = new Power();
		p.goods = cb_goods.isChecked();
		// cb_costbuy is read even while disabled, so a tick left on it is saved whatever the goods
		// box shows.
		p.goods_costbuy = cb_costbuy.isChecked();
		p.supplier = cb_supplier.isChecked();
		p.unit = cb_unit.isChecked();
		p.worker = cb_worker.isChecked();
		p.huiyuan = cb_vip.isChecked();
		p.buybill = cb_buybill.isChecked();
		p.buybillmanage = cb_buybillmanage.isChecked();
		p.buyback = cb_buyback.isChecked();
		p.buybackmanage = cb_buybackmanage.isChecked();
		p.pandian = cb_pandian.isChecked();
		p.pandianmanage = cb_pandianmanage.isChecked();
		p.stockquery = cb_querystock.isChecked();
		p.settleaccount = cb_settleaccount.isChecked();
		p.payment = cb_payment.isChecked();
		p.paymentbills = cb_paymentmanage.isChecked();
		p.dayshouzhi = cb_dayshouzhi.isChecked();
		p.moneywaterreport = cb_moneywater.isChecked();
		p.buyreport = cb_buyreport.isChecked();
		p.profitreport = cb_profit.isChecked();
		p.pos_salereport = cb_pos_salereport.isChecked();
		p.pos_jinyingzhuangkuang = cb_pos_jinyingzhuangkuang.isChecked();
		p.pos_yejireport = cb_pos_yejireport.isChecked();
		p.pos_shouyingreport = cb_pos_shouyingreport.isChecked();
		p.systembaseinfo = cb_systembaseinfoset.isChecked();
		p.pospaytype = cb_pos_paytype.isChecked();
		p.poswork = cb_pos_work.isChecked();

		_power = p.toString();
		Intent in = new Intent();
		in.putExtra("power", _power);
		// The new string travels back under the "power" key with result code 4099, and then the
		// activity closes.
		setResult(4099, in);
		finish();
	}

	/**
	 * Parses _power into a fresh Power and copies each boolean onto its box, the reverse of
	 * slotokay.
	 */
	private void setCheckboxState() {
		Power p = new Power();
		p.putPower(_power);
		// When this call changes the box's state, the goods listener sets cb_costbuy's enabled
		// flag to the new value.
		cb_goods.setChecked(p.goods);
		cb_costbuy.setChecked(p.goods_costbuy);
		cb_supplier.setChecked(p.supplier);
		cb_unit.setChecked(p.unit);
		cb_worker.setChecked(p.worker);
		cb_vip.setChecked(p.huiyuan);

		cb_buybill.setChecked(p.buybill);
		cb_buybillmanage.setChecked(p.buybillmanage);
		cb_buyback.setChecked(p.buyback);
		cb_buybackmanage.setChecked(p.buybackmanage);
		cb_pandian.setChecked(p.pandian);
		cb_pandianmanage.setChecked(p.pandianmanage);
		cb_querystock.setChecked(p.stockquery);

		cb_buyreport.setChecked(p.buyreport);
		cb_profit.setChecked(p.profitreport);
		cb_pos_salereport.setChecked(p.pos_salereport);

		cb_pos_jinyingzhuangkuang.setChecked(p.pos_jinyingzhuangkuang);
		cb_pos_yejireport.setChecked(p.pos_yejireport);
		cb_pos_shouyingreport.setChecked(p.pos_shouyingreport);

		cb_payment.setChecked(p.payment);
		cb_paymentmanage.setChecked(p.paymentbills);
		cb_dayshouzhi.setChecked(p.dayshouzhi);
		cb_settleaccount.setChecked(p.settleaccount);
		cb_moneywater.setChecked(p.moneywaterreport);
		cb_systembaseinfoset.setChecked(p.systembaseinfo);

		cb_pos_paytype.setChecked(p.pospaytype);
		cb_pos_work.setChecked(p.poswork);
	}

	private void initCheckboxs() {
		cb_chooseall = (CheckBox) findViewById(R.id.cb_chooseall);
		// Checking or unchecking this box pushes the same state onto every permission box.
		cb_chooseall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectAllCheckbox(isChecked);
			}
		});

		cb_goods = (CheckBox) findViewById(R.id.cb_p_goods);
		cb_costbuy = (CheckBox) findViewById(R.id.cb_p_costbuyprice);
		// Disabled until the goods box is checked; the goods listener at the end of this method
		// keeps the two in step.
		cb_costbuy.setEnabled(false);
		cb_supplier = (CheckBox) findViewById(R.id.cb_p_supplier);
		cb_unit = (CheckBox) findViewById(R.id.cb_p_unit);
		cb_worker = (CheckBox) findViewById(R.id.cb_p_worker);
		cb_vip = (CheckBox) findViewById(R.id.cb_p_vip);

		cb_buybill = (CheckBox) findViewById(R.id.cb_p_buybill);
		cb_buybillmanage = (CheckBox) findViewById(R.id.cb_p_buybillmanage);
		cb_buyback = (CheckBox) findViewById(R.id.cb_p_buyback);
		cb_buybackmanage = (CheckBox) findViewById(R.id.cb_p_buybackmanage);
		cb_pandian = (CheckBox) findViewById(R.id.cb_p_pandian);
		cb_pandianmanage = (CheckBox) findViewById(R.id.cb_p_pandianmanage);
		cb_querystock = (CheckBox) findViewById(R.id.cb_p_querystock);

		cb_buyreport = (CheckBox) findViewById(R.id.cb_p_buyreport);
		cb_profit = (CheckBox) findViewById(R.id.cb_p_profitreport);
		cb_pos_salereport = (CheckBox) findViewById(R.id.cb_p_pos_salereport);

		cb_pos_jinyingzhuangkuang = (CheckBox) findViewById(R.id.cb_p_pos_jinyingzhuangkuang);
		cb_pos_yejireport = (CheckBox) findViewById(R.id.cb_p_pos_yejireport);
		cb_pos_shouyingreport = (CheckBox) findViewById(R.id.cb_p_pos_shouyingreport);

		cb_payment = (CheckBox) findViewById(R.id.cb_p_payment);
		cb_paymentmanage = (CheckBox) findViewById(R.id.cb_p_paymentmanage);
		cb_dayshouzhi = (CheckBox) findViewById(R.id.cb_p_dayshouzhi);
		cb_settleaccount = (CheckBox) findViewById(R.id.cb_p_settleaccount);
		cb_moneywater = (CheckBox) findViewById(R.id.cb_p_moneywater);

		cb_systembaseinfoset = (CheckBox) findViewById(R.id.cb_p_systembaseset);

		cb_pos_paytype = (CheckBox) findViewById(R.id.cb_p_pospaytypes);
		cb_pos_work = (CheckBox) findViewById(R.id.cb_p_poswork);

		// Fires only on an actual state change, whether from a tap, selectAllCheckbox or
		// setCheckboxState. Unchecking goods disables cb_costbuy but leaves its checked state as
		// it was.
		cb_goods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cb_costbuy.setEnabled(isChecked);
			}
		});
	}

	private void selectAllCheckbox(boolean select) {

		// Goods is set before cost-buy, so when selecting, its listener has already enabled
		// cb_costbuy. setChecked also changes a disabled box, so deselecting clears cb_costbuy
		// too.
		cb_goods.setChecked(select);
		cb_costbuy.setChecked(select);
		cb_supplier.setChecked(select);
		cb_unit.setChecked(select);
		cb_worker.setChecked(select);
		cb_vip.setChecked(select);

		cb_buybill.setChecked(select);
		cb_buybillmanage.setChecked(select);
		cb_buyback.setChecked(select);
		cb_buybackmanage.setChecked(select);
		cb_pandian.setChecked(select);
		cb_pandianmanage.setChecked(select);
		cb_querystock.setChecked(select);

		cb_buyreport.setChecked(select);
		cb_profit.setChecked(select);
		cb_pos_salereport.setChecked(select);

		cb_pos_jinyingzhuangkuang.setChecked(select);
		cb_pos_yejireport.setChecked(select);
		cb_pos_shouyingreport.setChecked(select);

		cb_payment.setChecked(select);
		cb_paymentmanage.setChecked(select);
		cb_dayshouzhi.setChecked(select);
		cb_settleaccount.setChecked(select);
		cb_moneywater.setChecked(select);
		cb_systembaseinfoset.setChecked(select);

		cb_pos_paytype.setChecked(select);
		cb_pos_work.setChecked(select);
	}
}
