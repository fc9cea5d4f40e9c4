/*
 * Reads table and column metadata from a JDBC connection, partly through MySQL statements such as
 * SHOW CREATE TABLE and SHOW FULL FIELDS. It then either renders Java sources from FreeMarker
 * templates or writes an Excel schema workbook with jxl. For code, Generator builds one parameter
 * map per table (table comment, column attribute maps, first primary key and auto-increment flag)
 * and passes it to entity and then daoImpl. Each of those builds an output path under workDir and
 * calls buildFile to render a template. GeneratorDoc writes an index sheet plus one sheet per
 * table and closes the connection when done, so it must be the last use of that connection.
 */
package lib.tools.db.util;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableHyperlink;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import lib.tools.date.DateUtil;
import lib.tools.date.format.FormatStyle;
import lib.tools.lang.Assert;
import lib.tools.log.Log;
import lib.tools.system.SystemUtil;
import lib.tools.util.ArrayUtil;
import lib.tools.util.StrUtil;

public class EntityCodeGenerator {
	/**
	 * Shared by every instance and by the static column-width helper.
	 */
	static Log logger = Log
			.get();

	public EntityCodeGenerator() {

	}

	/**
	 * Only reads and logs database product and driver version numbers from the connection
	 * metadata; nothing is returned or changed.
	 */
	public void DataInfo(final Connection conn) throws SQLException {
		final DatabaseMetaData MetaData = conn.getMetaData();
		final int major_version = MetaData.getDatabaseMajorVersion();
		final int minor_version = MetaData.getDatabaseMinorVersion();
		final String product_name = MetaData.getDatabaseProductName();
		final String product_version = MetaData.getDatabaseProductVersion();
		logger.info("資料庫屬性訊息：" + major_version + " " + minor_version + " " + product_name
				+ " " + product_version);

		final int driver_major_version = MetaData.getDriverMajorVersion();
		final int driver_minor_version = MetaData.getDriverMinorVersion();
		logger.info("驅動訊息：" + driver_major_version + " " + driver_minor_version);

	}

	public void Generator(final Connection conn, String workDir,
			final String packageName, final List<String> tablesList)
			throws Exception {

		// Fetched once for all tables; a table whose SHOW CREATE TABLE returned no row has no
		// entry, so get yields null for it below.
		final Map<String, String> tablesComment = this.getCommentByTableName(
				conn, tablesList);

		final Iterator<String> it = tablesList.iterator();
		while (it.hasNext()) {
			final String tableName = it.next();

			final List<Map<String, String>> classAttributeList = getClassAttributeList(
					conn, tableName);

			final Map<String, Object> paramsMap = new HashMap<>();
			paramsMap.put("packageName", packageName);
			// upperFirst gives the class name; for example "orderItem" becomes "OrderItem".
			paramsMap.put("className", StrUtil.upperFirst(tableName));
			// Lower-cases only the first character: "Orders" becomes "orders", while "orderItem"
			// stays as it is.
			paramsMap.put("smallClassName", tableName.replaceFirst(
					tableName.substring(0, 1), tableName.substring(0, 1)
							.toLowerCase()));
			paramsMap.put("comments", tablesComment.get(tableName));
			paramsMap.put("tableName", tableName);
			paramsMap.put("currentDateTime", DateUtil
					.DateToString(DateUtil.getNow(), FormatStyle.YYYY_MM_DD_HH_MM_SS_EN));
			paramsMap.put("user", SystemUtil.getUserInfo().getName());

			// 取得Primary Key
			final Set<String> pkSet = this.getPrimaryKeyColumnsForTable(conn,
					tableName);
			// pkSet is a TreeSet of lower-cased names, so element 0 is the alphabetically smallest
			// key column, not the first by key position. For a composite key (user_id, a_id) the
			// template gets "a_id"; a table without a key gets "".
			if (pkSet.toArray().length != 0) {
				paramsMap.put("PrimaryKey", pkSet.toArray()[0]);
			} else {
				paramsMap.put("PrimaryKey", "");
			}


			// Stops at the first column whose autoIncrment value is "YES", leaving "YES";
			// otherwise the last column leaves "NO". With no columns at all, tableHasAutoIncKey is
			// never put.
			final Iterator<Map<String, String>> iterator = classAttributeList
					.iterator();
			while (iterator.hasNext()) {
				final Map<String, String> columnAttr = iterator.next();
				if ("YES".equalsIgnoreCase(columnAttr.get("autoIncrment"))) {
					paramsMap.put("tableHasAutoIncKey", "YES");
					break;
				} else {
					paramsMap.put("tableHasAutoIncKey", "NO");
				}
			}

			// A failure here is logged and the loop moves on to the next table. buildFile also
			// swallows its own errors, so template problems do not reach this catch.
			try {

				// entity must run first: it stores classAttributeList into paramsMap, and daoImpl
				// renders from that same map without adding the list itself.
				this.entity(workDir, paramsMap, classAttributeList);
				this.daoImpl(workDir, paramsMap, classAttributeList);

			} catch (final Exception e) {
				logger.error(e.toString());
			}

		}

	}

