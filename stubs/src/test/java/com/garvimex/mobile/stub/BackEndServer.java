// Stand-in for the back end (the web API at URLUtils.HOST) and for the card issuer's service (the
// API at URLUtils.ETCURL that the CardSDK stand-in calls, see issuerRoutes). A small HTTP
// server on 127.0.0.1 with its state in memory: the SDK user made by the app check, the issuer's
// cards, the user's cards, addresses, orders, vouchers, load reports, open-card applications and
// uploads. The seed data in the constructor is its database; every reply is computed from that
// state and the request. Back end replies: {"state":"success","body":..} or
// {"state":"fail","errCode":..,"errMsg":..}; issuer replies: {"result":"0"|code,"desc":..,"data":..}.
// No payment service exists here: an order becomes paid ("payed", top-up under way) only through
// setOrderPayed, and credited ("success", money waiting on the card) through setOrderCredited;
// setOrderPaid does both. Only a test's own call makes a path fail (refuse) or an issuer path give
// a reply of its choosing (setIssuerReply), to show how the SDK takes a refusal or a broken reply.
package com.garvimex.mobile.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackEndServer {
	private static final String BASE = "/baseWeb", ISSUER = "/sdhwmcfe/";
	private static final String ORGIDS = "010174", PARTNER = "2088000000001234", SIGN_KEY = "stand-in-key";
	private static final BigDecimal MIN = new BigDecimal("50.00"), MAX = new BigDecimal("5000.00"),
			HUNDRED = new BigDecimal(100), VOUCHER = new BigDecimal("10.00");
	private static final String VEHICLE_VERSION = "1";
	private static final int SDK_VERSION = 1;

	private interface Api {
		Object run() throws Exception;
	}

	/** 业务失败: 后台答 errCode/errMsg, 发卡方答 result/desc */
	private static class Fail extends Exception {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static class Card {
		String no, shortNo, plate, holder;
		long balance, store, adjust;// 分
	}

	private static class User {
		String id, name, phone, token;
		final List<JSONObject> cards = new ArrayList<JSONObject>();// 绑定的卡
	}

	/** 每个路径最近一次请求的请求头, 供测试查看 */
	public final Map<String, Headers> requestHeaders = new ConcurrentHashMap<String, Headers>();
	private final String appKey;
	private final HttpServer server;
	private final Map<String, Api> routes = new HashMap<String, Api>();
	private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();// 新的在前
	private final List<JSONObject> addresses = new ArrayList<JSONObject>();
	private final List<JSONObject> vouchers = new ArrayList<JSONObject>();
	private final List<JSONObject> loadReports = new ArrayList<JSONObject>();
	private final List<JSONObject> openCards = new ArrayList<JSONObject>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, Boolean> devices = new HashMap<String, Boolean>();// 读卡器 -> 已认证
	private final Set<String> wastes = new HashSet<String>();// 写卡流水号
	private final List<JSONObject> tips = new ArrayList<JSONObject>(), channels = new ArrayList<JSONObject>(),
			banks = new ArrayList<JSONObject>();
	private final JSONArray amounts = new JSONArray(), vehicles = new JSONArray();
	private String serviceNotice = "";
	private int counter;

	// 当前请求 (请求逐个处理)
	private JSONObject q;
	private String token, contentType;
	private byte[] raw;

	private BackEndServer(String appKey) throws IOException {
		this.appKey = appKey;
		addIssuerCard("37010101010000000011", "0101010000000011", "鲁A12345", "张三", 12050, 0);
		addIssuerCard("37010101010000000029", "0101010000000029", "鲁B67890", "李四", 0, 0);
		for (String a : new String[] { "100", "200", "500", "1000", "2000" }) {
			amounts.put(a);
		}
		channels.add(obj("paramCode", "101", "paramValue", "1", "paramNameCn", "银行卡支付", "description", "支持储蓄卡、信用卡"));
		channels.add(obj("paramCode", "102", "paramValue", "1", "paramNameCn", "支付宝支付", "description", "推荐支付宝用户使用"));
		String[][] bankSeed = { { "工商银行", "ICBC" }, { "农业银行", "ABC" }, { "中国银行", "BOC" }, { "建设银行", "CCB" },
				{ "交通银行", "BCM" } };
		for (String[] b : bankSeed) {
			banks.add(obj("bankName", b[0], "bankCode", b[1]));
		}
		String[][] carSeed = { { "大众", "朗逸", "速腾", "帕萨特" }, { "丰田", "卡罗拉", "凯美瑞" }, { "本田", "思域", "雅阁" } };
		for (String[] c : carSeed) {
			JSONArray types = new JSONArray();
			for (int i = 1; i < c.length; i++) {
				types.put(obj("name", c[i]));
			}
			vehicles.put(obj("brand", c[0], "list", types));
		}
		tips.add(obj("businessCode", "QC", "headerHtmlCode", "<b>写卡提示</b>", "otherHtmlCode", "写卡时请勿移动卡片",
				"footerHtmlCode", "客服电话 96659"));
		tips.add(obj("businessCode", "CZ", "headerHtmlCode", "<b>充值提示</b>", "otherHtmlCode", "充值金额为100元的整数倍",
				"footerHtmlCode", "客服电话 96659"));
		backEndRoutes();
		issuerRoutes();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static BackEndServer start(String appKey) {
		try {
			return new BackEndServer(appKey);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
	}

	public String etcUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + ISSUER;
	}

	public void stop() {
		server.stop(0);
	}

	// ---- 测试用的入口 ----

	/** 发卡方登记一张卡 (金额以分计; storeMoneyFen 为已付待写卡金额) */
	public synchronized void addIssuerCard(String cardNo, String shortNo, String plate, String holder,
			long balanceFen, long storeMoneyFen) {
		Card k = new Card();
		k.no = cardNo;
		k.shortNo = shortNo;
		k.plate = plate;
		k.holder = holder;
		k.balance = balanceFen;
		k.store = storeMoneyFen;
		cards.put(cardNo, k);
	}

	/** 把发卡方的一张卡绑到用户(按登录名)名下 */
	public synchronized void bindCard(String loginName, String cardNo, boolean isDefault) {
		bind(user(loginName), cards.get(cardNo), "", isDefault);
	}

	/** 订单付款成功并已圈存: 付款后发卡方即记入待写卡金额 */
	public synchronized void setOrderPaid(String seqNo) {
		setOrderPayed(seqNo);
		setOrderCredited(seqNo);
	}

	/** 订单付款成功 (唯一的付款途径), 充值中: 发卡方还没有记入待写卡金额 */
	public synchronized void setOrderPayed(String seqNo) {
		put(orderIn(seqNo, "pending"), "state", "payed", "payTime", now("yyyy-MM-dd HH:mm:ss"));
	}

	/** 充值中的订单充值成功: 发卡方把充值金额记为待写卡金额 */
	public synchronized void setOrderCredited(String seqNo) {
		JSONObject o = put(orderIn(seqNo, "payed"), "state", "success");
		JSONArray items = o.optJSONArray("itemList");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.optJSONObject(i);
			put(it, "state", "success");
			if ("etc".equals(it.optString("type"))) {
				cards.get(it.optString("etccode")).store += fen(it.optString("payableAmount"));
			}
		}
	}

	private JSONObject orderIn(String seqNo, String state) {
		JSONObject o = find(orders, "seqNo", seqNo);
		if (o == null || !state.equals(o.optString("state"))) {
			throw new IllegalStateException("order not " + state + ": " + seqNo);
		}
		return o;
	}

	/** 业务停用提示 (读卡页显示), 默认为空 */
	public synchronized void setServiceNotice(String notice) {
		serviceNotice = notice;
	}

	/** 支付渠道状态 (paramValue): 1 可用, 0 维护中, 2 不显示 */
	public synchronized void setPayChannel(String paramCode, String paramValue) {
		put(find(channels, "paramCode", paramCode), "paramValue", paramValue);
	}

	/** 后台接口 path 拒绝请求 (答失败) */
	public synchronized void refuse(String path) {
		on(path, () -> {
			throw new Fail("0100500", "系统繁忙");
		});
	}

	/** 发卡方接口 path (如 "card/query") 改答 reply */
	public synchronized void setIssuerReply(String path, JSONObject reply) {
		on(ISSUER + path, () -> reply);
	}

	public synchronized List<JSONObject> loadReports() {
		return new ArrayList<JSONObject>(loadReports);
	}

	public synchronized List<JSONObject> openCardApplications() {
		return new ArrayList<JSONObject>(openCards);
	}

	// ---- 后台接口 (URLUtils.HOST) ----

	private void backEndRoutes() {
		on("/app/usercenter/platform/auththirdplatform", () -> {
			failIf(!appKey.equals(str("appKey")), "0102001", "应用未授权，请检查appKey");
			User u = user(need("user"));
			u.phone = str("phone");
			u.token = UUID.randomUUID().toString().replace("-", "");
			return obj("token", u.token, "userId", u.id, "loginName", u.name, "orgids", ORGIDS, "phone", u.phone);
		});
		on("/app/tip/get", () -> select(tips, t -> "ALL".equals(str("businessCode"))
				|| t.optString("businessCode").equals(str("businessCode"))));
		on("/etcEXT/etcAmount", () -> obj("minAmount", MIN.toString(), "maxAmount", MAX.toString(), "amounts", amounts));
		on("/app/order/service/disable/check", () -> serviceNotice);
		on("/app/order/paychanel/query", () -> new JSONArray(channels));
		on("/app/pay/account/bank/select", () -> new JSONArray(banks));
		on("/app/vehicle/get", () -> obj("version", VEHICLE_VERSION, "list",
				VEHICLE_VERSION.equals(str("version")) ? new JSONArray() : vehicles));

		// 我的ETC卡
		on("/app/etccard/query", () -> {
			List<JSONObject> l = new ArrayList<JSONObject>(me().cards);
			l.sort(Comparator.comparing((JSONObject c) -> !"1".equals(c.optString("isDefault"))));
			return page(l);
		});
		on("/app/etccard/add", () -> {
			User u = me();
			Card k = card(str("etcCode"), "0103001");
			failIf(find(u.cards, "etcCode", k.no) != null, "0103003", "该卡已添加");
			return bind(u, k, str("note"), "1".equals(str("isDefault")));
		});
		on("/app/etccard/delete", () -> {
			User u = me();
			JSONObject b = bound(u);
			u.cards.remove(b);
			return b;
		});
		on("/app/etccard/updatedefault", () -> setDefault(me(), bound(me())));
		on("/app/etccard/updatenote", () -> put(bound(me()), "note", str("note")));
		on("/app/etc/creditForLoad/add", () -> {
			need("etcCode");
			JSONObject r = put(new JSONObject(q.toString()), "id", String.valueOf(++counter), "createTime",
					now("yyyy-MM-dd HH:mm:ss"));
			loadReports.add(r);
			return obj("id", r.optString("id"));
		});

		// 订单
		on("/app/order/subscribe", () -> {
			User u = me();
			JSONArray in = q.getJSONArray("itemJsons"), items = new JSONArray();
			BigDecimal total = BigDecimal.ZERO;
			for (int i = 0; i < in.length(); i++) {
				Object e = in.get(i);
				JSONObject it = e instanceof JSONObject ? (JSONObject) e : new JSONObject(e.toString());
				String type = it.optString("type");
				BigDecimal a = new BigDecimal(it.optString("payableAmount", "0"));
				if ("etc".equals(type)) {
					Card k = card(it.optString("ETCCode"), "0103001");
					failIf(a.compareTo(MIN) < 0 || a.compareTo(MAX) > 0 || a.remainder(HUNDRED).signum() != 0, "0104001",
							"充值金额须在" + MIN.intValue() + "~" + MAX.intValue() + "元之间且为100的整数倍");
					total = total.add(a);
					items.put(obj("type", type, "etccode", k.no, "plateNum", k.plate, "payableAmount", money(a), "state",
							"pending", "description", put(it, "ETCCode", k.no, "plateNum", k.plate).toString()));
				} else if ("etcInvoice".equals(type)) {
					items.put(obj("type", type, "payableAmount", money(a), "state", "pending", "description",
							put(it, "courierNo", "").toString()));
				}
			}
			failIf(total.signum() == 0, "0104001", "订单没有充值项");
			failIf(new BigDecimal(need("payableAmount")).compareTo(total) != 0, "0104004", "订单金额与充值金额不符");
			JSONObject o = obj("id", String.valueOf(++counter), "seqNo", now("yyyyMMddHHmmss") + String.format("%04d", counter),
					"userId", u.id, "state", "pending", "loadState", "0", "type", q.optString("type", "10"),
					"payableAmount", money(total), "discountAmount", money(BigDecimal.ZERO), "paidAmount", money(total),
					"description", "鲁通卡充值", "userRedPacket", "", "voucherId", "", "createTime",
					now("yyyy-MM-dd HH:mm:ss"), "itemList", items);
			orders.add(0, o);
			return o;
		});
		on("/app/order/query", () -> {
			String id = me().id, state = str("state");
			return page(orders.stream().filter(o -> id.equals(o.optString("userId"))
					&& (state.isEmpty() || state.equals(o.optString("state")))).collect(Collectors.toList()));
		});
		on("/app/order/unfinished/query", () -> {
			String id = me().id;
			return select(orders, o -> id.equals(o.optString("userId")) && "pending".equals(o.optString("state")));
		});
		on("/app/order/details/query", () -> order(need("seqNo")));
		on("/app/order/cancel", () -> {
			JSONObject o = pending(need("seqNo"));
			release(o);
			return put(o, "state", "canceled");
		});
		on("/app/redPacket/user/discountRedPacket/pay", () -> {
			JSONObject o = pending(need("orderSeqNo"));
			if ("pay".equals(str("redPacketPay"))) {
				failIf(!o.optString("voucherId").isEmpty(), "0106002", "订单已使用代金券");
				JSONObject v = vouchers.stream().filter(x -> x.optString("userId").equals(o.optString("userId"))
						&& x.optString("seqNo").isEmpty()
						&& (str("redPacketId").isEmpty() || str("redPacketId").equals(x.optString("id")))).findFirst()
						.orElseThrow(() -> new Fail("0106001", "没有可用的代金券"));
				BigDecimal payable = new BigDecimal(o.optString("payableAmount"));
				BigDecimal d = payable.min(new BigDecimal(v.optString("amount")));
				put(v, "seqNo", o.optString("seqNo"));
				put(o, "voucherId", v.optString("id"), "userRedPacket", v.optString("name"), "discountAmount", money(d),
						"paidAmount", money(payable.subtract(d)));
			} else {
				release(o);
			}
			return obj("seqNo", o.optString("seqNo"), "payableAmount", o.optString("payableAmount"), "discountAmount",
					o.optString("discountAmount"), "paidAmount", o.optString("paidAmount"));
		});
		on("/etc3rd/alipay/getSign", () -> {
			String info = orderInfo(pending(need("seqNo")));
			return info + "&sign=\"" + md5(info + SIGN_KEY) + "\"&sign_type=\"MD5\"";
		});
		on("/etc3rd/xlPay/getSign", () -> {
			String info = orderInfo(pending(need("seqNo")));
			return obj("char_set", "UTF-8", "data", Base64.getEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8)),
					"sign", md5(info + SIGN_KEY), "sign_type", "MD5").toString();
		});

		// 开户申请与图片上传
		on("/etc3rd/openCard", () -> {
			for (String k : new String[] { "name", "identificationCardId", "phone", "plateNum" }) {
				need(k);
			}
			JSONObject a = put(new JSONObject(q.toString()), "applyNo", "KH" + now("yyyyMMdd") + (++counter), "state",
					"submitted");
			openCards.add(a);
			return obj("applyNo", a.optString("applyNo"));
		});
		on("/app/common/file/upload/absolute", () -> {
			String b = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
			String s = new String(raw, StandardCharsets.ISO_8859_1);
			int f = s.indexOf("filename=\"");
			failIf(f < 0, "0105001", "未收到上传文件");
			String fname = s.substring(f + 10, s.indexOf('"', f + 10));
			int from = s.indexOf("\r\n\r\n", f) + 4;
			String name = "f" + (++counter) + (fname.contains(".") ? fname.substring(fname.lastIndexOf('.')) : "");
			uploads.put(name, Arrays.copyOfRange(raw, from, s.indexOf("\r\n" + b, from)));
			return url() + "/upload/" + name;
		});

		// 收货地址
		String a = "/app/usercenter/address/";
		on(a + "query", () -> {
			String id = me().id;
			return select(addresses, x -> id.equals(x.optString("userId")));
		});
		on(a + "add", () -> {
			JSONObject x = address(obj("id", String.valueOf(++counter), "userId", me().id));
			addresses.add(x);
			return x;
		});
		on(a + "update", () -> address(address(need("id"))));
		on(a + "delete", () -> {
			JSONObject x = address(need("id"));
			addresses.remove(x);
			return x;
		});
		on(a + "default/set", () -> defaultAddress(address(need("id"))));
	}

	// ---- 发卡方接口 (URLUtils.ETCURL, CardSDK) ----

	private void issuerRoutes() {
		on(ISSUER + "card/read", () -> {
			Card k = card(str("cardno"), "1001");
			return ok("读卡成功", obj("cardno", k.shortNo, "cardfullno", k.no, "vlp", k.plate, "balance", String.valueOf(k.balance)));
		});
		on(ISSUER + "card/query", () -> {
			Card k = card(str("cardno"), "1002");
			return ok("查询成功", obj("cardno", k.shortNo, "cardfullno", k.no, "vlp", k.plate, "username", k.holder, "balance",
					String.valueOf(k.balance), "storemoney", String.valueOf(k.store), "adjustmoney", String.valueOf(k.adjust)));
		});
		on(ISSUER + "card/load", () -> {
			Card k = card(str("cardno"), "1002");
			failIf(k != card(str("chipno"), "1003"), "1003", "读卡器上的卡与写卡卡号不符");
			long amount = Long.parseLong(need("loadamount")), waiting = k.store + k.adjust;
			failIf(waiting <= 0, "5000", "无可写卡金额");
			failIf(amount != waiting, "1005", "写卡金额与待写卡金额不符");
			failIf(!wastes.add(need("wastesn")), "1004", "写卡流水号重复");
			k.balance += amount;
			k.store = 0;
			k.adjust = 0;
			for (JSONObject o : orders) {
				JSONArray items = o.getJSONArray("itemList");
				for (int i = 0; i < items.length(); i++) {
					if ("success".equals(o.optString("state")) && k.no.equals(items.getJSONObject(i).optString("etccode"))) {
						put(o, "loadState", "1");
					}
				}
			}
			return ok("写卡成功", obj("cardno", k.shortNo, "cardfullno", k.no, "balance", String.valueOf(k.balance), "loadamount",
					String.valueOf(amount), "wastesn", str("wastesn")));
		});
		on(ISSUER + "order/submit", () -> {
			JSONObject o = issuerOrder();
			return ok("下单成功", obj("orderno", "XL" + o.optString("seqNo"), "seqNo", o.optString("seqNo")));
		});
		on(ISSUER + "order/query", () -> {
			JSONObject o = issuerOrder();
			String orderNo = "XL" + o.optString("seqNo"), fen = String.valueOf(fen(o.optString("paidAmount")));
			return ok("查询成功", obj("orderno", orderNo, "partner_id", PARTNER, "signKey", md5(PARTNER + orderNo + fen + SIGN_KEY),
					"url", etcUrl() + "order/notify", "amount", fen, "state", o.optString("state")));
		});
		on(ISSUER + "device/init", () -> {
			String id = need("devid");
			devices.putIfAbsent(id, false);
			return ok("设备已登记", obj("devid", id, "needVerify", !devices.get(id)));
		});
		on(ISSUER + "device/verify", () -> {
			failIf(!devices.containsKey(str("devid")), "2001", "设备未登记");
			devices.put(str("devid"), true);
			return ok("认证成功", obj("devid", str("devid")));
		});
		on(ISSUER + "cert/check", () -> ok("证书有效", obj("appname", need("appname"), "timestamp", str("timestamp"))));
		on(ISSUER + "sdk/update", () -> ok("查询成功", obj("version", SDK_VERSION, "update", q.optInt("version") < SDK_VERSION)));
	}

	// ---- 请求处理 ----

	private void on(String path, Api api) {
		routes.put(path.startsWith(ISSUER) ? path : BASE + path, api);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requestHeaders.put(path, ex.getRequestHeaders());
		byte[] in = ex.getRequestBody().readAllBytes(), out;
		String type = "application/json;charset=UTF-8";
		int code = 200;
		boolean issuer = path.startsWith(ISSUER);
		synchronized (this) {
			Api api = routes.get(path);
			if (path.startsWith(BASE + "/upload/") && uploads.containsKey(path.substring(BASE.length() + 8))) {
				out = uploads.get(path.substring(BASE.length() + 8));
				type = "application/octet-stream";
			} else if (path.equals(BASE + "/etc3rd/xlPay/wapPay")) {
				// 银行卡支付页的替身: 这里没有支付服务, 订单保持未付
				out = "<html><head><title>银行卡支付</title></head><body>银行卡支付暂不可用</body></html>"
						.getBytes(StandardCharsets.UTF_8);
				type = "text/html;charset=UTF-8";
			} else {
				JSONObject reply;
				try {
					if (api == null) {
						code = 404;
						throw new Fail("0100404", "接口不存在: " + path);
					}
					token = ex.getRequestHeaders().getFirst("token");
					contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
					raw = in;
					String body = new String(in, StandardCharsets.UTF_8).trim();
					q = contentType.startsWith("multipart/") || body.isEmpty() ? new JSONObject() : new JSONObject(body);
					Object r = api.run();
					reply = issuer ? (JSONObject) r : obj("state", "success", "body", r);
				} catch (Fail f) {
					reply = issuer ? obj("result", f.code, "desc", f.getMessage())
							: obj("state", "fail", "errCode", f.code, "errMsg", f.getMessage());
				} catch (Exception e) {
					reply = issuer ? obj("result", "1000", "desc", "参数错误: " + e.getMessage())
							: obj("state", "fail", "errCode", "0100001", "errMsg", "参数错误: " + e.getMessage());
				}
				out = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	// ---- 小工具 ----

	private static void failIf(boolean bad, String code, String msg) throws Fail {
		if (bad) {
			throw new Fail(code, msg);
		}
	}

	private String str(String key) {
		return q.optString(key, "").trim();
	}

	private String need(String key) throws Fail {
		failIf(str(key).isEmpty() || "null".equals(str(key)), "0100002", "缺少参数: " + key);
		return str(key);
	}

	/** 请求的用户: 按请求头 token 或参数 userId */
	private User me() throws Fail {
		for (User u : users.values()) {
			if (u.token != null && u.token.equals(token) || u.id.equals(str("userId"))) {
				return u;
			}
		}
		throw new Fail("0101015", "登录超时，请重新登录");
	}

	private User user(String name) {
		User u = users.get(name);
		if (u == null) {
			u = new User();
			u.id = String.valueOf(10000 + users.size() + 1);
			u.name = name;
			users.put(name, u);
			vouchers.add(obj("id", String.valueOf(++counter), "userId", u.id, "name", "新用户代金券", "amount", money(VOUCHER),
					"seqNo", ""));
		}
		return u;
	}

	/** 按完整卡号或短卡号找发卡方的卡, 没有时以 code 失败 */
	private Card card(String no, String code) throws Fail {
		String n = no.replace(" ", "");
		return cards.values().stream().filter(k -> k.no.equals(n) || k.shortNo.equals(n)).findFirst()
				.orElseThrow(() -> new Fail(code, "卡号不存在"));
	}

	private JSONObject bound(User u) throws Fail {
		JSONObject c = find(u.cards, "etcCode", card(str("etcCode"), "0103002").no);
		failIf(c == null, "0103002", "未添加该卡");
		return c;
	}

	/** 绑卡; 用户的第一张卡为默认卡 */
	private static JSONObject bind(User u, Card k, String note, boolean isDefault) {
		JSONObject b = obj("etcCode", k.no, "plateNum", k.plate, "name", k.holder, "note", note, "isDefault", "0");
		u.cards.add(b);
		return isDefault || u.cards.size() == 1 ? setDefault(u, b) : b;
	}

	private static JSONObject setDefault(User u, JSONObject b) {
		for (JSONObject c : u.cards) {
			put(c, "isDefault", c == b ? "1" : "0");
		}
		return b;
	}

	private JSONObject order(String seqNo) throws Fail {
		JSONObject o = find(orders, "seqNo", seqNo);
		failIf(o == null, "0104002", "订单不存在");
		return o;
	}

	private JSONObject pending(String seqNo) throws Fail {
		JSONObject o = order(seqNo);
		failIf(!"pending".equals(o.optString("state")), "0104003", "订单不是待支付状态");
		return o;
	}

	/** 发卡方的订单: 只有待支付的订单可以下单/支付 */
	private JSONObject issuerOrder() throws Fail {
		JSONObject o = find(orders, "seqNo", str("seqNo"));
		failIf(o == null, "3004", "订单不存在");
		failIf("canceled".equals(o.optString("state")), "3003", "订单已取消");
		failIf(!"pending".equals(o.optString("state")), "3002", "订单已支付");
		return o;
	}

	/** 退回订单用的代金券 */
	private void release(JSONObject o) {
		JSONObject v = find(vouchers, "id", o.optString("voucherId"));
		if (v != null) {
			put(v, "seqNo", "");
		}
		put(o, "voucherId", "", "userRedPacket", "", "discountAmount", money(BigDecimal.ZERO), "paidAmount",
				o.optString("payableAmount"));
	}

	private String orderInfo(JSONObject o) {
		return "partner=\"" + PARTNER + "\"&out_trade_no=\"" + o.optString("seqNo") + "\"&subject=\"" + o.optString("description")
				+ "\"&total_fee=\"" + new BigDecimal(o.optString("paidAmount")).setScale(2) + "\"&notify_url=\"" + url()
				+ "/etc3rd/alipay/notify\"";
	}

	private JSONObject address(String id) throws Fail {
		JSONObject x = find(addresses, "id", id);
		failIf(x == null, "0109002", "地址不存在");
		return x;
	}

	/** 用请求里的字段填地址 */
	private JSONObject address(JSONObject x) throws Fail {
		for (String k : new String[] { "name", "mobile", "postCode", "address", "fullAddress" }) {
			put(x, k, need(k));
		}
		failIf(!str("mobile").matches("1\\d{10}"), "0109001", "手机号码格式不正确");
		failIf(!str("postCode").matches("\\d{6}"), "0109001", "邮政编码格式不正确");
		put(x, "isDefault", "N");
		return "Y".equals(str("isDefault")) ? defaultAddress(x) : x;
	}

	private JSONObject defaultAddress(JSONObject x) {
		for (JSONObject y : addresses) {
			if (y.optString("userId").equals(x.optString("userId"))) {
				put(y, "isDefault", "N");
			}
		}
		return put(x, "isDefault", "Y");
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		return l.stream().filter(x -> value.equals(x.optString(key))).findFirst().orElse(null);
	}

	private static JSONArray select(List<JSONObject> l, Predicate<JSONObject> p) {
		return new JSONArray(l.stream().filter(p).collect(Collectors.toList()));
	}

	private JSONArray page(List<JSONObject> l) {
		int n = Math.max(1, q.optInt("pageNum", 1)), size = Math.max(1, q.optInt("pageSize", 10));
		JSONArray a = new JSONArray();
		for (int i = (n - 1) * size; i < Math.min(l.size(), n * size); i++) {
			a.put(l.get(i));
		}
		return a;
	}

	private static JSONObject ok(String desc, JSONObject data) {
		return obj("result", "0", "desc", desc, "data", data);
	}

	private static String money(BigDecimal yuan) {
		return String.valueOf(yuan.doubleValue());
	}

	private static long fen(String yuan) {
		return new BigDecimal(yuan).movePointRight(2).longValueExact();
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static JSONObject obj(Object... kv) {
		return put(new JSONObject(), kv);
	}

	private static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}
}
