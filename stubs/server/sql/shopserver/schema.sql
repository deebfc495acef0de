-- Shop-server stand-in: the tables of one shop account (one SQLite file db<phone>.sqlite).
-- Column names are the field names of the program's structs (com.drariza.structs.*), so that
-- the synced file and the JSON replies map onto them by name. Dates: yyyy-MM-dd HH:mm:ss.

-- the owner's login
create table account (phone text not null, password text not null);

-- the shop's subject settings (one row; SubjectItem)
create table subject (ztname text not null default '', ztphone text not null default '',
  ztaddress text not null default '', zturl text not null default '',
  settleaccountid text not null default '', supplement text not null default '');
insert into subject default values;

-- master data: types (GTypeItem, CTypeItem, STypeItem), units, goods, customers, suppliers
-- (debt: what a customer owes the shop, what the shop owes a supplier)
create table gtypes (number text primary key, name text not null, parentid integer not null default -1, info text not null default '');
create table ctypes (number text primary key, name text not null, parentid integer not null default -1, info text not null default '');
create table stypes (number text primary key, name text not null, parentid integer not null default -1, info text not null default '');
create table units (number text primary key, name text not null, info text not null default '');
create table goods (number text primary key, barcode text not null default '', name text not null,
  format text not null default '', unit text not null default '', helpcode text not null default '',
  gtnumber text not null default '', cost_price real not null default 0, tradeprice real not null default 0,
  retailprice real not null default 0, stock real not null default 0, state integer not null default 1);
create table customers (number text primary key, name text not null, ctnumber text not null default '',
  state integer not null default 1, debt real not null default 0);
create table suppliers (number text primary key, name text not null, stnumber text not null default '',
  debt real not null default 0);

-- workers (WorkerItem; power in utils.Power's format)
create table workers (id integer primary key, phone text not null unique, isoperator integer not null default 0,
  power text not null default '', password text not null default '', type integer not null default 0,
  parent text not null, name text not null, sex integer not null default 0, birthday text not null default '',
  state integer not null default 1, info text not null default '');

-- settle accounts (SettleAccountItem) and the POS's extra pay types 30.. (PosPayItem)
create table settleaccounts (id text primary key, name text not null);
create table pospaytypes (paytype integer primary key, alias text not null, state integer not null default 1);

-- income (type 0) and expense (type 1) projects (ShouzhiItem) and the daily entries (ShouZhiWater)
create table inouttypes (id integer primary key, type integer not null, name text not null, info text not null default '');
create table shouzhiwaters (id integer primary key, type integer not null, project integer not null,
  money real not null default 0, waterdt text not null, workerid text not null default '',
  settleaccountid text not null default '', info text not null default '');

-- sale and sale-return bills (SaleBillItem); state 0 normal, -1 voided
create table salebills (number text primary key, saletype integer not null default 0,
  customernumber text not null default '', goodslist text not null default '', goodscount real not null default 0,
  goodsmoney real not null default 0, rebate integer not null default 100, youhui real not null default 0,
  money real not null default 0, paymoney real not null default 0, thisqianmoney real not null default 0,
  paytype integer not null default 0, settleaccountid text not null default '', dt text not null,
  businessman text not null default '', workerid text not null default '', state integer not null default 0,
  info text not null default '');
create table salebacks (number text primary key, saletype integer not null default 0,
  customernumber text not null default '', goodslist text not null default '', goodscount real not null default 0,
  goodsmoney real not null default 0, rebate integer not null default 100, youhui real not null default 0,
  money real not null default 0, paymoney real not null default 0, thisqianmoney real not null default 0,
  paytype integer not null default 0, settleaccountid text not null default '', dt text not null,
  businessman text not null default '', workerid text not null default '', state integer not null default 0,
  info text not null default '');

-- purchase and purchase-return bills (BuyBillItem)
create table buybills (number text primary key, suppliernumber text not null default '',
  goodslist text not null default '', goodscount real not null default 0, goodsmoney real not null default 0,
  youhui real not null default 0, money real not null default 0, paymoney real not null default 0,
  thisqianmoney real not null default 0, settleaccountid text not null default '', dt text not null,
  businessman text not null default '', workerid text not null default '', state integer not null default 0,
  info text not null default '');
create table buybacks (number text primary key, suppliernumber text not null default '',
  goodslist text not null default '', goodscount real not null default 0, goodsmoney real not null default 0,
  youhui real not null default 0, money real not null default 0, paymoney real not null default 0,
  thisqianmoney real not null default 0, settleaccountid text not null default '', dt text not null,
  businessman text not null default '', workerid text not null default '', state integer not null default 0,
  info text not null default '');

-- stock-take bills (PdianBillItem; a line's count is the book stock, its price the counted stock)
create table pandianbills (number text primary key, goodslist text not null default '', dt text not null,
  workerid text not null default '', state integer not null default 0, info text not null default '');

-- POS bills (PosBillItem); model 0 POS sale, -1 POS return, 1 mini-program bill
create table posbills (billnumber text primary key, model integer not null default 0, paytype integer not null default 0,
  paymoney real not null default 0, youhui real not null default 0, hymagic text not null default '',
  jifen integer not null default 0, goodslist text not null default '', settleaccountid text not null default '',
  dt text not null, businessman text not null default '', workerid text not null default '',
  info text not null default '');

-- supplier payment bills (PaymentBillItem) and customer receipt bills (ReceviableBillItem)
create table paymentbills (number text primary key, suppliernumber text not null, paymoney real not null default 0,
  youhui real not null default 0, paytype integer not null default 0, settleaccountid text not null default '',
  dt text not null, businessman text not null default '', workerid text not null default '',
  state integer not null default 0, info text not null default '');
create table receivablebills (number text primary key, customernumber text not null, paymoney real not null default 0,
  youhui real not null default 0, paytype integer not null default 0, settleaccountid text not null default '',
  dt text not null, businessman text not null default '', workerid text not null default '',
  state integer not null default 0, info text not null default '');

-- members and their waters; magic 0 top-up, 1 points added, 2 points taken, 3 points for joining,
-- 4 stored value used, 5 points redeemed, 6 consumption
create table huiyuans (hymagic text primary key, name text not null, phone text not null default '',
  money real not null default 0, jifen real not null default 0, dt text not null default '');
create table hywaters (id integer primary key, hymagic text not null, magic integer not null, data real not null default 0,
  waterdt text not null, settleaccountid text not null default '', workerid text not null default '',
  info text not null default '');

-- renewal orders (WxpayPage; state NOTPAY or CLOSED) and the users' feedback (MessagePage)
create table renews (id integer primary key, totalfee integer not null, body text not null default '',
  state text not null, dt text not null);
create table messages (id integer primary key, workerid text not null default '', message text not null, dt text not null);
-- the customers' scan payments (payment code) that the POS asks the payment services for
-- (paytype wx or jialian); a billing service, so an order stays NOTPAY
create table scanpayorders (out_trade_no text primary key, paytype text not null, totalfee integer not null,
  authcode text not null, state text not null default 'NOTPAY', dt text not null);