	public void Generator(final Connection conn, String workDir,
			final String packageName, String... tableNames) throws Exception {

		// verify

		if (ArrayUtil.isEmpty(tableNames)){
			// Reached only when no table names were passed; what follows depends on
			// Assert.notEmpty.
			Assert.notEmpty(tableNames);
		}

		// Collects the column maps of every named table, but only to log them; the real work is
		// repeated by the list overload below.
		List<Map<String, String>> newclassAttributeList = new ArrayList<Map<String, String>>();

		for (int i = 0; i < tableNames.length; i++) {
			Object tablename = tableNames[i];

			// get classAttributeList
			List<Map<String, String>> classAttributeList = getClassAttributeList(
					conn, tablename.toString());

			final Iterator<Map<String, String>> iterator = classAttributeList
					.iterator();
			while (iterator.hasNext()) {
				final Map<String, String> columnAttr = iterator.next();
				newclassAttributeList.add(columnAttr);
			}

			logger.debug("newclassAttributeList={}", newclassAttributeList);
		}

		// List.of rejects null elements, so a null table name throws NullPointerException here.
		this.Generator(conn, workDir, packageName, List.of(tableNames));

	}

	public void GeneratorDoc(final Connection conn, String workDir,
							 final String packageName, final List<String> tablesList)
			throws Exception {

		// workDir is joined with no separator, so it needs a trailing slash; workDir "out/" with
		// package "com.demo" gives "out/com/demo/bean/Schema.xls".
		final String fileXlsPath = workDir + packageName.replaceAll("\\.", "/")
				+ "/bean/" + "Schema.xls";

		// Creates the missing parent folders before jxl opens the output file.
		new File(fileXlsPath).getParentFile().mkdirs();
		final WritableWorkbook workbook = Workbook.createWorkbook(new File(
				fileXlsPath));

		// -----------------
		final WritableFont writeFont = new WritableFont(WritableFont.ARIAL, 12,
				WritableFont.BOLD);
		// Bold, centred, thin black border on all four sides; used for field captions.
		final WritableCellFormat writeFormat = new WritableCellFormat(writeFont);
		writeFormat.setAlignment(Alignment.CENTRE);
		writeFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

		writeFormat.setBorder(Border.LEFT, BorderLineStyle.THIN, Colour.BLACK);
		writeFormat.setBorder(Border.RIGHT, BorderLineStyle.THIN, Colour.BLACK);
		writeFormat.setBorder(Border.TOP, BorderLineStyle.THIN, Colour.BLACK);
		writeFormat
				.setBorder(Border.BOTTOM, BorderLineStyle.THIN, Colour.BLACK);

		final WritableFont writeFont2 = new WritableFont(WritableFont.ARIAL,
				12, WritableFont.NO_BOLD);
		// Same layout as writeFormat but not bold; used for data cells.
		final WritableCellFormat writeFormat2 = new WritableCellFormat(
				writeFont2);
		writeFormat2.setAlignment(Alignment.CENTRE);
		writeFormat2.setVerticalAlignment(VerticalAlignment.CENTRE);

		writeFormat2.setBorder(Border.LEFT, BorderLineStyle.THIN, Colour.BLACK);
		writeFormat2
				.setBorder(Border.RIGHT, BorderLineStyle.THIN, Colour.BLACK);
		writeFormat2.setBorder(Border.TOP, BorderLineStyle.THIN, Colour.BLACK);
		writeFormat2.setBorder(Border.BOTTOM, BorderLineStyle.THIN,
				Colour.BLACK);

		final WritableFont writeFont3 = new WritableFont(WritableFont.ARIAL,
				12, WritableFont.BOLD);
		// Bold like writeFormat, with a grey background; used for the title bar and the column
		// heading row.
		final WritableCellFormat writeFormat3 = new WritableCellFormat(
				writeFont3);
		writeFormat3.setAlignment(Alignment.CENTRE);
		writeFormat3.setVerticalAlignment(VerticalAlignment.CENTRE);

		writeFormat3.setBorder(Border.LEFT, BorderLineStyle.THIN, Colour.BLACK);
		writeFormat3
				.setBorder(Border.RIGHT, BorderLineStyle.THIN, Colour.BLACK);
		writeFormat3.setBorder(Border.TOP, BorderLineStyle.THIN, Colour.BLACK);
		writeFormat3.setBorder(Border.BOTTOM, BorderLineStyle.THIN,
				Colour.BLACK);
		writeFormat3.setBackground(Colour.GRAY_25);

		// -----------------
		logger.info("共有" + tablesList.size() + "個資料表");

		// 建立索引表
		final WritableSheet SheetIndex = workbook.createSheet("目錄", 0);

		// Row 0 of the index sheet is its header; each table then takes row i + 1, matching its
		// sheet at position i + 1 after the index at position 0.
		Label label = new Label(0, 0, "FLAG", writeFormat);
		SheetIndex.addCell(label);
		SheetIndex.setColumnView(0, 9);

		label = new Label(1, 0, "資料表英文名稱", writeFormat);
		SheetIndex.addCell(label);
		SheetIndex.setColumnView(1, 38);

		label = new Label(2, 0, "資料表中文名稱", writeFormat);
		SheetIndex.addCell(label);
		SheetIndex.setColumnView(2, 38);

		label = new Label(3, 0, "備註", writeFormat);
		SheetIndex.addCell(label);
		SheetIndex.setColumnView(3, 100);

		final Map<String, String> tablesComment = this.getCommentByTableName(
				conn, tablesList);

		// i counts tables written so far and drives both the sheet position and the index row; it
		// is incremented only after the table's rows are done.
		int i = 0;
		Iterator<String> it = tablesList.iterator();
		while (it.hasNext()) {
			final String tableName = it.next();

			final WritableSheet sheet = workbook
					.createSheet(tableName, i + 1);

			// 新增超連結到 目錄索引表 中
			SheetIndex.addHyperlink(new WritableHyperlink(0, i + 1, "連結",
					sheet, 0, 0));
			// Row heights here and below are 450 in jxl row-height units, applied to every header
			// and data row.
			SheetIndex.setRowView(i + 1, 450);

			// Column 0 of this row already holds the hyperlink to the table's sheet, so text
			// starts at column 1.
			label = new Label(1, i + 1, tableName, writeFormat2);
			SheetIndex.addCell(label);

			label = new Label(2, i + 1, tablesComment.get(tableName),
					writeFormat2);
			SheetIndex.addCell(label);

			label = new Label(3, i + 1, "", writeFormat2);
			SheetIndex.addCell(label);

			// 回到 目錄索引表
			sheet.addHyperlink(new WritableHyperlink(0, 0, "回目錄", SheetIndex,
					0, 0));

			// Row 2 carries a title merged across columns 0 to 10, the same width as the column
			// table below.
			label = new Label(0, 2, "DB Schema", writeFormat3);
			sheet.addCell(label);
			sheet.mergeCells(0, 2, 10, 2);

			// Rows 3 to 7 pair a caption in merged columns 0 and 1 with a value in merged columns
			// 2 to 4. Only the table comment and table name values are filled in; the other values
			// are left as empty cells.
			label = new Label(0, 3, "系統名稱", writeFormat);
			sheet.addCell(label);
			sheet.mergeCells(0, 3, 1, 3);
			sheet.setRowView(3, 450);

			label = new Label(2, 3, "", writeFormat2);
			sheet.addCell(label);
			sheet.mergeCells(2, 3, 4, 3);

			label = new Label(0, 4, "資料庫名稱(中文)", writeFormat);
			sheet.addCell(label);
			sheet.mergeCells(0, 4, 1, 4);
			sheet.setRowView(4, 450);

			label = new Label(2, 4, "", writeFormat2);
			sheet.addCell(label);
			sheet.mergeCells(2, 4, 4, 4);

			label = new Label(0, 5, "資料庫名稱(英文)", writeFormat);
			sheet.addCell(label);
			sheet.mergeCells(0, 5, 1, 5);
			sheet.setRowView(5, 450);

			label = new Label(2, 5, "", writeFormat2);
			sheet.addCell(label);
			sheet.mergeCells(2, 5, 4, 5);

			label = new Label(0, 6, "表格名稱(中文)", writeFormat);
			sheet.addCell(label);
			sheet.mergeCells(0, 6, 1, 6);
			sheet.setRowView(6, 450);

			label = new Label(2, 6, tablesComment.get(tableName), writeFormat2);
			sheet.addCell(label);
			sheet.mergeCells(2, 6, 4, 6);

			label = new Label(0, 7, "表格名稱(英文)", writeFormat);
			sheet.addCell(label);
			sheet.mergeCells(0, 7, 1, 7);
			sheet.setRowView(7, 450);

			label = new Label(2, 7, tableName, writeFormat2);
			sheet.addCell(label);
			sheet.mergeCells(2, 7, 4, 7);

			label = new Label(5, 3, "備註", writeFormat);
			sheet.addCell(label);
			sheet.mergeCells(5, 3, 10, 3);

			// One empty remarks box merged over columns 5 to 10 and rows 4 to 7, under the caption
			// in row 3.
			label = new Label(5, 4, "", writeFormat2);
			sheet.addCell(label);
			sheet.mergeCells(5, 4, 10, 7);

			// write title
			final int headRow = 8;

			// The heading sits at row 8, and each heading also fixes its column's width on this
			// sheet.
			label = new Label(0, headRow, "Key", writeFormat3);
			sheet.addCell(label);
			sheet.setColumnView(0, 8);

			label = new Label(1, headRow, "欄位名稱", writeFormat3);
			sheet.addCell(label);
			sheet.setColumnView(1, 28);

			label = new Label(2, headRow, "說明", writeFormat3);
			sheet.addCell(label);
			sheet.setColumnView(2, 24);

			label = new Label(3, headRow, "資料型態", writeFormat3);
			sheet.addCell(label);
			sheet.setColumnView(3, 12);

			label = new Label(4, headRow, "欄位長度", writeFormat3);
			sheet.addCell(label);
			sheet.setColumnView(4, 12);

			label = new Label(5, headRow, "Extra", writeFormat3);
			sheet.addCell(label);
			sheet.setColumnView(5, 18);

			label = new Label(6, headRow, "Null", writeFormat3);
			sheet.addCell(label);
			sheet.setColumnView(6, 6);

			label = new Label(7, headRow, "Default", writeFormat3);
			sheet.addCell(label);
			sheet.setColumnView(7, 25);

			label = new Label(8, headRow, "備註", writeFormat3);
			sheet.addCell(label);
			sheet.setColumnView(8, 40);

			label = new Label(9, headRow, "異動人／時間", writeFormat3);
			sheet.addCell(label);
			sheet.setColumnView(9, 20);


			label = new Label(10, headRow, "編碼", writeFormat3);
			sheet.addCell(label);
			sheet.setColumnView(10, 21);

			// get detail data
			final PreparedStatement pst2 = conn.prepareStatement("SHOW FULL FIELDS FROM " + tableName);

			// SHOW FULL FIELDS yields one row per column with Field, Type, Collation, Null, Key,
			// Default, Extra and Comment, read by name below.
			final ResultSet rs2 = pst2.executeQuery();
			logger.info("寫入 第" + (i + 1) + "／" + tablesList.size() + "個資料表：" + tableName);

			// Starts at 1 so the first column lands on row 9, directly under the heading row.
			int j = 1;
			while (rs2.next()) {
				sheet.setRowView(j + headRow, 450);

				final String Comment = rs2.getString("Comment");
				// The column comment is split on ";" into a description and a remark. "Name;old
				// field" gives "Name" in column 2 and "old field" in column 8. "Name" alone or
				// "A;B;C" leaves column 8 empty. An empty comment splits to one empty string.
				final String split_line[] = Comment.split(";");

				label = new Label(0, j + headRow, rs2.getString("Key"),
						writeFormat2);
				sheet.addCell(label);

				label = new Label(1, j + headRow, rs2.getString("Field"),
						writeFormat2);
				sheet.addCell(label);

				label = new Label(2, j + headRow, split_line[0], writeFormat2);
				sheet.addCell(label);

				// Drops the parenthesised part of the type: "varchar(64)" gives "varchar", and
				// "decimal(10,2) unsigned" gives "decimal unsigned".
				label = new Label(3, j + headRow, rs2.getString("Type")
						.replaceFirst("\\(.+\\)", ""), writeFormat2);
				sheet.addCell(label);

				// Keeps only digits, commas and dots: "decimal(10,2)" gives "10,2", "int(11)
				// unsigned" gives "11", and "datetime" gives "".
				label = new Label(4, j + headRow, rs2.getString("Type")
						.replaceAll("[^0-9,.]", ""), writeFormat2);
				sheet.addCell(label);

				label = new Label(5, j + headRow, rs2.getString("Extra"),
						writeFormat2);
				sheet.addCell(label);

				label = new Label(6, j + headRow, rs2.getString("Null"),
						writeFormat2);
				sheet.addCell(label);

				label = new Label(7, j + headRow, rs2.getString("Default"),
						writeFormat2);
				sheet.addCell(label);

				if (split_line.length == 2) {
					label = new Label(8, j + headRow, split_line[1],
							writeFormat2);
				} else {
					label = new Label(8, j + headRow, "", writeFormat2);

				}
				sheet.addCell(label);

				label = new Label(9, j + headRow, "", writeFormat2);

				sheet.addCell(label);

				label = new Label(10, j + headRow, rs2.getString("Collation"),
						writeFormat2);
				sheet.addCell(label);

				// ------------------------------------------

				j++;
			}

			i++;
			// Each table's statement and result set are closed before the next table is queried.
			rs2.close();
			pst2.close();

		}

		// The connection is closed here, before the workbook is saved, so callers cannot use it
		// afterwards. workbook.write must come before close, or the sheets are never written to
		// the file.
		conn.close();
		workbook.write();
		workbook.close();
	}

