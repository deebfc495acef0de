/*
 * Part of the shop-server stand-in: base of the page classes. The page tablet-<name>.aspx is the
 * class shopserver.<Name> (role-worker-page: RoleWorkerPage); its public methods
 * `String code_name(Request)` answer the codes (code-name), and what they return is the reply.
 * A new page is a new class; a new code is a new method. Nothing else registers them.
 */
package shopserver;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Page {
	/** Page objects that answer in place of a page's class, by the page's name (e.g. "pos-page"). */
	public static final Map<String, Page> overrides = new ConcurrentHashMap<>();

	static Page find(String name) {
		if (overrides.containsKey(name)) {
			return overrides.get(name);
		}
		StringBuilder cls = new StringBuilder("shopserver.");
		for (String part : name.split("-")) {
			if (!part.isEmpty()) {
				cls.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
			}
		}
		try {
			Class<?> c = Class.forName(cls.toString());
			return Page.class.isAssignableFrom(c)
					? (Page) c.getDeclaredConstructor().newInstance() : null;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** The reply for the request's code, or null when this page has no such code. */
	String answer(Request request) throws Exception {
		Method method;
		try {
			method = getClass().getMethod(request.get("code").replace('-', '_'), Request.class);
		} catch (NoSuchMethodException e) {
			return null;
		}
		return (String) method.invoke(this, request);
	}

	/** The reply to an insert, update or delete of one row: "success" when it changed one, else "error". */
	static String done(int changed) {
		return changed == 1 ? "success" : "error";
	}

	/** A refusal: {"state":"error","errorstring":errorstring}. */
	static String error(String errorstring) throws Exception {
		return new JSONObject().put("state", "error").put("errorstring", errorstring).toString();
	}
}
