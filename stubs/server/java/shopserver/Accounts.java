/*
 * Part of the shop-server stand-in: the account files. Each account is db<phone>.sqlite in the
 * data folder, made from /shopserver/schema.sql; the seed account (SEED_PHONE) also gets
 * /shopserver/seed.sql, whose dates are relative to the day it is made.
 */
package shopserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class Accounts {
	public static final String SEED_PHONE = "13800000000";

	static File file(File dataDir, String phone) {
		if (!phone.matches("[0-9A-Za-z_]+")) {
			phone = "_";
		}
		return new File(dataDir, "db" + phone + ".sqlite");
	}

	static Connection open(File file) throws SQLException {
		return DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
	}

	static void createSeedAccount(File dataDir) throws IOException {
		File file = file(dataDir, SEED_PHONE);
		if (!file.exists()) {
			create(file, "schema.sql", "seed.sql");
		}
	}

	/** Makes a new account file from the given scripts of /shopserver/. */
	static void create(File file, String... scripts) throws IOException {
		try (Connection db = open(file); Statement st = db.createStatement()) {
			for (String script : scripts) {
				try (InputStream in = Accounts.class.getResourceAsStream("/shopserver/" + script)) {
					String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					for (String one : sql.split(";\\s*\n")) {
						if (!one.replaceAll("(?m)^--.*$", "").isBlank()) {
							st.executeUpdate(one);
						}
					}
				}
			}
		} catch (SQLException e) {
			file.delete();
			throw new IOException(e);
		}
	}
}