	/**
	 * 自动调节列宽
	 * 
	 * @param ws
	 * @param extraWith
	 */
	private static void setColumnAutoSize(final WritableSheet ws,
			final int extraWith) {
		// Each column gets the byte length of its longest cell text, in the platform default
		// charset, plus extraWith. Multi-byte characters therefore count more than once.
		for (int i = 0; i < ws.getColumns(); i++) {
			int colWith = 0;
			for (int j = 0; j < ws.getRows(); j++) {
				final String content = ws.getCell(i, j).getContents().toString();

				final byte[] bstrLength = content.getBytes();
				final int cellWith = bstrLength.length;
				// 取最大的列宽
				if (colWith < cellWith) {
					colWith = cellWith;
				}
			}
			ws.setColumnView(i, colWith + extraWith);
		}
	}

	/**
	 * 取得所有資料表的註解文字.正所謂的Table Schema
	 * 
	 * @param conn
	 * @param tableNameList
	 */
	public Map<String, String> getCommentByTableName(final Connection conn,
			final List<String> tableNameList) throws Exception {
		// One Statement runs SHOW CREATE TABLE for each name in turn and is closed by
		// try-with-resources. Column 2 of the result is the CREATE statement, which parse reduces
		// to the table comment.
		final Map<String, String> map = new HashMap<>();
		try (Statement stmt = conn.createStatement()) {
			for (int i = 0; i < tableNameList.size(); i++) {
				final String table = tableNameList.get(i);
				final ResultSet rs = stmt.executeQuery("SHOW CREATE TABLE " + table);
				if (rs != null && rs.next()) {
					final String createDDL = rs.getString(2);
					final String comment = parse(createDDL);
					map.put(table, comment);
				}
				rs.close();
			}
		}
		return map;
	}

