/*
 * Integration test of EntityCodeGenerator against a live MySQL database: it creates fixed tables,
 * runs the generator, compiles and loads the bean and DAO sources it writes, and checks the schema
 * workbook and the metadata lookups. The JDBC URL comes from a JDBC_URL system property, then a
 * JDBC_URL environment variable, then a local default. Tables are created once before all tests
 * and dropped after them.
 */
package lib.tools.db.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.tools.ToolProvider;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntityCodeGeneratorTest {
	private static final String URL = System.getProperty("JDBC_URL", System.getenv()
			.getOrDefault("JDBC_URL", "jdbc:mysql://127.0.0.1:3306/test?user=root&password="));
	private static final List<String> TABLES = List.of("ecg_member", "ecg_member_info");

	private final EntityCodeGenerator generator = new EntityCodeGenerator();
	/**
	 * Injected per test, so generated files and compiled classes never carry over between tests.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void createTables() throws SQLException {
		try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement()) {
			// Drops first, so leftovers from a run that stopped before @AfterAll cannot make the
			// CREATE statements fail.
			dropTables(st);
			// The id comment has two parts split at ';'. The metadata and workbook tests expect
			// the part before it as the description and the part after it in its own column.
			st.execute("CREATE TABLE ecg_member (id INT UNSIGNED NOT NULL AUTO_INCREMENT COMMENT '編號;流水號',"
					+ " name VARCHAR(40) COMMENT '姓名', joined DATETIME COMMENT '加入時間',"
					+ " balance DECIMAL(10,2) COMMENT '餘額', active TINYINT(1) COMMENT '啟用',"
					+ " PRIMARY KEY (id)) COMMENT='會員'");
			st.execute("CREATE TABLE ecg_member_info (member_id INT NOT NULL COMMENT '會員編號', note TEXT,"
					+ " PRIMARY KEY (member_id)) COMMENT='會員資料'");
			// ecgxmember equals ecg_member when '_' is read as a single-character wildcard, as in
			// JDBC metadata patterns. Together with the copy of ecg_member in ecg_other, it checks
			// that lookups stay on the exact table in the current database.
			st.execute("CREATE TABLE ecgxmember (stray INT)");
			st.execute("CREATE DATABASE ecg_other");
			st.execute("CREATE TABLE ecg_other.ecg_member (other INT PRIMARY KEY)");
		}
	}

	@AfterAll
	static void dropTables() throws SQLException {
		try (Connection conn = DriverManager.getConnection(URL); Statement st = conn.createStatement()) {
			dropTables(st);
		}
	}

	private static void dropTables(Statement st) throws SQLException {
		st.execute("DROP TABLE IF EXISTS ecg_member, ecg_member_info, ecgxmember");
		st.execute("DROP DATABASE IF EXISTS ecg_other");
	}

	@Test
	void generatesSourcesThatCompile() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL)) {
			// The output root ends in '/', and the package becomes directories such as
			// com/example/bean.
			generator.Generator(conn, dir + "/", "com.example", TABLES);
			// Bean files take camel-case names, while DAO names keep the underscores and only
			// capitalise the first letter.
			assertCompiles("bean/EcgMember.java", "dao/Ecg_memberDaoImpl.java", "bean/EcgMemberInfo.java",
					"dao/Ecg_member_infoDaoImpl.java");
			String dao = Files.readString(dir.resolve("com/example/dao/Ecg_memberDaoImpl.java"));
			// The auto-increment id is expected to be left out of the INSERT.
			assertTrue(dao.contains("INSERT INTO ecg_member (name, joined, balance, active) VALUES (?, ?, ?, ?)"));

			// Loads from the javac output of assertCompiles; closing the loader releases the class
			// files.
			try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.resolve("classes").toUri().toURL() })) {
				Class<?> beanClass = loader.loadClass("com.example.bean.EcgMember");
				Object bean = beanClass.getConstructor().newInstance();
				beanClass.getMethod("setName", String.class).invoke(bean, "Ann");
				beanClass.getMethod("setActive", boolean.class).invoke(bean, true);
				Class<?> daoClass = loader.loadClass("com.example.dao.Ecg_memberDaoImpl");
				Object memberDao = daoClass.getConstructor(Connection.class).newInstance(conn);
				// insert is expected to return the affected row count, 1.
				assertEquals(1, daoClass.getMethod("insert", beanClass).invoke(memberDao, bean));
				// Id 1 holds because the table is created fresh and only this test inserts into
				// it.
				Object found = daoClass.getMethod("findById", long.class).invoke(memberDao, 1L);
				assertEquals("Ann", beanClass.getMethod("getName").invoke(found));
				assertEquals(true, beanClass.getMethod("getActive").invoke(found));
			}
		}
	}

	@Test
	void generatesTheSameFilesForTableNamesAndRefusesNone() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL)) {
			// DataInfo runs on the same connection before generating; its result is not checked.
			generator.DataInfo(conn);
			// A single name passed as varargs must produce the same two files as the list form.
			generator.Generator(conn, dir + "/", "com.example", "ecg_member");
			// Calling with no table names must throw IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, () -> generator.Generator(conn, dir + "/", "com.example"));
		}
		assertCompiles("bean/EcgMember.java", "dao/Ecg_memberDaoImpl.java");
	}

	@Test
	void writesTheSchemaWorkbook() throws Exception {
		generator.GeneratorDoc(DriverManager.getConnection(URL), dir + "/", "com.example", TABLES);

		// jxl addresses cells as getCell(column, row).
		Workbook book = Workbook.getWorkbook(dir.resolve("com/example/bean/Schema.xls").toFile());
		Sheet index = book.getSheet(0);
		// Tables are listed from row 1 in the order given, with the name in column 1 and the
		// comment in column 2.
		assertEquals("ecg_member", index.getCell(1, 1).getContents());
		assertEquals("會員", index.getCell(2, 1).getContents());
		assertEquals("會員資料", index.getCell(2, 2).getContents());
		Sheet member = book.getSheet("ecg_member");
		// Column rows start at 9 in table order, so id is at 9 and balance, the fourth column, is
		// at 12. Column 0 holds the key type, column 4 the length and column 8 the comment part
		// after ';'.
		assertEquals(List.of("PRI", "id", "編號", "int unsigned", "10", "流水號"), List.of(member.getCell(0, 9)
				.getContents(), member.getCell(1, 9).getContents(), member.getCell(2, 9).getContents(), member
				.getCell(3, 9).getContents(), member.getCell(4, 9).getContents(), member.getCell(8, 9).getContents()));
		// DECIMAL(10,2) shows precision and scale together as "10,2".
		assertEquals(List.of("balance", "decimal", "10,2"), List.of(member.getCell(1, 12).getContents(), member
				.getCell(3, 12).getContents(), member.getCell(4, 12).getContents()));
		book.close();
	}

	@Test
	void readsTheMetadata() throws Exception {
		try (Connection conn = DriverManager.getConnection(URL)) {
			assertEquals(Map.of("ecg_member", "會員", "ecg_member_info", "會員資料"),
					generator.getCommentByTableName(conn, TABLES));
			// Only id, even though ecg_other.ecg_member has its own primary key.
			assertEquals(Set.of("id"), generator.getPrimaryKeyColumnsForTable(conn, "ecg_member"));
			List<String> names = generator.getTableNames(conn);
			assertTrue(names.containsAll(TABLES));
			// ecg_member must appear once, even though ecg_other also has such a table.
			assertEquals(1, Collections.frequency(names, "ecg_member"));

			List<Map<String, String>> columns = generator.getClassAttributeList(conn, "ecg_member");
			// Expected type mapping in column order: INT UNSIGNED to long, VARCHAR to String,
			// DATETIME to Timestamp, DECIMAL to double, TINYINT(1) to boolean.
			assertEquals(List.of("long", "String", "java.sql.Timestamp", "double", "boolean"),
					columns.stream().map(c -> c.get("datatype")).toList());
			// describ holds only the comment part before ';'.
			assertEquals(List.of("編號", "姓名", "加入時間", "餘額", "啟用"),
					columns.stream().map(c -> c.get("describ")).toList());
			assertEquals("YES", columns.get(0).get("autoIncrment"));
		}
	}

	private void assertCompiles(String... sources) {
		// Two leading slots hold -d and the classes directory, then one slot per source.
		String[] args = new String[sources.length + 2];
		args[0] = "-d";
		args[1] = dir.resolve("classes").toString();
		for (int i = 0; i < sources.length; i++) {
			File source = dir.resolve("com/example/" + sources[i]).toFile();
			// File.length is 0 for an absent file, so this checks that each source was written.
			assertTrue(source.length() > 0, source + " is written");
			args[i + 2] = source.getPath();
		}
		// The system compiler returns 0 only on success; null streams fall back to the console.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
	}
}
