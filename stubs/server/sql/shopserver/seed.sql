-- Shop-server stand-in: the seed shop account 13800000000 (owner password 123456).
-- Dates are made when the file is made, relative to that day (local time).
-- Bill goodslists: sale/buy/stock-take lines goodsnumber/count/price/info/cost, POS lines
-- goodsnumber/count/price/rebate/cost, lines joined by //.

insert into account values ('13800000000', '123456');
update subject set ztname='阳光便利店', ztphone='13800000000', ztaddress='上海市浦东新区世纪大道100号', settleaccountid='1';

insert into gtypes (number, name) values ('T01', '饮料'), ('T02', '零食'), ('T03', '日用品');
insert into ctypes (number, name) values ('C01', '零售客户'), ('C02', '批发客户');
insert into stypes (number, name) values ('S01', '食品供应商'), ('S02', '日用品供应商');
insert into units (number, name) values ('U01', '瓶'), ('U02', '袋'), ('U03', '个'), ('U04', '盒');
insert into goods (number, barcode, name, format, unit, helpcode, gtnumber, cost_price, tradeprice, retailprice, stock, state) values
  ('G0001', '6901234500011', '矿泉水', '550ml', '瓶', 'KQS', 'T01', 1.0, 1.5, 2.0, 120, 1),
  ('G0002', '6901234500028', '可乐', '330ml', '瓶', 'KL', 'T01', 2.0, 2.6, 3.5, 80, 1),
  ('G0003', '6901234500035', '薯片', '70g', '袋', 'SP', 'T02', 3.5, 4.5, 6.0, 40, 1),
  ('G0004', '6901234500042', '牙刷', '软毛', '个', 'YS', 'T03', 4.0, 6.0, 8.5, 25, 1),
  ('G0005', '6901234500059', '纸巾', '10包', '袋', 'ZJ', '', 8.0, 10.0, 12.9, 0, 0);
insert into customers (number, name, ctnumber, state) values
  ('K001', '张三', 'C01', 1), ('K002', '李四商行', 'C02', 1), ('K003', '王五', 'C01', 0);
insert into suppliers (number, name, stnumber) values
  ('V001', '华东食品批发', 'S01'), ('V002', '日用百货公司', 'S02');