	public List<String> getTableNames(final Connection conn)
			throws SQLException {
		final DatabaseMetaData md = conn.getMetaData();

		final ArrayList<String> tables = new ArrayList<String>();
		// The connection's catalog, no schema filter, name pattern "%" and no type filter list
		// every table name the driver reports.
		final ResultSet rs = md.getTables(conn.getCatalog(), null, "%", null);
		while (rs.next()) {
			tables.add(rs.getString("TABLE_NAME"));
		}
		rs.close();
		return tables;
	}

	/**
	 * 取得資料表結構
	 * 
	 * @param conn
	 * @param tableNameInput
	 */
	public List<Map<String, String>> getClassAttributeList(
			final Connection conn, final String tableNameInput) {

		final List<Map<String, String>> classAttributeList = new ArrayList<Map<String, String>>();

		try {
			final DatabaseMetaData dbmd = conn.getMetaData();

			// getTables treats the name as a LIKE pattern, so "user_a" could also match "userxa";
			// the exact equals check below keeps only the requested table.
			final ResultSet resultSet = dbmd.getTables(conn.getCatalog(), null,
					tableNameInput, null);

			while (resultSet.next()) {
				// get table name
				final String tableName = resultSet.getString("TABLE_NAME");
				if (tableName.equals(tableNameInput)) {

					// The name is a LIKE pattern here too; escaping "_" and "%" keeps other tables'
					// columns out.
					final ResultSet rs = dbmd.getColumns(conn.getCatalog(), "%", tableName.replaceAll(
							"[_%]", Matcher.quoteReplacement(dbmd.getSearchStringEscape()) + "$0"), "%");

					// Each column becomes one map with the keys the templates read: columnName,
					// remarks, describ, datatype, autoIncrment, isnullable, columnsize,
					// decimaldigits and classAttribute.
					while (rs.next()) {

						final Map<String, String> _map = new HashMap<String, String>();

						// column name
						final String columnName = rs.getString("COLUMN_NAME");

						// column descirb
						final String remarks = rs.getString("REMARKS");

						// column type
						final String jdbcTypeName = rs.getString("TYPE_NAME");

						// column size
						final int columnsize = rs.getInt("COLUMN_SIZE");
						// getInt returns 0 when DECIMAL_DIGITS is SQL NULL, as it is for
						// non-numeric columns, which getTypeByJDBCType treats as no decimals.
						final int decimaldigits = rs.getInt("DECIMAL_DIGITS");

						final String isNullable = rs.getString("IS_NULLABLE");
						final String is_autoIncrment = rs
								.getString("IS_AUTOINCREMENT");

						// get type
						final String data_type = getTypeByJDBCType(
								jdbcTypeName, columnsize, decimaldigits);

						final String classAttribute = rs
								.getString("COLUMN_NAME").toLowerCase();

						_map.put("columnName", columnName);
						_map.put("remarks", remarks);

						// describ is the remark text before the first ";"; "Price;in cents" gives
						// "Price". A blank or null remark gives "".
						if (StrUtil.isNotBlank(remarks)) {
							final String split_line[] = remarks.split(";");
							_map.put("describ", split_line[0]);
						} else {
							_map.put("describ", "");
						}
						_map.put("datatype", data_type);

						_map.put("autoIncrment", is_autoIncrment);
						_map.put("isnullable", isNullable);
						_map.put("columnsize", Integer.toString(columnsize));
						_map.put("decimaldigits",
								Integer.toString(decimaldigits));
						_map.put("classAttribute", classAttribute.toLowerCase());

						classAttributeList.add(_map);

					}
					rs.close();

				}

			}
			resultSet.close();

		} catch (final Exception e) {
			logger.error(e.toString());
		}
		return classAttributeList;
	}

	private void entity(final String workDir, final Map<String, Object> input,
			final List<Map<String, String>> classAttributeList) throws Exception {
		// The bean file name uses toCamelCase of className, unlike the dao, service and action
		// files, which use className as it is.
		final String fileName = workDir
				+ input.get("packageName").toString()
						.replaceAll("\\.", "/")
				+ "/bean/"
				+ StrUtil.toCamelCase(input.get("className").toString()) + ".java";
		final File myFile = new File(fileName);
		myFile.getParentFile().mkdirs();
		myFile.createNewFile();
		// Stores the column list in the shared map, so later templates rendered from the same map
		// can also read it.
		input.put("classAttributeList", classAttributeList);
		this.buildFile("templates/entity.ftl", fileName, input);
	}

	private void dao(final String workDir, final Map<String, Object> input,
			final List<Map<String, String>> classAttributeList) throws Exception {
		// Writes to workDir plus the package path plus "/dao/"; createNewFile leaves an existing
		// file in place, and buildFile then overwrites its content.
		final String fileName = workDir + input.get("packageName").toString().replaceAll("\\.", "/")
				+ "/dao/" + input.get("className").toString() + "Dao.java";
		final File myFile = new File(fileName);
		myFile.getParentFile().mkdirs();
		myFile.createNewFile();
		this.buildFile("templates/dao.ftl", fileName, input);
	}