-- 13900000001 may log in (a cashier's rights), 13900000002 may not, 13900000003 is disabled
insert into workers (id, phone, isoperator, power, password, type, parent, name, sex, birthday, state) values
  (1, '13900000001', 1, '100001000000100000000001001', '111111', 0, '13800000000', '王小明', 0, '1995-05-01', 1),
  (2, '13900000002', 0, '', '', 0, '13800000000', '李大姐', 1, '1980-10-12', 1),
  (3, '13900000003', 1, '100000000000000000000000001', '333333', 0, '13800000000', '赵六', 0, '1990-01-20', 0);

insert into settleaccounts (id, name) values ('1', '现金'), ('2', '银行卡'), ('3', '微信');
insert into pospaytypes (paytype, alias, state) values (30, '美团', 1), (31, '饿了么', 1), (32, '储值卡', 0);
insert into inouttypes (id, type, name) values (1, 0, '其他收入'), (2, 0, '废品回收'), (3, 1, '房租'), (4, 1, '水电费'), (5, 1, '员工餐');

insert into shouzhiwaters (type, project, money, waterdt, workerid, settleaccountid, info) values
  (0, 2, 50, datetime('now','localtime','start of day','+10 hours'), '13800000000', '1', '纸箱'),
  (1, 5, 30, datetime('now','localtime','start of day','+12 hours'), '13900000001', '1', '午饭'),
  (1, 3, 3000, datetime('now','localtime','start of month','-1 months','+2 days','+9 hours'), '13800000000', '2', ''),
  (0, 1, 20, datetime('now','localtime','start of month','-2 months','+5 days','+9 hours'), '13800000000', '1', '');

insert into salebills (number, saletype, customernumber, goodslist, goodscount, goodsmoney, rebate, youhui, money, paymoney, thisqianmoney, settleaccountid, dt, businessman, workerid, state, info) values
  ('XS0001', 0, 'K001', 'G0001/2.0/2.0/ /1.0//G0003/1.0/6.0/ /3.5', 3, 10, 100, 0, 10, 10, 0, '1', datetime('now','localtime','start of day','+9 hours','+20 minutes'), '13900000001', '13900000001', 0, ''),
  ('XS0002', 1, 'K002', 'G0002/24.0/2.6/整箱/2.0', 24, 62.4, 95, 0.28, 59, 50, 9, '2', datetime('now','localtime','start of day','+10 hours'), '13800000000', '13800000000', 0, '月结'),
  ('XS0003', 0, 'K001', 'G0004/1.0/8.5/ /4.0', 1, 8.5, 100, 0, 8.5, 8.5, 0, '1', datetime('now','localtime','start of day','+11 hours'), '13900000001', '13900000001', -1, '作废'),
  ('XS0004', 1, 'K002', 'G0001/48.0/1.5/ /1.0', 48, 72, 100, 0, 72, 52, 20, '1', datetime('now','localtime','start of month','-1 months','+3 days','+14 hours'), '13800000000', '13800000000', 0, '');
insert into salebacks (number, saletype, customernumber, goodslist, goodscount, goodsmoney, rebate, youhui, money, paymoney, thisqianmoney, settleaccountid, dt, businessman, workerid, state, info) values
  ('XT0001', 0, 'K001', 'G0001/1.0/2.0/ /1.0', 1, 2, 100, 0, 2, 2, 0, '1', datetime('now','localtime','start of day','+15 hours'), '13900000001', '13900000001', 0, '破损'),
  ('XT0002', 1, 'K002', 'G0001/6.0/1.5/ /1.0', 6, 9, 100, 0, 9, 9, 0, '1', datetime('now','localtime','start of month','-1 months','+6 days','+10 hours'), '13800000000', '13800000000', 0, '');

insert into buybills (number, suppliernumber, goodslist, goodscount, goodsmoney, youhui, money, paymoney, thisqianmoney, settleaccountid, dt, businessman, workerid, state, info) values
  ('JH0001', 'V001', 'G0001/48.0/1.0/ /1.0//G0002/24.0/2.0/ /2.0', 72, 96, 1, 95, 95, 0, '2', datetime('now','localtime','start of day','+8 hours'), '13800000000', '13800000000', 0, ''),
  ('JH0002', 'V002', 'G0004/20.0/4.0/ /4.0', 20, 80, 0, 80, 50, 30, '1', datetime('now','localtime','start of month','-1 months','+1 days','+9 hours'), '13800000000', '13800000000', 0, '');
insert into buybacks (number, suppliernumber, goodslist, goodscount, goodsmoney, youhui, money, paymoney, thisqianmoney, settleaccountid, dt, businessman, workerid, state, info) values
  ('JT0001', 'V001', 'G0003/5.0/3.5/过期/3.5', 5, 17.5, 0, 17.5, 17.5, 0, '1', datetime('now','localtime','start of day','+16 hours'), '13800000000', '13800000000', 0, ''),
  ('JT0002', 'V002', 'G0004/2.0/4.0/ /4.0', 2, 8, 0, 8, 8, 0, '1', datetime('now','localtime','start of month','-2 months','+8 days','+9 hours'), '13800000000', '13800000000', 0, '');

insert into pandianbills (number, goodslist, dt, workerid, state, info) values
  ('PD0001', 'G0001/120.0/118.0/ /1.0//G0004/25.0/26.0/ /4.0', datetime('now','localtime','start of day','+18 hours'), '13800000000', 0, '月中盘点'),
  ('PD0002', 'G0003/42.0/40.0/ /3.5', datetime('now','localtime','start of month','-1 months','+20 days','+18 hours'), '13800000000', 0, '');

-- POS bills: today from 00:00:00 (P0001..P0005), one a second before today, two in past months
insert into posbills (billnumber, model, paytype, paymoney, youhui, hymagic, jifen, goodslist, settleaccountid, dt, businessman, workerid, info) values
  ('P0001', 0, 0, 5.5, 0, '', 0, 'G0001/1.0/2.0/100.0/1.0//G0002/1.0/3.5/100.0/2.0', '1', datetime('now','localtime','start of day'), '13900000001', '13900000001', ''),
  ('P0002', 0, 1, 12, 0, '', 0, 'G0003/2.0/6.0/100.0/3.5', '3', datetime('now','localtime','start of day','+9 hours'), '13900000001', '13900000001', ''),
  ('P0003', -1, 0, 2, 0, '', 0, 'G0001/1.0/2.0/100.0/1.0', '1', datetime('now','localtime','start of day','+10 hours','+30 minutes'), '13900000001', '13900000001', '退货'),
  ('P0004', 1, 2, 8, 0.5, 'HY001', 8, 'G0004/1.0/8.5/100.0/4.0', '1', datetime('now','localtime','start of day','+11 hours'), '13800000000', '13800000000', '小程序'),
  ('P0005', 0, 30, 6.3, 0, '', 0, 'G0002/2.0/3.5/90.0/2.0', '1', datetime('now','localtime','start of day','+12 hours'), '13900000001', '13800000000', ''),
  ('P0006', 0, 0, 6, 0, '', 0, 'G0001/3.0/2.0/100.0/1.0', '1', datetime('now','localtime','start of day','-1 seconds'), '13900000001', '13900000001', ''),
  ('P0007', 0, 0, 17.5, 0, '', 0, 'G0002/5.0/3.5/100.0/2.0', '1', datetime('now','localtime','start of month','-1 months','+9 days','+19 hours'), '13900000001', '13900000001', ''),
  ('P0008', 0, 11, 24, 0, '', 0, 'G0003/4.0/6.0/100.0/3.5', '3', datetime('now','localtime','start of month','-2 months','+14 days','+13 hours'), '13800000000', '13800000000', '');

insert into paymentbills (number, suppliernumber, paymoney, youhui, settleaccountid, dt, businessman, workerid, state, info) values
  ('FK0001', 'V002', 20, 0, '1', datetime('now','localtime','start of day','+14 hours'), '13800000000', '13800000000', 0, ''),
  ('FK0002', 'V002', 10, 0, '2', datetime('now','localtime','start of month','-1 months','+12 days','+9 hours'), '13800000000', '13800000000', 0, '');
insert into receivablebills (number, customernumber, paymoney, youhui, settleaccountid, dt, businessman, workerid, state, info) values
  ('SK0001', 'K002', 9, 0, '2', datetime('now','localtime','start of day','+17 hours'), '13800000000', '13800000000', 0, ''),
  ('SK0002', 'K002', 20, 0, '1', datetime('now','localtime','start of month','-1 months','+15 days','+9 hours'), '13800000000', '13800000000', 0, '');

insert into huiyuans (hymagic, name, phone, money, jifen, dt) values
  ('HY001', '陈会员', '13700000001', 183, 100, datetime('now','localtime','start of month','-2 months','+1 days','+9 hours')),
  ('HY002', '周会员', '13700000002', 100, 20, datetime('now','localtime','start of day','+8 hours'));
insert into hywaters (hymagic, magic, data, waterdt, settleaccountid, workerid, info) values
  ('HY001', 0, 200, datetime('now','localtime','start of day','+9 hours'), '1', '13800000000', '充值'),
  ('HY001', 1, 10, datetime('now','localtime','start of day','+9 hours','+5 minutes'), '', '13800000000', ''),
  ('HY001', 2, 5, datetime('now','localtime','start of day','+9 hours','+10 minutes'), '', '13800000000', ''),
  ('HY002', 3, 20, datetime('now','localtime','start of day','+8 hours'), '', '13800000000', ''),
  ('HY001', 4, 8, datetime('now','localtime','start of day','+11 hours'), '', '13800000000', ''),
  ('HY001', 5, 30, datetime('now','localtime','start of day','+13 hours'), '', '13800000000', '兑换牙刷'),
  ('HY001', 6, 8, datetime('now','localtime','start of day','+11 hours'), '', '13800000000', ''),
  ('HY002', 0, 100, datetime('now','localtime','start of month','-1 months','+4 days','+10 hours'), '2', '13800000000', '');

-- opening debts (a supplier the shop owes, a customer who owes the shop)
update suppliers set debt=150 where number='V001';
update customers set debt=80 where number='K001';