	private void daoImpl(final String workDir, final Map<String, Object> input,
			final List<Map<String, String>> classAttributeList) throws Exception {
		// Same path rule as dao, with a "DaoImpl.java" suffix and the daoImpl template.
		final String fileName = workDir + input.get("packageName").toString().replaceAll("\\.", "/")
				+ "/dao/" + input.get("className").toString() + "DaoImpl.java";
		final File myFile = new File(fileName);
		myFile.getParentFile().mkdirs();
		myFile.createNewFile();
		this.buildFile("templates/daoImpl.ftl", fileName, input);
	}

	private void service(final String workDir, final Map<String, Object> input)
			throws Exception {
		// Output goes under "/service/"; this method has no column list parameter, so the template
		// sees classAttributeList only if entity already put it into the map.
		final String fileName = workDir + input.get("packageName").toString().replaceAll("\\.", "/")
				+ "/service/" + input.get("className").toString()
				+ "Service.java";
		final File myFile = new File(fileName);
		myFile.getParentFile().mkdirs();
		myFile.createNewFile();
		this.buildFile("templates/service.ftl", fileName, input);
	}

	private void serviceImpl(final String workDir, final Map<String, Object> input)
			throws Exception {
		// Output goes under "/service/impl/" with a "ServiceImpl.java" suffix.
		final String fileName = workDir + input.get("packageName").toString().replaceAll("\\.", "/")
				+ "/service/impl/" + input.get("className").toString()
				+ "ServiceImpl.java";
		final File myFile = new File(fileName);
		myFile.getParentFile().mkdirs();
		myFile.createNewFile();
		this.buildFile("templates/serviceImpl.ftl", fileName, input);
	}

	private void action(final String workDir, final Map<String, Object> input)
			throws Exception {
		// Unlike the other targets, this path inserts "/src/main/java/" between workDir and the
		// package path.
		final String fileName = workDir + "/src/main/java/" + input.get("packageName").toString()
						.replaceAll("\\.", "/")
				+ "/action/" + input.get("className").toString() + "Action.java";
		final File myFile = new File(fileName);
		myFile.getParentFile().mkdirs();
		myFile.createNewFile();
		this.buildFile("templates/action.ftl", fileName, input);
	}

	private void buildFile(final String templateName, final String fileName,
			final Map<String, Object> paramsMap) {
		// A fresh FreeMarker configuration is built for every file. Templates load from the
		// classpath root, so "templates/entity.ftl" resolves to /templates/entity.ftl.
		final Configuration freemarkerCfg = new Configuration();
		freemarkerCfg
				.setClassForTemplateLoading(EntityCodeGenerator.class, "/");
		freemarkerCfg.setEncoding(Locale.getDefault(), "UTF-8");

		try {
			final Template template = freemarkerCfg.getTemplate(templateName);
			template.setEncoding("UTF-8");
			final File htmlFile = new File(fileName);
			// FileOutputStream truncates any existing file, and output is always written as UTF-8
			// regardless of the platform default.
			final Writer out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(htmlFile), "UTF-8"));
			try {
				template.process(paramsMap, out);
				out.flush();
			} finally {
				out.close();
			}

		} catch (final Exception e) {
			logger.error(e.toString());
		}
	}


	/**
	 * Returns a set containing the primary key columns for the given table.
	 * Column names are lower-cased and sorted by name.
	 *
	 * @param connection   the JDBC connection to use.
	 * @param tableName the name of the table to get the primary key columns for.
	 * @return a set with all primary key columns as strings.
	 * @throws SQLException
	 */

	public Set<String> getPrimaryKeyColumnsForTable(Connection connection,
			String tableName) throws SQLException {
		// A null schema means the schema is not used to narrow the lookup, and a table with no
		// primary key gives an empty set.
		try (ResultSet pkColumns = connection.getMetaData().getPrimaryKeys(  //
				connection.getCatalog(), // catalog
				null, // schema
				tableName // table
		)) {

			SortedSet<String> pkColumnSet = new TreeSet<String>();

			while (pkColumns.next()) {
				String pkColumnName = pkColumns.getString("COLUMN_NAME").toLowerCase();
				// KEY_SEQ is only logged; the sorted set drops key order.
				Integer pkPosition = pkColumns.getInt("KEY_SEQ");
				logger.debug(pkColumnName + " is the " + pkPosition
						+ ". column of the primary key of the table "
						+ tableName);

				pkColumnSet.add(pkColumnName);
			}

			return pkColumnSet;
		}
	}

	/**
	 * Returns everything after "COMMENT='" minus the last character of the DDL: "...)
	 * ENGINE=InnoDB COMMENT='Users'" yields "Users". DDL without that marker yields "".
	 */
	private String parse(final String all) {
		String comment = null;
		final int index = all.indexOf("COMMENT='");
		if (index < 0) {
			return "";
		}
		comment = all.substring(index + 9);
		comment = comment.substring(0, comment.length() - 1);
		return comment;
	}

	/**
	 * for mysql can use
	 *
	 * @param jdbcType
	 * @param size
	 * @param dec
	 */
	private String getTypeByJDBCType(final String jdbcType, final int size,
			final int dec) {
		String typename = null;

		logger.debug("jdbcType={}, size={}, dec={}", jdbcType, size, dec);

		// Matching is case-sensitive on the trimmed name, and any name not listed maps to
		// "unknow".
		switch (jdbcType.trim()) {
		case "BIT":
			// BIT(1) maps to boolean; any wider BIT maps to byte[].
			if (size == 1) {
				typename = "boolean";
			} else {
				typename = "byte[]";
			}
			break;
		case "MEDIUMINT UNSIGNED":
		case "SMALLINT UNSIGNED":
		case "INTEGER":
		case "INT":
		case "MEDIUMINT":
		case "SMALLINT":
			// A display size up to 10 fits int, so INT with size 10 gives int, while a larger
			// reported size gives long.
			if (size <= 10) {
				typename = "int";
			} else {
				typename = "long";
			}
			break;
		case "BIGINT UNSIGNED":
			typename = "java.math.BigInteger";
			break;
		case "BIGINT":
			typename = "long";
			break;
		case "INT UNSIGNED":
		case "INTEGER UNSIGNED":
			typename = "long";
			break;
		case "TINYINT":
			// TINYINT(1) maps to boolean and other TINYINT sizes map to int.
			if (size == 1) {
				typename = "boolean";
			} else {
				typename = "int";
			}
			break;

		case "FLOAT":
			typename = "double";
			break;
		case "DOUBLE":
			typename = "double";
			break;
		case "DECIMAL":
			// Any decimals give double, so DECIMAL(10,2) is double. With no decimals, DECIMAL(9,0)
			// maps to int and DECIMAL(12,0) maps to long.
			if (dec > 0) {
				typename = "double";
			} else {
				if (size <= 9) {
					typename = "int";
				} else {
					typename = "long";
				}
			}
			break;
		case "VARCHAR":
			typename = "String";
			break;
		case "JSON":
			typename = "String";
			break;
		case "TEXT":
			typename = "String";
			break;
		case "LONGTEXT":
			typename = "String";
			break;
		case "MEDIUMTEXT":
			typename = "String";
			break;
		case "TINYTEXT":
			typename = "String";
			break;
		case "VARBINARY":
			typename = "byte[]";
			break;
		case "CHAR":
			typename = "String";
			break;
		case "TINYBLOB":
			typename = "byte[]";
			break;
		case "MEDIUMBLOB":
			typename = "byte[]";
			break;
		case "BLOB":
			typename = "byte[]";
			break;
		case "LONGBLOB":
			typename = "byte[]";
			break;
		case "DATETIME":
			typename = "java.sql.Timestamp";
			break;
		case "DATE":
			typename = "java.util.Date";
			break;
		case "TIME":
			typename = "java.sql.Time";
			break;
		case "TIMESTAMP":
			typename = "java.sql.Timestamp";
			break;
		case "BINARY":
			typename = "byte[]";
			break;
		default:
			typename = "unknow";
			break;
		}
		return typename;

	}

	private void DumpTypes(final Connection conn) throws SQLException {
		final DatabaseMetaData md = conn.getMetaData();
		// All-null arguments ask for every user-defined type. Each type is printed to standard
		// output, and its attributes are logged from a nested query that is closed in finally.
		final ResultSet rs = md.getUDTs(null, null, null, null);
		try {
			while (rs.next()) {
				final String cat = rs.getString(1);
				final String schema = rs.getString(2);
				final String name = rs.getString(3);
				final String classname = rs.getString(4);
				final String datatype = rs.getString(5);
				final String remarks = rs.getString(6);
				final String base_type = rs.getString(7);
				System.out.println(name + " " + classname + " " + datatype
						+ " " + remarks + " " + base_type);

				final ResultSet rs2 = md.getAttributes(cat, schema, name, null);
				try {
					while (rs2.next()) {
						final String _attr_name = rs2.getString(4);
						final String _data_type = rs2.getString(5);
						final String _attr_type_name = rs2.getString(6);
						final String _attr_size = rs2.getString(7);

						logger.debug(" " + _attr_name + " " + _data_type + " "
								+ _attr_type_name + " " + _attr_size);

					}
				} finally {
					rs2.close();
				}
			}

		} finally {
			rs.close();
		}
	}

	/**
	 * 根据sql类型返回java类型
	 * 
	 * @param sqlType
	 */
	private String sqlType2JavaType(final String sqlType) {
		// A case-insensitive chain with a different vocabulary from getTypeByJDBCType: "bit" gives
		// "bool" and "datetime" gives "Date". An unmatched name returns null.
		if (sqlType.equalsIgnoreCase("bit")) {
			return "bool";
		} else if (sqlType.equalsIgnoreCase("tinyint")) {
			return "byte";
		} else if (sqlType.equalsIgnoreCase("smallint")) {
			return "short";
		} else if (sqlType.equalsIgnoreCase("int")
				|| sqlType.equalsIgnoreCase("integer")) {
			return "int";
		} else if (sqlType.equalsIgnoreCase("bigint")) {
			return "long";
		} else if (sqlType.equalsIgnoreCase("float")) {
			return "float";
		} else if (sqlType.equalsIgnoreCase("decimal")
				|| sqlType.equalsIgnoreCase("numeric")
				|| sqlType.equalsIgnoreCase("real")) {
			return "double";
		} else if (sqlType.equalsIgnoreCase("money")
				|| sqlType.equalsIgnoreCase("smallmoney")) {
			return "double";
		} else if (sqlType.equalsIgnoreCase("varchar")
				|| sqlType.equalsIgnoreCase("char")
				|| sqlType.equalsIgnoreCase("nvarchar")
				|| sqlType.equalsIgnoreCase("nchar")) {
			return "String";
		} else if (sqlType.equalsIgnoreCase("datetime")) {
			return "Date";
		} else if (sqlType.equalsIgnoreCase("image")) {
			return "Blob";
		} else if (sqlType.equalsIgnoreCase("text")) {
			return "Clob";
		}

		return null;
	}
}
